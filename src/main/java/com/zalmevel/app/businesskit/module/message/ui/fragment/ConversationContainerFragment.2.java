package com.zalmevel.app.businesskit.module.message.ui.fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.basekit.autoservice.IBaseKitService;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfo;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfoManager;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfoView;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.PersonInfoStyle;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.mapper.RobotInfoMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.RobotInfoDatas;
import com.zalmevel.app.imlib.model.RobotInfoResult;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.im.ItemClick;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {
    private String CACHE_GROUP_MEMBER_COUNT_KEY;
    private ChatTarget chatTarget;
    private String chatTargetName;
    private ConversationType conversationType;
    private boolean enableInputSuggestion;
    private boolean isFromConversationDialog;
    private boolean isGroupMember;
    private boolean isOnlySelectChatHistory;
    private ImageView ivDisturb;
    private ImageView ivSecret;
    private ImageView ivVideoMeeting;
    private GetMsgInfoVo mGetMsgInfoVo;
    private Handler mHandler;
    private MessageClickHandler mMessageClickHandler;
    private IGetBusinessKitService mService;
    private GetTargetInfoVo mTargetInfoVo;
    private int mTempMemberCount;
    private String mTempTitle;
    private UserInfo mTempUserInfo;
    private Uri mUri;
    private ConversationPersonInfoView personInfoView;
    private LinearLayout tagLayout;
    private int titleMaxWidth;
    private String title_param;
    public ConversationFragment conversationFragment = null;
    private int tagLayoutWidth = 0;
    public boolean isJsSelectMsg = false;
    private boolean getChatOperationMenuListInited = false;//加载JS辅助菜单的时候 用来判断是否有初始化完成getChatTarget

    public void getTopBarTitleCenterMaxWidth() {
        try {
            // Posting defers the measuring until after the current layout pass, so the right-side
            // children and the tag icon report real widths instead of 0.
            new Handler().post(() -> {
                int imageWidth = 90;
                int middleWidth = 100;

                IBaseKitService baseService = EmobileServiceLoader.load(IBaseKitService.class);
                // Fallback of 1080 is used when the base kit service cannot be loaded; SpaceMargin
                // then stays at 80.
                int screenWidth = 1080;
                int SpaceMargin = 80;//头像、文字、图标之间的间隔

                if (baseService != null) {
                    screenWidth = baseService.getScreenWidth(mContext);
                    if (ScreenUtils.isTablet() && ScreenUtils.isLandscape()) {
                        // Tablet in landscape uses two thirds of the screen width, e.g. 2400
                        // becomes 1600.
                        screenWidth = screenWidth * 2 / 3;
                    }
                }

                // Narrow screens reserve a much larger gap, e.g. a 720px screen with no left view
                // gives 720 - 180 - 500 = 40 before refreshTitleMaxWidth raises it to 500.
                if (screenWidth < 1080) {
                    SpaceMargin = 500;
                }

                if (getTopBar() != null) {
                    int leftWidth = 0;//左侧的宽度
                    int rightWidth = 0;//右侧的宽度
                    if (getTopBar().getLeftView() instanceof ViewGroup) {
                        // The left side is counted as a fixed 25dp plus middleWidth, not by
                        // measuring its children.
                        leftWidth = SizeUtils.dp2px(25) + middleWidth;
                    }

                    if (getTopBar().getRightView() instanceof ViewGroup) {
                        ViewGroup right = (ViewGroup) getTopBar().getRightView();
                        int childCount = right.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View view = right.getChildAt(i);
                            if (view != null && view.getVisibility() == View.VISIBLE) {
                                rightWidth += view.getWidth();
                            }
                        }
                    }
                    //加上标签的宽度
                    if (tagLayout != null) {
                        ImageView ivTopicStatus = tagLayout.findViewById(R.id.iv_topic_status);
                        if (ivTopicStatus != null && ivTopicStatus.getVisibility() == View.VISIBLE) {
                            rightWidth += ivTopicStatus.getWidth();
                        }
                    }

                    // The title is centred, so the wider side is reserved on both sides; left 300
                    // and right 200 reserve 600.
                    int sideMax = Math.max(leftWidth, rightWidth);
                    int maxWidth = sideMax * 2;
                    // Both arguments are constants, so num is always 2; with no left view the
                    // title reserves room for two 90px image slots.
                    int num = Math.max(2, 1);
                    if (leftWidth == 0) {
                        titleMaxWidth = screenWidth - num * imageWidth - SpaceMargin;
                    } else {
                        titleMaxWidth = screenWidth - maxWidth - SpaceMargin;
                    }
                    // titleMaxWidth is only applied through refreshTitleMaxWidth, so a new width
                    // has no effect until that call runs.
                    refreshTitleMaxWidth();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //刷新标题最大宽度，兼容适配
    private void refreshTitleMaxWidth() {
        // Every failure, including a null top bar or tagLayout, is swallowed, which leaves the
        // title's previous max width in place.
        try {
            TextView view = getTopBar().getTopBarHelper().getTitleView();
            int spaceMargin = 0;
            int disturbMargin = 0;
            int secretMargin = 0;
            int doorMargin = 0;
            if (ivDisturb != null && ivDisturb.getVisibility() == View.VISIBLE) {
                disturbMargin = getResources().getDimensionPixelSize(R.dimen.disturb_width);
            }
            if (ivVideoMeeting != null && ivVideoMeeting.getVisibility() == View.VISIBLE) {
                spaceMargin = getResources().getDimensionPixelSize(R.dimen.video_meeting_width);
            }
            if (ivSecret != null && ivSecret.getVisibility() == View.VISIBLE) {
                secretMargin = getResources().getDimensionPixelSize(R.dimen.secret_width);
            }
            if (isFromConversationDialog && getTopBar().getMessageMarkUnRead() != null && getTopBar().getMessageMarkUnRead().getVisibility() == View.VISIBLE) {
                doorMargin = getResources().getDimensionPixelSize(R.dimen.dp_33);
            }

            // Before the first layout pass getWidth returns 0; the last non-zero width is kept in
            // tagLayoutWidth and reused in that case.
            int tagSpaceMargin = tagLayout.getWidth();

            if (tagSpaceMargin != 0) {
                tagLayoutWidth = tagSpaceMargin;
                tagLayout.getChildCount();
            } else {
                tagSpaceMargin = tagLayoutWidth;
            }

            int compareWidth = titleMaxWidth;
            // Whatever the top bar calculation produced, at least 500px is used as the base before
            // icon and tag widths are subtracted.
            if (compareWidth < 500) {
                compareWidth = 500;
            }
            // Example: base 600, tag 120, disturb icon 40 gives 440; the result is not clamped and
            // can go negative.
            int maxWidth = compareWidth - tagSpaceMargin - disturbMargin - secretMargin - spaceMargin - doorMargin;
            //竖屏模式，由于屏幕窄，比较宽屏又控制间隔，所以自动处理一下
            if (ScreenUtils.isPortrait()) {
                // Portrait caps the width at 810px, then subtracts an estimated 100px per tag
                // child while the tag layout has never had a measured width.
                int normalMax = maxWidth > 810 ? 810 : maxWidth;
                //在tagLayout还没有布置好时，宽度会是0，按照子view个数估算
                if (tagLayoutWidth == 0 && tagLayout.getChildCount() > 0) {
                    maxWidth = normalMax - tagLayout.getChildCount() * 100;
                } else {
                    maxWidth = normalMax;
                }
            }

            if (isFromShareConfirmDialog()) {
                //分享确认弹框页面，固定标题最大宽度
                view.setMaxWidth(SizeUtils.dp2px(230));
            } else {
                view.setMaxWidth(maxWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or tablet layout change alters the screen width, so the title limit is worked
        // out again.
        getTopBarTitleCenterMaxWidth();
    }

    public void getIntentData() {
        // The service is loaded before the arguments check, so mService is set even when the
        // fragment has no arguments.
        mService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (getArguments() == null) {
            return;
        }

        Bundle passBundle = getArguments().getBundle("EXTRA_BUNDLE");
        if (passBundle != null) {
            String cid = passBundle.getString("EXTRA_IM_CID");
            String uid = passBundle.getString("EXTRA_IM_UID");
            String account = passBundle.getString("EXTRA_LOGIN_ACCOUNT");
            String tenantName = passBundle.getString("EXTRA_TENANT_NAME");
            // An account mismatch shows a dialog that cannot be cancelled, and its only button
            // finishes the page; returning here leaves chatTarget and the rest of the setup unset.
            if (!TextUtils.isEmpty(cid) && !TextUtils.equals(cid, LoginClient.getLoginCid()) && !TextUtils.equals(uid, LoginClient.getLoginUid())) {
                new EMobileDialog(requireActivity()).setTitleText(getString(R.string.account_not_match)).setContentText(account + ", " + tenantName).setEMCancelable(false).setConfirmText(LanguageUtil.getTextFromId(mContext, "40289", "确定")).setConfirmClickListener(it -> finish()).show();
                return;
            }

        }

        mUri = getArguments().getParcelable("EXTRA_URI");
        if (mUri != null) {
            // JS selection mode is on only when the query value is exactly "1".
            isJsSelectMsg = TextUtils.equals("1", mUri.getQueryParameter("isSelectMessage"));
            // The last path segment is the numeric conversation type; any other segment skips all
            // setup below.
            if (TextUtils.isDigitsOnly(mUri.getLastPathSegment())) {
                conversationType = ConversationType.fromValue(Integer.parseInt(mUri.getLastPathSegment()));
                title_param = mUri.getQueryParameter("title");
                if (!TextUtils.isEmpty(title_param)) {
                    mTempTitle = title_param;
                    //判断如果从js传了title就先用上
                    getTopBar().setTitle(title_param);
                }

                if (conversationType == ConversationType.GROUP) {
                    String id = mUri.getQueryParameter("group");
                    CACHE_GROUP_MEMBER_COUNT_KEY = "cache_group_member_count_" + id;
                    // -1 is the default when no member count is cached for this group.
                    mTempMemberCount = AppCacheUtils.getCustom("member_count_cache_name", CACHE_GROUP_MEMBER_COUNT_KEY, -1);

                    if (!TextUtils.isEmpty(mTempTitle)) {
                        setGroupTitle(mTempTitle, getTempMemberCountStr());
                    }

                    enableInputSuggestion = TextUtils.equals(id, "6995688645022664456");
                    // Long.parseLong and Integer.parseInt throw on a missing or non-numeric group
                    // or type parameter, and nothing here catches it.
                    chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(mUri.getQueryParameter("type")), Long.parseLong(id));
                    chatTarget.setName(mTempTitle);
                    refreshGroupInfo();
                    // mHandler must already be created before getIntentData runs, or this line
                    // throws.
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    compositeCallbackWrapper.add(WeaverIMClient.getInstance().isGroupMember(chatTarget.getGroupId(), chatTarget.getGroupType(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // A null result counts as not a member, which shows the exited-group
                            // dialog and the outer tag (flag 64).
                            isGroupMember = Boolean.TRUE.equals(result);
                            isExitedGroupDialog();
                            refreshTitleTag(64, !isGroupMember);
                            showOuterGroupLabel();
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {

                        }
                    }));
                } else if (conversationType == ConversationType.PRIVATE || conversationType == ConversationType.HELPER || conversationType == ConversationType.SECRET_PRIVATE) {
                    if (conversationType == ConversationType.SECRET_PRIVATE){
                        chatTarget = ChatTarget.getSingleSecretMsgTarget(mUri.getQueryParameter("cid"), mUri.getQueryParameter("uid"));
                    }else {
                        chatTarget = ChatTarget.getSingleMsgTarget(mUri.getQueryParameter("cid"), mUri.getQueryParameter("uid"));
                    }

                    // The entity config views are refreshed 400ms later on the main thread and are
                    // dropped if the lifecycle ends first.
                    Single.just(1).delay(400, TimeUnit.MILLISECONDS).compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            ableEntityConfigViews(null,false);
                        }
                    });

                    if (chatTarget.isRobot()) {
                        WeaverIMClient.getInstance().getRobotInfoById(chatTarget.getCid(), chatTarget.getUid()).as(autoBindLifecycle()).subscribe(new Consumer<RobotInfoResult>() {
                            @Override
                            public void accept(RobotInfoResult robotInfoResult) throws Exception {
                                if (robotInfoResult != null && robotInfoResult.data != null && robotInfoResult.data.datas != null) {
                                    try {
                                        if (!robotInfoResult.data.datas.isEmpty()) {
                                            List<RobotInfoDatas> data = robotInfoResult.data.datas;
                                            if (data != null && data.size() > 0) {
                                                RobotInfoDatas robotInfoDatas = data.get(0);
                                                // The chat permission view is shown only for a robot
                                                // with status 1 whose flag mask does not allow open
                                                // message chat.
                                                if (robotInfoDatas != null && robotInfoDatas.status == 1 && !RobotInfoMapper.isOpenMsgChat(robotInfoDatas.flag_mask)) {
                                                    conversationFragment.renderRobotChatPermissionView();
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    WeaverIMClient.getUserInfoProvider().getUserInfo(new User(chatTarget.getCid(), chatTarget.getUid())).compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle()).subscribe(new Consumer<UserInfo>() {
                        @Override
                        public void accept(UserInfo userDetail) throws Exception {
                            // Target and message info are built only once; later user info updates
                            // change the title but not these cached objects.
                            if (mTargetInfoVo == null && userDetail != null) {
                                mTargetInfoVo = new GetTargetInfoVo();
                                if (conversationType == ConversationType.SECRET_PRIVATE) {
                                    // Target type 9 marks a secret private chat and 1 an ordinary
                                    // one; the message info stores the same codes as strings.
                                    mTargetInfoVo.setTargetType(9);
                                } else {
                                    mTargetInfoVo.setTargetType(1);
                                }

                                mTargetInfoVo.setTargetName(userDetail.getName());
                                mTargetInfoVo.setTargetId(userDetail.getUid());
                                CacheAPI.save(mTargetInfoVo);
                            }
                            if (mGetMsgInfoVo == null && userDetail != null) {
                                mGetMsgInfoVo = new GetMsgInfoVo();
                                mGetMsgInfoVo.setCid(userDetail.getCid());
                                mGetMsgInfoVo.setUid(userDetail.getUid());
                                mGetMsgInfoVo.setTargetName(userDetail.getName());
                                if (conversationType == ConversationType.SECRET_PRIVATE) {
                                    mGetMsgInfoVo.setTargetType("9");
                                } else {
                                    mGetMsgInfoVo.setTargetType("1");
                                }
                                CacheAPI.save(mGetMsgInfoVo);
                            }
                            // This line has no null check, so a null userDetail throws here and
                            // goes to the error consumer below.
                            chatTarget.setName(userDetail.getName());
                            UsageLogDao.getInstance(mContext).asyncInsertLaunchChat(chatTarget);
                            chatTargetName = userDetail.getName();
                            getTopBar().setTitle(chatTargetName);
                            mTempUserInfo = userDetail;
                            mTempTitle = chatTargetName;
                            //与当前登录用户同一cid时显示人员信息
                            if (TextUtils.equals(userDetail.getCid(), mLoginUserCid)) {
                                handlePersonInfoView(new User(userDetail.getCid(), userDetail.getUid()));
                            } else {
                                if (!TextUtils.isEmpty(userDetail.getTeam())) {
                                    getTopBar().setSubTitle(userDetail.getTeam());
                                }
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
                    // The flag is set before the menu is built so getChatOperationMenuList knows
                    // the chat target is ready.
                    getChatOperationMenuListInited = true;
                    getChatOperationMenuList();

                    // Online status is refreshed only for people, never for robots or the
                    // multi-message assistant.
                    if ((conversationType == ConversationType.PRIVATE || conversationType == ConversationType.SECRET_PRIVATE) && !chatTarget.isRobot() && !chatTarget.isMultiMsgAsst()) {
                        refreshImStatus();
                    }
                }

                new ItemClick().click(mActivity);

                registerNoticeHandler();
                // For a conversation type that is neither group nor private, chatTarget stays null
                // and is passed as null here.
                mMessageClickHandler = new MessageClickHandler(requireActivity(), chatTarget);
                mMessageClickHandler.setCallMemberProvider(this);

                String strOnlySelectChatHistory = mUri.getQueryParameter("IS_ONLY_SELECT_CHAT_HISTORY");
                if (!TextUtils.isEmpty(strOnlySelectChatHistory)) {
                    // Boolean.parseBoolean is true only for "true", ignoring case; any other
                    // non-empty value gives false.
                    isOnlySelectChatHistory = Boolean.parseBoolean(strOnlySelectChatHistory);
                }
            }
        }

    }

    //  handle conversation top person info view
    private void handlePersonInfoView(User user) {
        // Nothing is shown without a full cid and uid, a context, or the manager's single-chat-top
        // setting.
        if (user == null || TextUtils.isEmpty(user.getCid()) || TextUtils.isEmpty(user.getUid()) || mContext == null || !ConversationPersonInfoManager.getInstance().isShowOnSingleTop()) {
            return;
        }
        if (personInfoView == null) {
            personInfoView = new ConversationPersonInfoView(mContext);
        }
        ConversationPersonInfo personInfo = new ConversationPersonInfo();
        personInfo.setShowLocation(1);
        personInfo.setChatTarget(chatTarget);
        personInfo.setUser(user);
        // Both styles take the top bar title colour, and Color.parseColor throws if that string is
        // not a valid colour.
        personInfo.addStyle(1, "workCondi", new PersonInfoStyle(Color.parseColor(getTopBar().getTitleColor()), 10));
        personInfo.addStyle(1, "personInfo", new PersonInfoStyle(Color.parseColor(getTopBar().getTitleColor()), 10));

        personInfoView.setData(requireActivity(), this, personInfo);
        personInfoView.handle();

        // Adding the sub view is delayed 500ms, which assumes the top bar is attached by then;
        // getLayoutParams on a view not yet added may return null.
        getTopBar().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTopBar().setSubView(personInfoView);
                ViewGroup.LayoutParams layoutParams = personInfoView.getLayoutParams();
                // The person info row is fixed at 180dp wide.
                layoutParams.width = Utils.dip2px(mContext, 180);
                personInfoView.setLayoutParams(layoutParams);
            }
        }, 500);

    }
}
