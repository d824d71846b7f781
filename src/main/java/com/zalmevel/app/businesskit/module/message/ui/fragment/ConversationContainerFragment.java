package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.gyf.immersionbar.ImmersionBarUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.lbs.SelectLocationParams;
import com.zalmevel.app.businesskit.module.lbs.SelectLocationResultContract;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.EntityConfigFilterHelper;
import com.zalmevel.app.businesskit.view.slidingmenu.SlidingMenu;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfoView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Anonymous;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IThirdLoginQQService;
import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.autoservice.IThirdLoginWeiBoService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.SimpleCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.event.DeleteConversationEvent;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.location.LatLngUtils;
import com.zalmevel.maplocation.map.model.LatLng;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    public static final int MSG_REFRESH_GROUP_INFO = 1;
    private static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    private static final String EXTRA_URI = "EXTRA_URI";

    public static final String EXTRA_IM_CID = "EXTRA_IM_CID";
    public static final String EXTRA_IM_UID = "EXTRA_IM_UID";
    public static final String EXTRA_LOGIN_ACCOUNT = "EXTRA_LOGIN_ACCOUNT";
    public static final String EXTRA_TENANT_NAME = "EXTRA_TENANT_NAME";
    public static String EXTRA_SELECTED_MSG = "EXTRA_SELECTED_MSG";
    public static String EXTRA_SELECT_MSG_RESULT_TYPE = "EXTRA_SELECT_MSG_RESULT_TYPE";

    private static final int REQUEST_CODE_PICK_USER = 1;
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 2;
    private static final int REQUEST_CODE_CHOOSE_DOODLE = 4;
    private static final int REQUEST_CODE_CHOOSE_MODULE = 6;
    private static final int REQUEST_CODE_FORWARD_MSG = 7;
    private static final int REQUEST_CODE_FINGER = 8;
    private static final int REQUEST_CODE_CAPTURE = 9;
    private static final int REQUEST_CODE_CROP = 10;
    private static final int REQUEST_CODE_AV_CALL_CHOOSE_MEMBER = 11;
    private static final int REQUEST_CODE_COMBINE_FORWARD_RESELECT = 12;


    public static ConversationContainerFragment newInstance(Bundle data, Uri uri) {
        ConversationContainerFragment fragment = new ConversationContainerFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_BUNDLE, data);
        args.putParcelable(EXTRA_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView ivSecret, ivClient, ivDisturb, ivVideoMeeting;
    private ImageView ivAttendState;
    private TextView tvAttendState;
    private View attendStateLayout;
    public ConversationFragment conversationFragment = null;
    private ConversationType conversationType;
    private ChatTarget chatTarget;
    private Uri mTakePictureUri, mUri;
    private Uri tempCropOutputUri;
    private ViewPager vpMain;
    private final ArrayList<Fragment> fragmentList = new ArrayList<>();
    private final ArrayList<String> titleList = new ArrayList<>();
    public String mFragmentName = "";  //用户记录当前打开的窗口名
    private View selectTitleView; //选择消息顶部布局
    private TextView tv_select_num; //选择的消息数量
    private GroupInfo mGroupInfo = new GroupInfo();
    private String groupRemark;// 群备忘录
    private int groupTagMask;
    private String chatTargetName;// 群聊名当前的名称
    private boolean isFromConversationDialog = false;
    private boolean isGroupMember;// 是否群成员
    private LinearLayout tagLayout;
    private ConversationPersonInfoView personInfoView;
    private String fromWhere;
    private boolean isOnlySelectChatHistory;
    private Handler mHandler;
    private final static int GROUP_TAG_MASK_EXITED = 0x1 << 6;
    private int tagLayoutWidth = 0;
    private int titleMaxWidth;
    private String mobile;
    private String telephone;
    private String mUserDetailAccount;
    public boolean isJsSelectMsg = false;
    private boolean isUseChatOperationDefaultData = false;
    private Map<String, UIMessage> voiceMap = new HashMap<>();
    private boolean isRuning = false;
    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();
    private boolean enableInputSuggestion;

    private String CACHE_GROUP_MEMBER_COUNT_KEY;

    private int mTempMemberCount;  //缓存群成员数量
    private String mTempTitle;  //标题缓存
    private UserInfo mTempUserInfo;

    // activity 过滤布局
    private EntityConfigFilterHelper activityFilterHelper;

    private IGetBusinessKitService mService;
    private IThirdLoginQQService mThirdLoginQQService;
    private IThirdLoginWeiBoService mThirdLoginWeiBoService;
    private IThirdLoginWeChatService mThirdLoginWeChatService;

    private MessageClickHandler mMessageClickHandler;
    private GetMsgInfoVo mGetMsgInfoVo;
    private GetTargetInfoVo mTargetInfoVo;
    private MoreMenuItem anonymousMenuItem;
    private EMobileDialog overlayPermissionDialog;
    private Provider<List<User>> tempCallMemberProvider;
    private MsgObject tempForwardMsgObject;
    private UIMessage tempForwardUIMessage;

    private boolean getChatOperationMenuListInited = false;
    private StringBuilder mResultStringBuffer = new StringBuilder();
    private int ableEntityConfigViewsInitedStatus = 0;

    // 选择位置后发送位置消息，坐标统一转换为 bd09ll
    private final ActivityResultLauncher<SelectLocationParams> selectLocationLauncher = registerForActivityResult(new SelectLocationResultContract(), info -> {
        // A null result means the location picker was cancelled; nothing is sent.
        if (info == null) {
            return;
        }
        LatLng latLng = info.getLatLng();
        double[] coordinates;
        // The stored map type decides the coordinate system: Baidu maps already return bd09, any
        // other type (default amap) is treated as gcj02 and converted, so the message always
        // carries bd09ll as the fifth argument states.
        if (MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name())) == MapType.bdmap) {
            coordinates = new double[]{latLng.latitude, latLng.longitude};
        } else {
            coordinates = LatLngUtils.gcj02ToBd09(latLng.latitude, latLng.longitude);
        }
        // coordinates[0] is latitude and coordinates[1] is longitude in both branches; swapping
        // them would place the pin elsewhere.
        conversationFragment.sendMessage(MsgObject.getLocationObject(info.getName(), info.getAddress(), coordinates[0], coordinates[1], "bd09ll", info.getImagePath()));
    });

    public ViewTreeObserver.OnGlobalLayoutListener rootGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                getTopBarTitleCenterMaxWidth();
                // The listener removes itself after the first successful measurement, so the title
                // width is computed once; if getTopBarTitleCenterMaxWidth throws, removal is
                // skipped and it runs again on the next layout pass.
                baseView.getViewTreeObserver().removeOnGlobalLayoutListener(rootGlobalLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    SimpleCallback instructionListCallback = () -> {
        if (conversationFragment != null) {
            conversationFragment.refreshFuncKeyBoardInstruct();
        }
    };

    CommonRequestHelper.TryGetFirstRequestCallback mTryGetFirstRequestCallback = new CommonRequestHelper.TryGetFirstRequestCallback() {
        @Override
        public void onCallback(String type) {
            // Each type names the first-entry request that just finished; only the matching part
            // of the UI is refreshed.
            if (TextUtils.equals("shareMenu", type)) {
                isUseChatOperationDefaultData = AppCacheUtils.get("KEY_IS_CHAT_OPERATON_DEFAULT_DATA", false);
                // The operation menu is rebuilt only if it was built before; otherwise the first
                // build will read the updated flag itself.
                if (getChatOperationMenuListInited) {
                    getChatOperationMenuList();
                }
            } else if (TextUtils.equals("instruct", type)) {
                if (conversationFragment != null) {
                    conversationFragment.refreshFuncKeyBoardInstruct();
                }
            } else if (!IMUtils.isNewQuickEntity() && TextUtils.equals("quickEntry", type)) {
                ableEntityConfigViews(null, true);
            } else if (IMUtils.isNewQuickEntity() && TextUtils.equals("quickEntryMenu", type)) {
                ableEntityConfigViews(null, true);
            } else if (TextUtils.equals("msgRecg", type) && conversationFragment != null) {
                conversationFragment.notifyDataSetChangedWhenHasData();
            }
        }
    };

    @Override
    public void onChanged(ConnectionStatus last, ConnectionStatus status) {
        // Only the CONNECTING to CONNECTED transition triggers a refresh, so a reconnect can fill
        // in group info that failed to load while offline.
        if (last == ConnectionStatus.CONNECTING && status == ConnectionStatus.CONNECTED) {
            // Group info is refetched only for group chats whose name is still empty; a loaded
            // name prevents repeated requests on every reconnect.
            if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP && (mGroupInfo == null || (mGroupInfo != null && TextUtils.isEmpty(mGroupInfo.groupName)))) {
                refreshGroupInfo();
            }
        }
    }

    public interface OnBackListener {
        void onBack();
    }

    public interface OnClickReplyListener {
        void onReplyOrRef(UIMessage message, boolean isRef);
    }

    private OnBackListener mOnBackListener;
    private OnClickReplyListener mOnClickReplyListener;
    private BroadcastReceiver mReceiver;

    private boolean needHideStatusBarHeight = false;//是否隐藏statusBarHeight 高度

    public void setNeedHideStatusBarHeight(boolean needHideStatusBarHeight) {
        this.needHideStatusBarHeight = needHideStatusBarHeight;
    }

    private boolean isRegistered = false;
    private NoticeHandler onMessageReceivedListener;

    private void showNotInChatDialog() {
        String content = "";
        // Mask 16 marks the group as a topic, which only changes the wording of the notice.
        if (mGroupInfo != null && mGroupInfo.isInclude(16)) {
            content = LanguageUtil.getTextFromId("270174", "您已不在该话题，会话将被移除");
        } else {
            content = LanguageUtil.getTextFromId("265027", "您已不在该群聊，会话将被移除");
        }
        // The dialog cannot be cancelled or dismissed by touching outside, so the user must
        // confirm, which always removes the conversation and closes the page.
        new EMobileDialog(requireActivity())
                .setTitleText(LanguageUtil.getTextFromId("40291", "提示"))
                .setContentText(content)
                .setConfirmText(LanguageUtil.getTextFromId("40060", "确定"))
                .setEMCanceledOnTouchOutside(false)
                .setEMCancelable(false)
                .showCancelButton(false)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog EMobileDialog) {
                        try {
                            // chatTarget may be null here; the exception is swallowed so the
                            // dialog still dismisses and the page still finishes.
                            EventBus.getDefault().post(new DeleteConversationEvent(chatTarget.getGroupId() + ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EMobileDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening this container means the chat is not a quick conversation, so the shared flag is
        // reset before anything reads it.
        Constants.isQuickConversation = false;

        mThirdLoginQQService = EmobileServiceLoader.load(IThirdLoginQQService.class);
        mThirdLoginWeiBoService = EmobileServiceLoader.load(IThirdLoginWeiBoService.class);
        mThirdLoginWeChatService = EmobileServiceLoader.load(IThirdLoginWeChatService.class);

        CommonRequestHelper.getHelper().tryGetWhenFirstToConversation(mTryGetFirstRequestCallback);

        CommonRequestHelper.getHelper().setInstructionListCallback(instructionListCallback);
        isUseChatOperationDefaultData = AppCacheUtils.get("KEY_IS_CHAT_OPERATON_DEFAULT_DATA", false);
        WeaverIMClient.registerConnectionStatusListener(this);

        initHandler();
        getIntentData();

        // Without a chat target the revoke limits and temp-file cleanup are skipped; the listeners
        // above are still registered.
        if (chatTarget == null) {
            return;
        }
        // The limits are configured in seconds and stored in milliseconds, for example 120 becomes
        // 120000; the long literal keeps the product from overflowing int.
        com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT = ChatInfoUtils.getChatInfoLimitTime() * 1000L;
        com.zalmevel.app.imlib.constant.Constants.REVOKE_EDIT_LIMIT = ChatInfoUtils.getMsgRevokeEditLimitTime() * 1000L;
        Utils.deleteTempFile();
    }

    private void initSplashView(){
        // The background view of the sliding menu is hidden, and the conversation's entity config
        // entry toggles the menu.
        activityFilterHelper.getSlidingMenu().findViewById(R.id.rel_bg).setVisibility(View.GONE);
        if(conversationFragment != null){
            conversationFragment.setEntityConfigVisible(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityFilterHelper.toggleMenu();
                }
            });
        }
    }

    private EntityConversationConfigFragment entityConfigFragment = null;
    private void addEntityChatConfig(String pageId, GroupInfo groupInfo, boolean showBottomInputQuick, List<EntityConfigItem> quickQuestions){
        // A null group gives a null ext, so the config fragment must accept missing extension
        // info.
        ExtInfo ext = groupInfo != null ? groupInfo.ext : null;
        entityConfigFragment = EntityConversationConfigFragment.newInstance();
        entityConfigFragment.setEntityConfigData(pageId, ext, showBottomInputQuick, quickQuestions, groupInfo, chatTarget);
        entityConfigFragment.setEntityConfigHelper(activityFilterHelper);
        activityFilterHelper.replaceRightFragment("EntityConversationConfigFragment",entityConfigFragment);
        // On close the top bar theme is restored and the status bar font is set for the theme; on
        // open it is forced for the white menu.
        activityFilterHelper.getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                themeUtils.themeTopBar(ConversationContainerFragment.this, getTopBar());
                if(themeUtils.isLightTheme()){
                    ImmersionBarUtils.statusBarDarkFont(getActivity(), Color.WHITE);
                } else {
                    ImmersionBarUtils.statusBarDarkFont(getActivity(), Color.BLACK);
                }
            }
        });

        activityFilterHelper.getSlidingMenu().setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                ImmersionBarUtils.statusBarDarkFont(getActivity(), Color.WHITE);
            }
        });
    }


    private void setGroupTitle(String voiceTitle, String title) {
        // A title like "(12)" becomes "(12" + the people unit + ")", and only titles with both
        // brackets are flagged as showing a member count.
        if (!TextUtils.isEmpty(title) && title.contains("(") && title.contains(")")) {
            title = title.replace(")", LanguageUtil.getTextFromId("53462", "人") + ")");
        }
        // With a remark set, the remark leads the title and the subtitle shows the anonymous name
        // if one is cached, otherwise the target name.
        if (!TextUtils.isEmpty(groupRemark)) {
            getTopBar().setTitle(groupRemark + title);
            if (chatTarget != null) {
                Anonymous anonymous1 = AppCache.getCachedGroupAnonymous(chatTarget.getGroupId());
                if (anonymous1 != null) {
                    getTopBar().setSubTitle(LanguageUtil.getTextFromId("41543", "匿名") + "-" + anonymous1.getName());
                } else {
                    getTopBar().setSubTitle(chatTarget.getName());
                }
            }
        } else {
            // An empty voice title falls back to the chat target name; if chatTarget is null, the
            // empty voice title is used as given.
            if (TextUtils.isEmpty(voiceTitle) && chatTarget != null)
                getTopBar().setTitle(chatTarget.getName() + title);
            else
                getTopBar().setTitle(voiceTitle + title);
        }
        if (!TextUtils.isEmpty(title) && title.contains("(") && title.contains(")")) {
            getTopBar().setHasMemberCount(true);
        }
    }

    private String title_param;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation_container_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top bar is set up from the uri before the child fragments and views are built, since
        // the dialog modes hide parts of it.
        handleTopBarVisible();
        setPadCompat(true);
        initFragment();
        initViews(view);
        initRecognizerDialog();
        //把所有通知取消
        MessageNotificationManager.clearAllNotification(requireActivity());
        invalidateOptionsMenu();
        getDisturbStatus();
        // The global layout listener measures the title width once the root view has its size.
        if (baseView != null && baseView.getViewTreeObserver() != null)
            baseView.getViewTreeObserver().addOnGlobalLayoutListener(rootGlobalLayoutListener);
        // The third-party encryption config is fetched only while it has not been loaded yet.
        if (TextUtils.isEmpty(Constants.isThirdEncDec)) {
            CommonRequestHelper.getHelper().getThirdEncConfig().subscribe();
        }
        if (needHideStatusBarHeight) {
            updateHeightWithoutStatusView();
        }
    }

    private void handleTopBarVisible() {
        if (mUri != null) {
            this.fromWhere = mUri.getQueryParameter("fromWhere");
            //来自于消息弹窗
            if ("FROM_CONVERSATION_DIALOG".equals(fromWhere) || "FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY".equals(fromWhere)) {
                isFromConversationDialog = true;
                statusView.setVisibility(View.GONE);
                getTopBar().setLeftBackViewVisible(View.GONE);
                getTopBar().setBackCloseVisibility(View.VISIBLE);
                getTopBar().getMessageMarkUnRead().setVisibility(View.VISIBLE);
                getTopBar().getMessageMarkUnRead().setImageResource(ThemeUtils.getMessageMarkUnRead());
                return;
            }

            //来自于分享页面弹窗
            if (isFromShareConfirmDialog()) {
                isFromConversationDialog = true;
                statusView.setVisibility(View.GONE);
                getTopBar().getMessageMarkUnRead().setVisibility(View.GONE);
                if (mContext != null) {
                    getTopBar().setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_repost_confirm_conversation));
                    getTopBar().setTitleTextColorInt(Color.BLACK);
                    getTopBar().setColorFilterInt(Color.BLACK);
                    if (getTopBar().getBackNumtext() != null) {
                        getTopBar().getBackNumtext().setVisibility(View.GONE);
                    }
                }
                return;
            }

        }
    }

}
