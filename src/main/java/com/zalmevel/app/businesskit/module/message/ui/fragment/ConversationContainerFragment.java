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
import android.content.res.Configuration;
import android.view.ViewGroup;
import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.basekit.autoservice.IBaseKitService;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfo;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ConversationPersonInfoManager;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.PersonInfoStyle;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.mapper.RobotInfoMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.RobotInfoDatas;
import com.zalmevel.app.imlib.model.RobotInfoResult;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.web.im.ItemClick;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import java.util.concurrent.TimeUnit;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.message.model.SingleChatDetail;
import com.zalmevel.app.imkit.utils.MessageCopyManager;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.util.NumberUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Iterator;
import java.util.Objects;
import org.json.JSONObject;
import android.app.Activity;
import android.content.Intent;
import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.app.businesskit.module.message.GroupInfoTask;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifyModGroupRelInfoResult;
import com.zalmevel.app.imlib.callback.result.NotifySetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetUserSelfGroupInfoResult;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.Msg;
import android.content.Context;
import android.text.Editable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.utils.DingExcludedUserManager;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.listener.onDoubleTapListener;
import com.zalmevel.app.imkit.utils.GroupTagUtils;
import com.zalmevel.app.imlib.domain.CustomGroupType;
import com.zalmevel.app.imlib.utils.CustomGroupTypeManager;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.SystemUtils;
import com.zalmevel.app.util.toast.AppToast;
import android.Manifest;
import android.view.Gravity;
import android.view.WindowManager;
import com.zalmevel.app.basekit.bean.RightMenu;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.auth.SecretChatAuthManager;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserDataManager;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.utils.ChatLimitManager;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.utils.StringUtil;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import com.zalmevel.app.businesskit.event.RefreshAnonymous;
import com.zalmevel.app.businesskit.module.lbs.fragment.SelectLocationContainerFragment;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.menu.ChatOperationMenuNavigator;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.utils.PermissionUtils;
import com.zalmevel.app.imlib.utils.OnlineStatusOrderHelper;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.permission.RxPermissions;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.maplocation.map.model.LocationInfo;
import java.util.Collections;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.activity.result.ActivityResultCallback;
import com.blankj.utilcode.util.KeyboardUtils;
import com.uber.autodispose.SingleSubscribeProxy;
import com.zalmevel.app.businesskit.file.activity.FileManageModel;
import com.zalmevel.app.businesskit.file.activity.FileManageSelect;
import com.zalmevel.app.businesskit.file.bean.FileInfo;
import com.zalmevel.app.businesskit.file.bean.FileResultCallback;
import com.zalmevel.app.businesskit.file.utils.FileUtil;
import com.zalmevel.app.businesskit.handwrite.activity.HandWriteActivity;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectActivity;
import com.zalmevel.app.businesskit.module.message.conversation.TopicShareGroupSelectFragment;
import com.zalmevel.app.businesskit.search.view.FileAddConditionDialog;
import com.zalmevel.app.businesslib.api.EBookHandWriteFactory;
import com.zalmevel.app.imkit.CameraActivity;
import com.zalmevel.app.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.ebook.EBookHandWriteApi;
import java.io.File;
import com.zalmevel.app.googlelocation.api.activity.GoogleContainActivity;
import com.zalmevel.app.googlelocation.api.fragment.GoogleFragment;
import com.zalmevel.app.googlelocation.api.model.GoogleLatLng;
import com.zalmevel.app.googlelocation.api.model.GoogleLocationInfo;
import com.zalmevel.app.imkit.event.BurnCountEvent;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserExtraData;
import com.zalmevel.app.businesskit.picture.PictureSelector;
import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.businesskit.util.EtFileUtils;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.util.callback.CommonCallback;
import java.util.HashSet;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.util.ParcelCopyUtil;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.ParcelUtil;
import com.zalmevel.app.businesskit.interaction.domain.WrapCooperateOpen;
import com.zalmevel.app.businesskit.module.me.db.IMTranslateDao;
import com.zalmevel.app.businesskit.util.EtUtility;
import com.zalmevel.app.businesskit.util.MainOpenCooperateUtils;
import com.zalmevel.app.imkit.auth.OutUserAuthManager;
import com.zalmevel.app.imkit.emoji.EmojiUtils;
import com.zalmevel.app.imlib.callback.result.RepeatMsgUserInfo;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.businesskit.module.ding.DingManager;
import com.zalmevel.app.businesskit.util.InstHelper;
import com.zalmevel.app.imlib.domain.UiDeviceInfo;
import com.zalmevel.app.imlib.domain.UiUserStatus;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.bean.InstructOpenExt;
import org.apache.commons.collections4.map.MultiValueMap;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.businesskit.module.message.event.EditAutoContentReplyEvent;
import com.zalmevel.app.businesskit.module.message.model.AdjacentTxt;
import com.zalmevel.app.businesskit.util.DealLaterManager;
import com.zalmevel.app.businesslib.result.DealLaterConfig;
import com.zalmevel.app.imkit.event.StickClickConversationItem;
import com.zalmevel.app.imkit.widget.MutilDeleteDialog;
import com.zalmevel.app.imlib.domain.FaqData;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.bean.AutoStatus;
import com.zalmevel.app.util.callback.StringMesssageCallBack;
import com.zalmevel.app.util.dialog.AutoReplyDialog;
import org.json.JSONException;
import com.blankj.utilcode.util.ThreadUtils;
import com.zalmevel.app.businesskit.module.message.model.ForwardMessageResult;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.imlib.callback.result.GetInstructionsData;
import com.zalmevel.app.imlib.callback.result.GetInstructionsResult;
import com.zalmevel.app.imlib.callback.result.InstructionsDataExt;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.model.ExtendSKV;
import com.zalmevel.app.imlib.model.MsgExtendInfo;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.SKVUser;
import com.zalmevel.app.imlib.model.Skv;
import com.zalmevel.app.imlib.model.SysDataValue;
import com.zalmevel.app.imlib.sdk.param.MsgRelGroupParam;
import com.zalmevel.app.imlib.utils.MsgTypeS;
import com.zalmevel.app.imlib.utils.SensitiveUtils;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.basekit.tempStorage.model.GroupIdChatRecordStorage;
import com.zalmevel.app.businesskit.util.UpdateHelper;
import com.zalmevel.app.businesslib.module.message.client.result.AddWatchResult;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.imkit.fragment.ExpressionShowFragment;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imkit.utils.FileUtils;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import io.reactivex.functions.BiConsumer;
import java.net.URLEncoder;
import android.os.Message;
import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.businesskit.model.SelectedUserListItem;
import com.zalmevel.app.businesskit.takephoto.util.TakePhotoUtil;
import com.zalmevel.app.businesskit.takephoto.widget.Bimp;
import com.zalmevel.app.businesskit.util.CommonCallBack;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.imkit.utils.ChooseMsgManager;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import com.zalmevel.app.basekit.bean.ReStartVoiceToTexEvent;
import com.zalmevel.app.businesskit.convenientReply.manager.ConvenientReplyManager;
import com.zalmevel.app.businesskit.module.message.IMInterceptor;
import com.zalmevel.app.imkit.utils.audio.VoiceToTextUtils;
import com.zalmevel.app.imlib.utils.AppUtils;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.util.event.ConversationDialogClose;

/**
 * Chat container screen that keeps its title, member count, title tags and the secret-chat icon in
 * step with push notices for the one conversation it shows.
 * <p>
 * Chat screen host that reacts to conversation events, gallery clicks, pager changes, popup menus
 * and connection status, and turns "more" menu picks into messages, pages or modes.
 * <p>
 * Long-press menu host for a conversation screen; builds per-message operation menus and forwards
 * reply, quote, delete and similar actions to the embedded ConversationFragment.
 */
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
    private static final int TAG_CUSTOM_GROUP_TYPE = 268435456;
    private static final int TAG_OUT = 4;
    private static final int TAG_ENTITY = 8;
    private static final int TAG_EXITED = 64;
    private static final int TAG_DEPARTMENT = 2;
    private static final int TAG_TOPIC = 16;
    private static final int TAG_ALL = 1;
    private static final int TAG_TOPIC_ENTITY = 24;

    /**
     * 话题已结束的状态值
     */
    private static final int TOPIC_STATUS_ENDED = 2;


    public static ConversationContainerFragment newInstance(Bundle data, Uri uri) {
        ConversationContainerFragment fragment = new ConversationContainerFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_BUNDLE, data);
        args.putParcelable(EXTRA_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView ivSecret, ivClient, ivDisturb, ivVideoMeeting;
    private android.widget.ImageView ivAttendState;
    private android.widget.TextView tvAttendState;
    private android.view.View attendStateLayout;
    /**
     * Public and nullable: most send paths check it for null first and silently drop the message
     * when it is absent.
     */
    /**
     * Every menu callback dereferences this without a null check (except top, cancel-top and emoji
     * reply), so it must be set before a menu is shown.
     */
    public ConversationFragment conversationFragment = null;
    // ===== 会话相关 =====
    /**
     * 会话类型
     */
    // 会话类型
    private ConversationType conversationType;
    /**
     * 临时存储传入的chatTarget
     */
    // 目标信息
  // 聊天会话目标
    private ChatTarget chatTarget;
    private Uri mTakePictureUri, mUri;
    private Uri tempCropOutputUri;
    private ViewPager vpMain;
    private final ArrayList<Fragment> fragmentList = new ArrayList<>();
    private final ArrayList<String> titleList = new ArrayList<>();
    public String mFragmentName = "";  //用户记录当前打开的窗口名
    private View selectTitleView; //选择消息顶部布局
    private TextView tv_select_num; //选择的消息数量
    /**
     * 群资料
     */
    /**
     * Starts as an empty GroupInfo so roleType and groupId can be read before any cached group has
     * been loaded.
     */
    private GroupInfo mGroupInfo = new GroupInfo();
    // 群备注名称
    private String groupRemark;// 群备忘录
    /**
     * 群标对应标识
     */
    private int groupTagMask;
    private String chatTargetName;// 群聊名当前的名称
    private boolean isFromConversationDialog = false;
    private boolean isGroupMember;// 是否群成员
    private LinearLayout tagLayout;
    private ConversationPersonInfoView personInfoView;
    private String fromWhere;
    private boolean isOnlySelectChatHistory = false;
    private Handler mHandler;
    private final static int GROUP_TAG_MASK_EXITED = 0x1 << 6;
    private int tagLayoutWidth = 0;
    private int titleMaxWidth;
    private String mobile;
    private String telephone;
    private String mUserDetailAccount;
    // 是否从js的选择消息过来的
    // 是否处于js控制下的转发／删除模式
    public boolean isJsSelectMsg = false;
    private boolean isUseChatOperationDefaultData = false;
    private Map<String, UIMessage> voiceMap = new HashMap<>();
    private boolean isRuning = false;
    /**
     * 群标布局是否可用
     */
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

    //加载JS辅助菜单的时候 用来判断是否有初始化完成getChatTarget
    private boolean getChatOperationMenuListInited = false;
    private StringBuilder mResultStringBuffer = new StringBuilder();
    //0-未初始化 1-无群信息 2-有群信息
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
        void onReplyOrRef(UIMessage message, boolean isReply);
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
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_GROUP_INFO, 3000);
                    compositeCallbackWrapper.add(WeaverIMClient.getInstance().isGroupMember(chatTarget.getGroupId(), chatTarget.getGroupType(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // A null result counts as not a member, which shows the exited-group
                            // dialog and the outer tag (flag 64).
                            isGroupMember = Boolean.TRUE.equals(result);
                            isExitedGroupDialog();
                            refreshTitleTag(TAG_EXITED, !isGroupMember);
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

                if (conversationType == ConversationType.SYSTEM) {
                    // a system group (the Uri's sid), named by the title it came with
                    chatTarget = ChatTarget.getSystemTarget(NumberUtil.parseLong(mUri.getQueryParameter("sid")));
                    chatTarget.setName(mTempTitle);
                }

                new ItemClick().click(mActivity);

                registerNoticeHandler();
                // For a conversation type that is neither group, private nor system, chatTarget
                // stays null and is passed as null here.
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


    /**
     * Builds the quick-enter items for a one-to-one chat. In the new mode an item is kept only
     * when the single value equals the id of one of its singleChatDetail entries; an item with no
     * entries, or an empty single value, is always dropped.
     */
    private List<EntityConfigItem> hasQuestionQuickEnterForSingle() {
        List<EntityConfigItem> loadEntityConfig = new ArrayList<>();

        boolean isNewQuickEntity = IMUtils.isNewQuickEntity();
        List<EntityConfigItem> entityConfigItems = AppApplication.entityConfigItems;
        if (entityConfigItems == null || entityConfigItems.isEmpty()) {
            return loadEntityConfig;
        }
        for (EntityConfigItem entityConfigItem : entityConfigItems) {
            if (isNewQuickEntity) {
                boolean isFilter = true;
                String singleValue = getSingleValue();
                List<SingleChatDetail> singleChatDetail = entityConfigItem.singleChatDetail;
                if (singleChatDetail != null && !singleChatDetail.isEmpty() && !TextUtils.isEmpty(singleValue)) {
                    boolean isIn = false;
                    for (SingleChatDetail singleChatDetail1 : singleChatDetail) {
                        if (singleChatDetail1 == null) {
                            continue;
                        }
                        if (TextUtils.equals(singleValue, singleChatDetail1.getId())) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        isFilter = false;
                    }
                }
                if (!isFilter) {
                    loadEntityConfig.add(entityConfigItem);
                }
            } else {
                List<String> singleSessionType = entityConfigItem.singleSessionType;

                if (singleSessionType != null && !singleSessionType.isEmpty()) {
                    // In the old mode an item is kept when its singleSessionType lists the code
                    // for this target's kind; "1", "0", "-200" and "-100" are matched to the kinds
                    // tested here.
                    if (chatTarget.isOutUser() && singleSessionType.contains("1")
                            || chatTarget.isInnerUser() && singleSessionType.contains("0")
                            || chatTarget.isEteamsFileAssistant() && singleSessionType.contains("-200")
                            || chatTarget.isEteamsHelper() && singleSessionType.contains("-100")) {
                        loadEntityConfig.add(entityConfigItem);
                    }
                }

            }
        }
        return loadEntityConfig;
    }

    /**
     * @param groupInfo                重新获取的groupInfo有用，否则传入null
     */
    private void ableEntityConfigViews(GroupInfo groupInfo, boolean isTryFirstCommonRequest) {

        // When retrying, the state saved by the last non-retry call decides the group info: status
        // 0 means no earlier call happened so nothing is shown, 1 means run without group info, 2
        // means reuse mGroupInfo.
        GroupInfo groupInfoInner = groupInfo;

        if (isTryFirstCommonRequest) {
            if (ableEntityConfigViewsInitedStatus == 0) {
                return;
            }

            if (ableEntityConfigViewsInitedStatus == 2) {
                groupInfoInner = mGroupInfo;
            } else {
                groupInfoInner = null;
            }
        } else {
            // A normal call records whether group info was passed so that a later retry can replay
            // the same variant.
            ableEntityConfigViewsInitedStatus = groupInfoInner == null ? 1 : 2;
        }


        final GroupInfo newEntity = groupInfoInner;
        boolean entityQuick = false;
        List<EntityConfigItem> entityConfigItems = null;
        String pageId = ChatInfoUtils.getEntityQuickEnter();
        boolean needInitSplashView = false;

        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            entityQuick = hasEntityQuickEnter(groupInfoInner, pageId);
            entityConfigItems = hasQuestionQuickEnterForGroup(groupInfoInner);
            if (entityQuick || !entityConfigItems.isEmpty()) {
                needInitSplashView = true;
            }
        } else if (chatTarget.getConversationType() == ConversationType.PRIVATE
                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                || chatTarget.isEteamsHelper()
                || chatTarget.isEteamsFileAssistant()) {
            entityConfigItems = hasQuestionQuickEnterForSingle();
            if (!entityConfigItems.isEmpty()) {
                needInitSplashView = true;
            }
        }

        if (needInitSplashView) {

            List<EntityConfigItem> finalEntityConfigItems = entityConfigItems;
            boolean finalEntityQuick = entityQuick;
            // The second check runs before any view is built; the callback may arrive later on the
            // main thread, so it captures the local group info and item list instead of re-reading
            // fields that a later refresh may replace.
            checkAgain(finalEntityConfigItems, new com.zalmevel.app.util.task.Callback<HashMap<String, String>>() {
                @Override
                public void onCallback(HashMap<String, String> map) {

                    if (map != null && map.size() > 0) {
                        try {
                            // 去掉二次校验结果为"0"的项
                            Iterator<EntityConfigItem> iterator = finalEntityConfigItems.iterator();
                            while (iterator.hasNext()) {
                                // A menuCode absent from the map gives null, which is not equal to
                                // "0", so items the server did not answer for are kept; only an
                                // explicit "0" removes an item.
                                if (TextUtils.equals("0", map.get(iterator.next().menuCode))) {
                                    iterator.remove();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // After filtering, a group conversation goes on only if the quick-enter page
                    // applies or at least one item survived; otherwise no splash view is built.
                    if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                        if (finalEntityQuick || (finalEntityConfigItems != null && finalEntityConfigItems.size() != 0)) {
                        } else {
                            return;
                        }
                    }


                    // The && binds tighter than ||, so the null test guards only the PRIVATE
                    // comparison; with a null chatTarget the SECRET_PRIVATE comparison would
                    // throw.
                    if (chatTarget != null && chatTarget.getConversationType() == ConversationType.PRIVATE
                            || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                            || chatTarget.isEteamsHelper()
                            || chatTarget.isEteamsFileAssistant()) {

                        if (finalEntityConfigItems != null && finalEntityConfigItems.size() != 0) {
                        } else {
                            return;
                        }
                    }



                    // Voice input views are released before the sliding menu is created, and the
                    // fragment's ignore views are registered only after the menu exists, so
                    // horizontal gestures on them are not taken by the menu.
                    if (conversationFragment != null) {
                        conversationFragment.unCollectionVoiceInputViews();
                    }
                    activityFilterHelper = new EntityConfigFilterHelper((BaseUIActivity) getActivity());

                    initSplashView();

                    addEntityChatConfig(pageId, newEntity, finalEntityQuick, finalEntityConfigItems);

                    if (conversationFragment != null) {
                        View[] views = conversationFragment.getIgnoreViews();
                        if (views != null && views.length > 0) {
                            SlidingMenu slidingMenu = activityFilterHelper.getSlidingMenu();
                            slidingMenu.clearIgnoredViews();
                            for (int i = 0; i < views.length; i++) {
                                slidingMenu.addIgnoredView(views[i]);
                            }
                        }
                    }

                }
            });



        }
    }

    // 单聊时对需要二次校验的项请求校验结果，结果按uid缓存
    private void checkAgain(List<EntityConfigItem> entityConfigItems, final com.zalmevel.app.util.task.Callback<HashMap<String, String>> callback) {
        // A second check applies only in new quick-entity mode for PRIVATE or SECRET_PRIVATE chats
        // with at least one item; every other case answers null at once so the caller keeps all
        // items.
        if (IMUtils.isNewQuickEntity() && chatTarget != null && (chatTarget.getConversationType() == ConversationType.PRIVATE
                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                && entityConfigItems != null && entityConfigItems.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (EntityConfigItem entityConfigItem : entityConfigItems) {
                if (entityConfigItem == null) {
                    continue;
                }

                if (entityConfigItem.ext == null) {
                    continue;
                }
                if (entityConfigItem.ext.getCheckAgain() == null || entityConfigItem.ext.getCheckAgain().size() <= 0) {
                    continue;
                } else {
                    // Only items whose checkAgain list contains "1" are sent, keyed by menuCode
                    // with their rule as the value.
                    if (entityConfigItem.ext.getCheckAgain().contains("1")) {
                        //当前规则需要进行二次校验
                        try {
                            jsonObject.put(entityConfigItem.menuCode, entityConfigItem.ext.getCheckAgainRule());
                        } catch (Exception e) {
                            // A failure to build the request body is rethrown unchecked instead of
                            // being skipped.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            if (jsonObject.length() > 0) {
                String uid = chatTarget.getUid();
                // A cached result for this uid is returned without a request; results are stored
                // per uid after each successful call, so later openings of the same chat reuse
                // them.
                final HashMap<String, String> cacheEntityQuickCheckAgainResul = AppCache.getEntityQuickCheckAgainResul(uid);
                if (cacheEntityQuickCheckAgainResul != null) {
                    callback.onCallback(cacheEntityQuickCheckAgainResul);
                    return;
                }
                WeaverIMClient
                        .getInstance()
                        .entityQuickCheckAgain(uid, jsonObject)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(autoBindLifecycle())
                        .subscribe(new Consumer<HashMap<String, String>>() {
                            @Override
                            public void accept(HashMap<String, String> stringStringHashMap) throws Exception {
                                AppCache.cacheEntityQuickCheckAgainResul(uid, stringStringHashMap);
                                callback.onCallback(stringStringHashMap);
                            }
                        });
            } else {
                // No item needed a second check, so null is passed and nothing is filtered.
                callback.onCallback(null);
                return;
            }
        } else {
            callback.onCallback(null);
            return;
        }
    }

    /**
     * 刷新群数据
     */
    private void refreshGroupInfo() {
        WeaverIMClient.getInstance()
                .getGroupInfo(chatTarget.getGroupId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(new Consumer<GroupInfo>() {
                    @Override
                    public void accept(GroupInfo groupInfo) {
                        // The field is replaced by the server object, which is then handed to
                        // member loading and the top-message view.
                        mGroupInfo = groupInfo;
                        if (mGroupInfo != null) {
                            cacheGroupMemberCount(mGroupInfo.memberCount);
                        }

                        invalidateOptionsMenu();

                        // groupInfo is read here without a null test, although mGroupInfo is
                        // tested just above.
                        chatTargetName = groupInfo.groupName;
                        chatTarget.setName(chatTargetName);
                        // 最近常用 异步保存
                        UsageLogDao.getInstance(mContext).asyncInsertLaunchChat(chatTarget);
                        String titleText = TextUtils.isEmpty(chatTargetName) ? chatTarget.getId() : chatTargetName;
                        // 群名为空或与id、title_param相同时，优先使用传入的title_param
                        if (!TextUtils.isEmpty(title_param) && (TextUtils.isEmpty(chatTargetName) || chatTargetName.equals(chatTarget.getId()) || chatTargetName.equals(title_param))) {
                            setGroupTitle(title_param, getTempMemberCountStr());
                            mTempTitle = title_param;
                        } else {
                            setGroupTitle(titleText, getTempMemberCountStr());
                            mTempTitle = titleText;
                        }
                        chatTarget.setGroupMask(groupInfo.mask);

                        // A changed remark overrides the title just set, but mTempTitle keeps the
                        // name-based title, so the title rewritten after members load uses the
                        // name.
                        if (!Objects.equals(groupInfo.remark, groupRemark)) {
                            groupRemark = groupInfo.remark;
                            setGroupTitle(groupRemark, getTempMemberCountStr());
                        }

                        getChatOperationMenuListInited = true;
                        getChatOperationMenuList();
                        // 初始化所有标签的Mask
                        refreshTitleTag(TAG_CUSTOM_GROUP_TYPE, NumberUtil.parseLong(mGroupInfo.gt_id) != 0);
                        refreshTitleTag(TAG_ENTITY, groupInfo.getSupportGroupMask() == TAG_ENTITY);
                        refreshTitleTag(TAG_OUT, groupInfo.getSupportGroupMask() == TAG_OUT);
                        refreshTitleTag(TAG_DEPARTMENT, groupInfo.getSupportGroupMask() == TAG_DEPARTMENT);
                        refreshTitleTag(TAG_ALL, groupInfo.getSupportGroupMask() == TAG_ALL);
                        refreshTitleTag(TAG_TOPIC, groupInfo.getSupportGroupMask() == TAG_TOPIC);
                        // 能同时存在的标签
                        if (groupInfo.isOutAndEntity()) {
                            refreshTitleTag(TAG_ENTITY, true);
                            refreshTitleTag(TAG_OUT, true);
                        } else if (groupInfo.isOutAndTopic()) {
                            refreshTitleTag(TAG_OUT, true);
                            refreshTitleTag(TAG_TOPIC, true);
                        } else if (groupInfo.isEntityAndTopic()) {
                            refreshTitleTag(TAG_ENTITY, true);
                            refreshTitleTag(TAG_TOPIC, true);
                        }
                        // 这里去请求成员列表
                        ableEntityConfigViews(groupInfo, false);
                        getMemberList();
                        // The top-message bar is loaded only in a normal chat opening, not when
                        // selecting messages for a script, only picking chat history, or arriving
                        // from a share.
                        if (!isJsSelectMsg && !isOnlySelectChatHistory && !ConversationFragment.isFromShare(fromWhere)) {
                            handleTopMsg();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!TextUtils.isEmpty(title_param)) {
                            setGroupTitle(title_param, getTempMemberCountStr());
                        } else {

                            setGroupTitle(chatTarget.getId(), getTempMemberCountStr());
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 处理置顶消息
     */
    private void handleTopMsg() {

        // The top view receives group info even without top messages; the list is loaded only for
        // a group with hasTopMsg set.
        if (conversationFragment != null && conversationFragment.obtainMessageTopView() != null && mGroupInfo != null) {

            conversationFragment.obtainMessageTopView().setGroupInfo(mGroupInfo);
            if (mGroupInfo.hasTopMsg && chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP
            ) {
                conversationFragment.obtainMessageTopView().loadTopMsgListData(chatTarget.getGroupId());
            }
        }
    }

    private boolean isMsgTop(String msgId) {
        if (conversationFragment != null) {
            return conversationFragment.isMsgTop(msgId);
        }
        return false;
    }

    /**
     * 获取群成员列表
     */

    private void getMemberList() {
        long groupId = mGroupInfo.groupId;
        int groupType = mGroupInfo.type;
        // -1 asks for no extra permission; 8192 is requested only when the group includes mask 16.
        int permissionFlag = -1;
        if (mGroupInfo.isInclude(16)) {
            permissionFlag = 8192;
        }

        WeaverIMClient.getInstance()
                .getGroupMemberListChat(groupId, groupType, permissionFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> pageListResult) throws Exception {
                        if (pageListResult == null || pageListResult.dataList == null) return;
                        List<GroupMember> memberList = pageListResult.dataList;
                        // The member list is handed to the copy manager only for a nonzero group
                        // id.
                        if (mGroupInfo != null && mGroupInfo.groupId != 0) {
                            MessageCopyManager.getInstance().setGroupMemberList(String.valueOf(mGroupInfo.groupId), memberList);
                        }
                        // The role of the first member marked as the login user is stored; if none
                        // matches the role stays as it was.
                        for (GroupMember groupMembers : memberList) {
                            if (groupMembers.isLoginUser()) {
                                int roletype = groupMembers.getRoleType();
                                mGroupInfo.roleType = roletype;
                                break;
                            }
                        }

                        initTargetInfo(pageListResult.dataList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Counts only members for which isNormalUser holds; a null or empty list gives 0.
     */
    private int getRealGroupUserCount(List<GroupMember> groupMembers) {
        int realUserCount = 0;
        if (groupMembers != null && !groupMembers.isEmpty()) {
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.isNormalUser()) {
                    realUserCount++;
                }
            }
        }
        return realUserCount;
    }

    private void initTargetInfo(List<GroupMember> groupMembers) {
        // For 12 normal users among 14 members the count is 12 and the suffix is "(12)".
        int realMemberCount = getRealGroupUserCount(groupMembers);
        if (mGroupInfo != null) {
            // 群真实人数
            mGroupInfo.memberCount = realMemberCount;
        }

        String countStr = "(" + realMemberCount + ")";

        // With no normal users the title and count are left unchanged, but the message and target
        // info are still cached.
        if (realMemberCount > 0) {
            setGroupTitle(mTempTitle, countStr);
            cacheGroupMemberCount(realMemberCount);
            if (conversationFragment != null) {
                conversationFragment.resetGroupInfoCount(realMemberCount);
            }
        }

        // 缓存消息信息
        mGetMsgInfoVo = new GetMsgInfoVo();
        mGetMsgInfoVo.setTargetType("2");
        // mGroupInfo is dereferenced here without the null test used above.
        mGetMsgInfoVo.setGroupId(String.valueOf(mGroupInfo.groupId));
        mGetMsgInfoVo.setTargetName(mGroupInfo.groupName);
        mGetMsgInfoVo.setRoleType(mGroupInfo.roleType);
        CacheAPI.save(mGetMsgInfoVo);

        // sync targetInfo
        mTargetInfoVo = new GetTargetInfoVo();
        mTargetInfoVo.setTargetType(2);
        mTargetInfoVo.setTargetId(String.valueOf(mGroupInfo.groupId));
        mTargetInfoVo.setTargetName(mGroupInfo.groupName);
        ArrayList<String> selfUids = new ArrayList<>();// 本企业成员的uid
        ArrayList<User> otherUsers = new ArrayList<>();// 其他企业的成员
        // Target info is cached only when the service is present and a company id is known;
        // members from another company are kept with their cid, members of this company by uid
        // alone.
        if (mService != null) {
            String cId = mService.getCId();
            for (GroupMember targetInfo : groupMembers) {
                if (targetInfo != null && !TextUtils.isEmpty(cId)) {
                    // 按cid区分本企业成员与其他企业成员
                    if (!targetInfo.getCid().equals(cId)) {
                        otherUsers.add(new User(targetInfo.getCid(), targetInfo.getUid()));
                    } else {
                        selfUids.add(targetInfo.getUid());
                    }
                }
            }

            mTargetInfoVo.setEIds(otherUsers);
            mTargetInfoVo.setUIds(selfUids);
            CacheAPI.save(mTargetInfoVo);
        }

    }

    /**
     * The handler is kept in onMessageReceivedListener as well as registered, so the same instance
     * can be referred to later.
     */
    private void registerNoticeHandler() {
        WeaverIMClient.registerNoticeHandler(onMessageReceivedListener = new NoticeHandler() {

            @Override
            public void onNotifySetUserSelfGroupInfo(NotifySetUserSelfGroupInfoResult result) {
                super.onNotifySetUserSelfGroupInfo(result);
                // Remark changes only apply to group chats, and only when the notice is about the
                // logged-in user (same cid and uid) in this very group.
                if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                    if (result != null && result.getUser() != null && result.getInfo() != null) {
                        SimpleUser user = result.getUser();
                        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
                        if (service != null) {
                            if (service.getCId().equals(user.getCid()) && service.getLoginId().equals(user.getUid())
                                    && chatTarget.getGroupId() == result.getGroup_id()) {
                                groupRemark = result.getInfo().getRemark();
                                if (mGroupInfo != null) {
                                    // The member count comes from the cached mGroupInfo, so the
                                    // suffix shows whatever count was last stored there, not one
                                    // carried by this notice.
                                    setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNotifySetGroupTopMsg(NotifySetGroupTopMsgResult result) {
                super.onNotifySetGroupTopMsg(result);
                // obtainMessageTopView() may be null before the child fragment has built its
                // views, so it is checked before the pinned-message list is reloaded.
                if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP && conversationFragment != null && conversationFragment.obtainMessageTopView() != null) {
                    conversationFragment.obtainMessageTopView().loadTopMsgListData(chatTarget.getGroupId());
                }
            }

            @Override
            public void NotifyModGroupRelInfo(NotifyModGroupRelInfoResult result) {
                if (result != null) {
                    // A notice with this mask only touches the group mark (gt_id) and returns
                    // early; the topic-group handling below is never reached for it.
                    if (result.mask == TAG_CUSTOM_GROUP_TYPE) {
                        // Unlike the other branches, chatTarget is read here without a null check,
                        // so this path assumes it was set before any notice arrives.
                        if (isSupportGroupMark && chatTarget.getConversationType() == ConversationType.GROUP
                                && mGroupInfo != null && result.group_id == mGroupInfo.groupId && result.data != null &&
                                result.data.groupinfo != null) {
                            mGroupInfo.gt_id = result.data.groupinfo.gt_id;
                            // The mark tag shows only while gt_id parses to a non-zero number; a
                            // zero gt_id hides it.
                            refreshTitleTag(TAG_CUSTOM_GROUP_TYPE, NumberUtil.parseLong(mGroupInfo.gt_id) != 0);
                            getChatOperationMenuList();
                        }
                        return;
                    }
                    // Name and status updates are only followed for topic groups (or
                    // outside-and-topic groups) whose id matches the cached group.
                    if (mGroupInfo != null && (mGroupInfo.isTopicGroup() || mGroupInfo.isOutAndTopic())
                            && mGroupInfo.groupId == result.group_id) {
                        if (result.emask != 0) {
                            // A non-zero emask refetches the full group info on the io scheduler
                            // and applies it on the main thread; autoBindLifecycle() ties the
                            // subscription to this fragment's lifecycle.
                            GroupInfoTask.getInstance().renderGroupInfoFromAdmin(result.group_id, false)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(autoBindLifecycle())
                                    .subscribe(new Consumer<GroupInfo>() {
                                        @Override
                                        public void accept(GroupInfo groupInfo) throws Exception {
                                            mGroupInfo = groupInfo;
                                            // The fetched info replaces mGroupInfo, but ext.status
                                            // is then taken from the notice, so the pushed status
                                            // wins over the fetched one.
                                            mGroupInfo.ext.status = result.data.groupinfo.ext.status;
                                            refreshTitleTag(TAG_TOPIC, true);
                                        }
                                    });
                        }
                        // result.data, groupinfo or name may be null here; the catch turns that
                        // into a logged trace instead of a crash, and the title is left unchanged.
                        try {
                            if (!result.data.groupinfo.name.equals(mGroupInfo.groupName)) {
                                mGroupInfo.groupName = result.data.groupinfo.name;
                                setGroupTitle(mGroupInfo.groupName, "(" + mGroupInfo.memberCount + ")");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onGroupOnOff(long group_id, int flag, int on_off) {
                super.onGroupOnOff(group_id, flag, on_off);
                // Flag 13 switches the secret-chat icon on or off, and flag 16 records whether
                // only the owner or managers may pin messages; both apply to the current group
                // only.
                if (conversationType == ConversationType.GROUP && chatTarget.getGroupId() == group_id &&
                        flag == 13) {
                    if (on_off == 1) {
                        getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                    // Showing or hiding the icon changes the space left beside the title, so its
                    // maximum width is recomputed.
                    refreshTitleMaxWidth();
                } else if (conversationType == ConversationType.GROUP && chatTarget.getGroupId() == group_id && flag == 16) {
                    if (mGroupInfo != null) {
                        mGroupInfo.isOnlyOwnerOrManagerCanTopMsg = on_off == 1;
                    }
                }
            }

            @Override
            public void onUnreadSumChanged(int num) {
                // 从分享确认弹窗进入时不显示未读数
                if (!isFromShareConfirmDialog()) {
                    getTopBar().setBackNumText(showLeftBackUnreadView(num));
                }
            }

            @Override
            public void onGroupNameChanged(long group_id, int groupType, String name) {
                // A group is only treated as the same when both its id and its group type match
                // the chat target.
                boolean isSameGroup = conversationType == ConversationType.GROUP &&
                        chatTarget.getGroupId() == group_id && chatTarget.getGroupType() == groupType;
                if (!isSameGroup) {
                    return;
                }
                UsageLogDao.getInstance(mContext).asyncInsertLaunchChat(chatTarget);
                // Here the title is rebuilt from the stored chatTargetName, not from the name
                // passed in, and mTempTitle is synced to it.
                mTempTitle = chatTargetName;
                setGroupTitle(chatTargetName, "(" + String.valueOf(mGroupInfo.memberCount) + ")");
            }

            @Override
            public void onGroupInfoChanged(GroupInfo info, int mask) {
                boolean isSameGroup = conversationType == ConversationType.GROUP && info != null &&
                        chatTarget.getGroupId() == info.groupId && chatTarget.getGroupType() == info.type;
                if (!isSameGroup) {
                    return;
                }
                // Mask 0 touches the group-mask tags only when the mask really changed, while mask
                // 7 always reapplies them; both refresh the title and the cached member count.
                if (mask == 0) {
                    chatTargetName = info.groupName;
                    mTempTitle = chatTargetName;
                    setGroupTitle(info.groupName, "(" + String.valueOf(info.memberCount) + ")");
                    cacheGroupMemberCount(info.memberCount);
                    if (mGroupInfo.mask != info.mask) {
                        mGroupInfo.mask = info.mask;
                        chatTarget.setGroupMask(info.mask);
                        changeGroupTag(info.mask);
                    }
                } else if (mask == 7) {
                    chatTargetName = info.groupName;
                    mTempTitle = chatTargetName;
                    setGroupTitle(info.groupName, "(" + String.valueOf(info.memberCount) + ")");
                    cacheGroupMemberCount(info.memberCount);
                    mGroupInfo.mask = info.mask;
                    chatTarget.setGroupMask(info.mask);
                    changeGroupTag(info.mask);
                }
                // 直接获取群成员
                getMemberList();
            }

            @Override
            public void onGroupApplyReply(long groupId, User deal, User applicant, long time) {
                if (groupId != 0 && chatTarget != null && groupId == chatTarget.getGroupId()) {
                    getMemberList();
                }
            }

            @Override
            public void onPeopleInvited(Group group, User inviter, List<User> invitee) {
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()
                        || invitee == null || invitee.isEmpty()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void onPeopleBeKickGroup(Group group, User operator, List<User> userList) {
                // Being kicked shows the not-in-chat dialog whatever the conversation type. The
                // contains() check depends on how User defines equality.
                if (mGroupInfo.groupId == group.getGroup_id()) {
                    User curUser = WeaverIMClient.getInstance().getCurrentUserInfo();
                    if (userList != null && userList.contains(curUser)) {
                        showNotInChatDialog();
                    }
                }
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()
                        || userList == null || userList.isEmpty()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void onGroupDestroyed(long groupId, long time, User operator) {
                if (mGroupInfo != null && groupId == mGroupInfo.groupId) {
                    showNotInChatDialog();
                }
            }

            @Override
            public void onPeopleExitGroup(Group group, User exitUser) {
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void getDingMsgResult(GetDingMsgResult result) {
                try {
                    // The ding id comes from the message body parsed as JSON, and the message id
                    // from the first source entry; a refresh is broadcast only when both are
                    // present.
                    if (conversationType == ConversationType.GROUP && result != null && !TextUtils.isEmpty(result.getMsg())) {
                        Msg msg = GsonUtils.fromJson(result.getMsg(), Msg.class);
                        String dingId = "";
                        String msgId = "";
                        if (msg != null && msg.getTk() != null && !TextUtils.isEmpty(msg.getTk().getId())) {
                            dingId = msg.getTk().getId();
                        }
                        if (result.getSource() != null && result.getSource().size() > 0) {
                            // The cast assumes every source entry is a GetDingMsgResult.Source;
                            // anything else ends up in the catch below.
                            msgId = result.getSource().get(0).getMsgid();
                        }
                        if (!TextUtils.isEmpty(dingId) && !TextUtils.isEmpty(msgId)) {
                            sendRefreshConversation(getActivity(), msgId, dingId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps a group mask to its title tags. Only the combinations listed (24 = 8+16, 12 = 8+4, 20 =
     * 4+16, and 130 treated like 2) switch tags on. Any other value, including 0, clears all five
     * tags.
     */
    private void changeGroupTag(int mask) {
        if (mask == 24) {
            refreshTitleTag(TAG_ENTITY, true);
            refreshTitleTag(TAG_TOPIC, true);
        } else if (mask == 4) {
            refreshTitleTag(TAG_OUT, true);
        } else if (mask == 8) {
            refreshTitleTag(TAG_ENTITY, true);
        } else if (mask == 2 || mask == 130) {
            refreshTitleTag(TAG_DEPARTMENT, true);
        } else if (mask == 1) {
            refreshTitleTag(TAG_ALL, true);
        } else if (mask == 16) {
            refreshTitleTag(TAG_TOPIC, true);
        } else if (mask == 12) {
            refreshTitleTag(TAG_ENTITY, true);
            refreshTitleTag(TAG_OUT, true);
        } else if (mask == 20) {
            refreshTitleTag(TAG_OUT, true);
            refreshTitleTag(TAG_TOPIC, true);
        } else {
            // Clearing each tag one by one makes sure no tag from an earlier mask is left showing.
            refreshTitleTag(TAG_OUT, false);
            refreshTitleTag(TAG_ENTITY, false);
            refreshTitleTag(TAG_DEPARTMENT, false);
            refreshTitleTag(TAG_ALL, false);
            refreshTitleTag(TAG_TOPIC, false);
        }
    }

    private void sendRefreshConversation(final Activity activity, String msgId, String dingId) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DING_MSG_ID", msgId);
        intent.putExtra("EXTRA_DING_ID", dingId);
        intent.setAction("ACTION_REFRESH_DING_MSG");
        // The refresh goes out through WeaverIM's permission broadcast, so only receivers of
        // ACTION_REFRESH_DING_MSG allowed by it see the two ids.
        WeaverIM.sendPermissionBroadcast(activity, intent);
    }

    private void isExitedGroupDialog() {
        if (!isGroupMember) {
            showNotInChatDialog();
        }
    }

    /**
     * Returns the selected messages and result type to the caller, then closes; in activity mode
     * through the activity result, otherwise through the fragment result manager.
     */
    private void finishJsSelectMsgs(ArrayList<UIMessage> list, int selectMsgResultType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_MSG_RESULT_TYPE, selectMsgResultType);
        bundle.putParcelableArrayList(EXTRA_SELECTED_MSG, list);
        if (this.mIsActivityMode) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            if (getActivity() != null) {
                // With no attached activity the result is dropped but finish still runs.
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        } else {
            AppFragmentInterfaceManager.getInstance().setFragmentResult(this, bundle);
        }
        finish();
    }

    /**
     * Pages and titles are looked up by the same position, so both lists must stay the same
     * length; the count comes from the fragment list alone.
     */
    private static class WechatMainAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titleList;
        private ArrayList<Fragment> fragmentList;

        private WechatMainAdapter(FragmentManager fragmentManager, ArrayList<String> titleList, ArrayList<Fragment> fragmentList) {
            super(fragmentManager);
            // The lists are kept by reference, so changes made through the fragment's own lists
            // show up in the adapter.
            this.titleList = titleList;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }
    }

    @Override
    public boolean isShowBurnTimerView(UIMessage message, ConversationType type) {
        return false;
    }

    @Override
    public void onMessageBlocked(UIMessage message) {
    }

    @Override
    public void onMessageRevoke(UIMessage message) {
    }

    @Override
    public void onTextInputChanged(Editable editable) {
    }

    @Override
    public void onMessageSend(UIMessage message) {
    }

    @Override
    public void onMessageForward(UIMessage message, List<ChatTarget> list) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public interface SelectMsgCallback {
        void onSelectMsgCallback(List<UIMessage> messages, int resultType);
    }

    /** Reacts to group, chat and permission broadcasts for the current conversation. */
    private class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch matches one action string; an intent carrying none of these actions
            // falls through every branch and does nothing.
            if ("ACTION_FRESH_GROUP_SHARE".equals(intent.getAction())) {
                long shareGroupId = intent.getLongExtra("EXTRA_GROUP_ID", 0L);
                int shareType = intent.getIntExtra("EXTRA_GROUP_SHARE_TYEP", 0);
                // Only group conversations react, and only when the broadcast group id matches
                // this chat and the share type is 13; a missing group id reads as 0 and a missing
                // type as 0, so neither matches a real group.
                if (ConversationContainerFragment.this.conversationType == ConversationType.GROUP && ConversationContainerFragment.this.chatTarget.getGroupId() == shareGroupId && shareType == 13) {
                    // A missing status extra reads as -1, so only an explicit 1 shows the secret
                    // icon; any other value hides it.
                    if (intent.getIntExtra("EXTRA_GROUP_SHARE_STATUS", -1) == 1) {
                        ConversationContainerFragment.this.getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        ConversationContainerFragment.this.getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                    // Showing or hiding the secret icon changes the space left in the top bar, so
                    // the title width is recomputed after either case.
                    ConversationContainerFragment.this.refreshTitleMaxWidth();
                }
            } else if (IntentActions.ACTION_GROUP_INFO_CHANGED.equals(intent.getAction())) {
                ChatTarget chatTarget = intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                if (chatTarget != null && chatTarget.equals(ConversationContainerFragment.this.chatTarget)) {
                    // The received target replaces the stored one only when it equals the current
                    // chat, so later reads see the updated group mask.
                    ConversationContainerFragment.this.chatTarget = chatTarget;
                    ConversationContainerFragment.this.changeGroupTag(chatTarget.getSupportGroupMask());
                }
                // The member list is reloaded for every group-info broadcast, including ones for
                // other chats or with no target.
                ConversationContainerFragment.this.getMemberList();
            } else if (IntentActions.ACTION_EXIT_CHAT_GROUP.equals(intent.getAction())) {
                // Reading the parcelable and comparing ids is wrapped so a malformed extra or an
                // unset chat target is printed and ignored instead of crashing the receiver.
                try {
                    ChatTarget exitedTarget = intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                    if (exitedTarget != null && ConversationContainerFragment.this.chatTarget.getGroupId() == exitedTarget.getGroupId()) {
                        ConversationContainerFragment.this.refreshTitleTag(TAG_EXITED, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (IntentActions.ACTION_DISTURB_CHANGED.equals(intent.getAction())) {
                ChatTarget disturbTarget = intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                if (disturbTarget != null && disturbTarget.equals(ConversationContainerFragment.this.chatTarget)) {
                    boolean preventDisturb = intent.getBooleanExtra("EXTRA_PREVENT_DISTURB", false);
                    // When opened from the share confirmation dialog the disturb icon stays hidden
                    // whatever the broadcast says.
                    if (ConversationContainerFragment.this.isFromShareConfirmDialog()) {
                        ConversationContainerFragment.this.ivDisturb.setVisibility(View.GONE);
                    } else {
                        // A missing flag defaults to false and hides the icon.
                        ConversationContainerFragment.this.ivDisturb.setVisibility(preventDisturb ? View.VISIBLE : View.GONE);
                    }
                }
            } else if ("com.zalmevel.app.callkit.ACTION_LACK_OVERLAY_PERMISSION".equals(intent.getAction())) {
                ConversationContainerFragment.this.showLackOverLayPermission();
            } else if (IntentActions.ACTION_GROUP_NAME_CHANGE.equals(intent.getAction())) {
                String newGroupName = intent.getStringExtra("EXTRA_NEW_GROUP_NAME");
                long groupId = intent.getLongExtra("EXTRA_GROUP_ID", 0L);
                // The rename applies only with a non-empty name, a non-zero group id, and a group
                // id equal to the loaded group info.
                if (!TextUtils.isEmpty(newGroupName) && groupId != 0 && ConversationContainerFragment.this.mGroupInfo != null && ConversationContainerFragment.this.mGroupInfo.groupId == groupId) {
                    ConversationContainerFragment.this.mTempTitle = newGroupName;
                    // The member count is shown as a suffix, e.g. memberCount 12 gives "(12)".
                    ConversationContainerFragment.this.setGroupTitle(newGroupName, "(" + ConversationContainerFragment.this.mGroupInfo.memberCount + ")");
                    ConversationContainerFragment.this.cacheGroupMemberCount(ConversationContainerFragment.this.mGroupInfo.memberCount);
                    // The message list is cleared and reloaded 600 ms later, posted on the top bar
                    // view so it runs on the UI thread; the null check covers the fragment being
                    // gone by then.
                    ConversationContainerFragment.this.getTopBar().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ConversationContainerFragment.this.conversationFragment != null) {
                                ConversationContainerFragment.this.conversationFragment.clearMessageList();
                                ConversationContainerFragment.this.conversationFragment.getMessageList();
                            }
                        }
                    }, 600);
                }
            } else if (IntentActions.ACTION_REFRESH_GROUP_REMARK.equals(intent.getAction())) {
                ChatTarget remarkTarget = intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                // equals is called on the stored target, so a null target in the broadcast simply
                // fails the match.
                if (ConversationContainerFragment.this.chatTarget != null && ConversationContainerFragment.this.chatTarget.equals(remarkTarget) && ConversationContainerFragment.this.mGroupInfo != null) {
                    ConversationContainerFragment.this.groupRemark = intent.getStringExtra("EXTRA_GROUP_REMARK");
                    ConversationContainerFragment conversationContainerFragment = ConversationContainerFragment.this;
                    conversationContainerFragment.setGroupTitle(conversationContainerFragment.groupRemark, "(" + ConversationContainerFragment.this.mGroupInfo.memberCount + ")");
                }
            } else if (IntentActions.ACTION_REFRESH_GROUP_INFO.equals(intent.getAction())) {
                ConversationContainerFragment.this.refreshGroupInfo();
            } else if (IntentActions.ACTION_CHANGE_WORK_CONDITION.equals(intent.getAction()) && ConversationContainerFragment.this.conversationType != null && (ConversationContainerFragment.this.conversationType == ConversationType.PRIVATE || ConversationContainerFragment.this.conversationType == ConversationType.SECRET_PRIVATE)) {
                String cid = intent.getStringExtra("cid");
                String uid = intent.getStringExtra("uid");
                // Both cid and uid must be present and equal to the current target's before the
                // person view is refreshed.
                if (ConversationContainerFragment.this.chatTarget != null && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(uid) && cid.equals(ConversationContainerFragment.this.chatTarget.getCid()) && uid.equals(ConversationContainerFragment.this.chatTarget.getUid())) {
                    ConversationContainerFragment.this.handlePersonInfoView(new User(cid, uid));
                }
            }
        }
    }

    public void setOnClickReplyListener(OnClickReplyListener onClickReplyListener) {
        this.mOnClickReplyListener = onClickReplyListener;
    }

    /**
     * True only for a single chat whose uid is non-empty and listed in the excluded-user manager;
     * a null target gives false.
     */
    private boolean isDingExclude() {
        ChatTarget chatTarget = this.chatTarget;
        if (chatTarget == null || !chatTarget.isSingleChat() || TextUtils.isEmpty(this.chatTarget.getUid()) || !DingExcludedUserManager.getInstance().isDingExclude(this.chatTarget.getUid())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    private boolean isFromShareConfirmDialog() {
        // Compared with the constant first so a null fromWhere yields false.
        return "FROM_CONVERSATION_DIALOG_BY_SHARE".equals(this.fromWhere);
    }

    private void initRecognizerDialog() {
    }

    private void jumpWorkDynamicSearch() {
    }

    /**
     * Updates one title tag bit and then rebuilds the tag views in the top bar so they match
     * groupTagMask. The mask values are single bits, so adding and removing are OR and AND-NOT.
     * For example, starting from 0, adding TAG_OUT (4) gives 4, adding TAG_TOPIC (16) gives 20,
     * and removing 4 leaves 16.
     */
    private void refreshTitleTag(int mask, boolean add) {
        // When group marks are supported, the entity tag is not tracked here, so the mask is left
        // unchanged for it.
        if (isSupportGroupMark && mask == TAG_ENTITY) {
            return;
        }
        // The external tag is only recorded when the show-out setting allows it. Otherwise the
        // call returns before the mask changes.
        if (mask == TAG_OUT && !GroupTagUtils.isShowOutOrCrossTag(false,
                ChatInfoUtils.getShowOut())) {
            return;
        }
        if (add) {
            groupTagMask |= mask;
        } else {
            groupTagMask &= ~mask;
        }
        CustomGroupType customGroupType = null;
        // mGroupInfo is initialised to an empty GroupInfo, so the lookup normally runs. When no
        // custom type matches, the first colour slot stays at its default value.
        if (mGroupInfo != null) {
            customGroupType = CustomGroupTypeManager.getInstance()
                    .getCustomGroupType(mGroupInfo.gt_id);
        }
        // The tagMask, tagText and tagColor arrays are parallel, and index i describes the same
        // tag in all three. Reordering one array without the others mismatches the text and
        // colours.
        final int[] tagMask = {TAG_CUSTOM_GROUP_TYPE, TAG_ENTITY, TAG_OUT, TAG_EXITED,
                TAG_DEPARTMENT, TAG_ALL, TAG_TOPIC};
        final String[] tagText = {CustomGroupType.getShow(customGroupType, mGroupInfo),
                IMUtils.getEntityTypeNameForShow(mGroupInfo.ext),
                LanguageUtil.getTextFromId(getActivity(), "52997", "外部"),
                LanguageUtil.getTextFromId(getActivity(), "52998", "已退出"),
                LanguageUtil.getTextFromId(getActivity(), "69393", "部门"),
                LanguageUtil.getTextFromId(getActivity(), "69392", "全员"),
                LanguageUtil.getTextFromId(getActivity(), "57260", "话题")};
        // These six ids fill indexes 1 to 6. Index 0 is reserved for the custom group type, whose
        // colour comes from the type itself.
        final int[] tagDefaultColorId = {R.color.group_tag_entity, R.color.group_tag_outer,
                R.color.group_tag_exited, R.color.group_tag_entity, R.color.group_tag_entity,
                R.color.group_tag_entity};

        int[] tagColor = new int[tagMask.length];
        if (ThemeUtils.isLightTheme()) {
            if (customGroupType != null) {
                try {
                    String color = customGroupType.getColor();
                    // Color.parseColor throws on a null or malformed value. The catch falls back
                    // to the entity colour, so the custom tag still gets a colour.
                    tagColor[0] = Color.parseColor(color);
                } catch (Exception ignored) {
                    tagColor[0] = ContextCompat.getColor(mContext, R.color.group_tag_entity);
                }
            }

            // 第一个位置留给自定义群类型的颜色
            for (int i = 0; i < tagDefaultColorId.length; i++) {
                tagColor[i + 1] = ContextCompat.getColor(mContext, tagDefaultColorId[i]);
            }
        } else {
            // In the dark theme every tag is drawn white, whatever its kind.
            for (int i = 0; i < tagColor.length; i++) {
                tagColor[i] = Color.WHITE;
            }
        }
        for (int i = 0, len = tagMask.length; i < len; i++) {
            final int position = tagMask[i];
            // An existing view for a tag is found by its Integer tag, which is set to the mask bit
            // when the view is inflated. A view is therefore reused instead of added a second
            // time.
            View child = null;
            if (tagLayout != null) {
                for (int index = 0, length = tagLayout.getChildCount(); index < length; index++) {
                    View current = tagLayout.getChildAt(index);
                    if (Integer.valueOf(position).equals(current.getTag())) {
                        child = current;
                        break;
                    }
                }
            }

            if ((groupTagMask & position) != 0) {
                if (position == TAG_CUSTOM_GROUP_TYPE) {
                    // A custom group type tag is only shown when group marks are supported and the
                    // type has display text. Otherwise it is skipped even though its bit is set.
                    if (!isSupportGroupMark || TextUtils.isEmpty(tagText[i])) {
                        continue;
                    }
                }
                if (child == null) {
                    try {
                        View tagView = LayoutInflater
                                .from(requireActivity()).inflate(
                                        R.layout.view_toolbar_title_tag,
                                        null);
                        tagView.setTag(position);

                        RoundTextView textView = (RoundTextView) tagView
                                .findViewById(R.id.tv_title_tag);
                        ImageView iv_topic_status = (ImageView) tagView
                                .findViewById(R.id.iv_topic_status);
                        // This branch checks the incoming mask, not the tag being drawn. When the
                        // topic status is ended, the conversation input is disabled.
                        if (mask == TAG_TOPIC || mask == TAG_TOPIC_ENTITY) {
                            if (mGroupInfo != null && mGroupInfo.ext != null) {
                                iv_topic_status.setVisibility(View.VISIBLE);
                                if (TOPIC_STATUS_ENDED == mGroupInfo.ext.status) {
                                    iv_topic_status.setImageDrawable(ThemeUtils.getTopicStatusDrawable(
                                            getActivity(), true));
                                    conversationFragment.setDisableView(true, false);
                                } else {
                                    iv_topic_status.setImageDrawable(ThemeUtils.getTopicStatusDrawable(
                                            getActivity(), false));
                                    // The input is enabled only if it is not already disabled, and
                                    // either speaking is allowed in the group or the current user
                                    // is host or admin. In every other case it is disabled.
                                    if (!conversationFragment.isShowDisableView() && (!mGroupInfo.groupDisableWords || GroupMemberRoleHelper
                                            .isGroupHostOrAdmin(mGroupInfo.roleType))) {
                                        conversationFragment.setAbleView();
                                    } else {
                                        conversationFragment.setDisableView(false, false);
                                    }
                                }
                            } else {
                                iv_topic_status.setVisibility(View.GONE);
                            }
                        } else {
                            iv_topic_status.setVisibility(View.GONE);
                        }
                        if (isSupportGroupMark) {
                            if (position == TAG_CUSTOM_GROUP_TYPE) {
                                textView.setMaxWidth(getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.group_mark_max_width));
                                textView.setSingleLine();
                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                // The custom type tag opens the entity detail page for entity-type
                                // group chats. For other groups with a gt_id it opens the group
                                // mark detail page. With neither, the click does nothing.
                                textView.setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if (mGroupInfo != null
                                                        && (mGroupInfo
                                                        .isEntityGroup()
                                                        || mGroupInfo
                                                        .isOutAndEntity()
                                                        || mGroupInfo
                                                        .isEntityAndTopic())
                                                        && conversationType
                                                        == ConversationType.GROUP) {
                                                    IMUtils.openEntityDetailPage(
                                                            getActivity(), mGroupInfo);
                                                } else if (mGroupInfo != null && !TextUtils
                                                        .isEmpty(mGroupInfo.gt_id)) {
                                                    AppLandModeManager.getInstance()
                                                            .startGroupMarkDetail(
                                                                    mActivity,
                                                                    mGroupInfo.groupId,
                                                                    mGroupInfo.gt_id,
                                                                    mGroupInfo.ext);
                                                }
                                            }
                                        });
                            } else {
                                textView.setOnClickListener(null);
                            }
                        } else {
                            if (mGroupInfo != null && (mGroupInfo.isEntityGroup() || mGroupInfo
                                    .isOutAndEntity()
                                    || mGroupInfo.isEntityAndTopic())
                                    && conversationType == ConversationType.GROUP) {
                                textView.setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                IMUtils.openEntityDetailPage(getActivity(),
                                                        mGroupInfo);
                                            }
                                        });
                            } else {
                                textView.setOnClickListener(null);
                            }
                        }
                        textView.setTextColor(tagColor[i]);
                        textView.getDelegate().setStrokeColor(tagColor[i]);
                        textView.setText(tagText[i]);
                        // The custom type tag always goes first. Other tags are placed before the
                        // first child whose tag value is greater than the current groupTagMask.
                        // With no such child the index stays -1, and addView appends the tag at
                        // the end.
                        int index = -1;
                        if (position != TAG_CUSTOM_GROUP_TYPE) {
                            for (int j = 0; j < tagLayout.getChildCount(); j++) {
                                View current = tagLayout.getChildAt(j);
                                if (current.getTag() instanceof Integer
                                        && ((Integer) current.getTag()) > groupTagMask) {
                                    index = j;
                                    break;
                                }
                            }
                        } else {
                            index = 0;
                        }
                        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        tagLayout.addView(tagView, index, lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A tag that already exists only refreshes the topic status icon and input
                    // state, or the custom type text and colour. Its click listener is kept as it
                    // was.
                    if (position == TAG_TOPIC || position == TAG_TOPIC_ENTITY) {
                        if (mGroupInfo != null && mGroupInfo.ext != null) {
                            ImageView iv_topic_status = (ImageView) child
                                    .findViewById(R.id.iv_topic_status);
                            if (TOPIC_STATUS_ENDED == mGroupInfo.ext.status) {
                                iv_topic_status.setImageDrawable(
                                        ThemeUtils.getTopicStatusDrawable(getActivity(), true));
                                conversationFragment.setDisableView(true, false);
                            } else {
                                iv_topic_status.setImageDrawable(
                                        ThemeUtils.getTopicStatusDrawable(getActivity(), false));
                                if (!conversationFragment.isShowDisableView() &&
                                        (!mGroupInfo.groupDisableWords || GroupMemberRoleHelper
                                                .isGroupHostOrAdmin(mGroupInfo.roleType))) {
                                    conversationFragment.setAbleView();
                                } else {
                                    conversationFragment.setDisableView(false, false);
                                }
                            }
                        }
                    } else if (position == TAG_CUSTOM_GROUP_TYPE
                            && isSupportGroupMark) {
                        RoundTextView textView = (RoundTextView) child
                                .findViewById(R.id.tv_title_tag);
                        textView.setTextColor(tagColor[i]);
                        textView.getDelegate().setStrokeColor(tagColor[i]);
                        textView.setText(tagText[i]);
                    }
                }
            } else {
                // When the bit is cleared, the existing view is removed, so the layout mirrors
                // groupTagMask.
                if (child != null) {
                    tagLayout.removeView(child);
                }
            }

            // The title width is recalculated after every tag change, because the tags share the
            // top bar row with the title.
            refreshTitleMaxWidth();
        }
    }

    private void showOuterGroupLabel() {
        // Reads the conversation to decide the do-not-disturb icon. The icon is hidden in the
        // share confirm dialog, and it is visible only while disturb is false. The subscription is
        // bound to the lifecycle, so the callback does not run after the fragment is gone. Errors
        // are only printed.
        WeaverIMClient.getInstance().getConversationItem(chatTarget)
                .compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle())
                .subscribe(conversationItem -> {
                    if (isFromShareConfirmDialog()) {
                        ivDisturb.setVisibility(View.GONE);
                    } else {
                        ivDisturb.setVisibility(
                                conversationItem.disturb ? View.GONE : View.VISIBLE);
                    }
                    refreshTitleMaxWidth();
                }, e -> {
                    e.printStackTrace();
                });

    }

    /**
     * Precondition: initFragment must already have run, because conversationFragment is used here
     * without a null check.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        tagLayout = getTopBar().findViewById(R.id.tagLayout);
        if (isFromShareConfirmDialog()) {
            tagLayout.setVisibility(View.GONE);
        }
        ivClient = getTopBar().findViewById(R.id.ivClient);
        ivDisturb = getTopBar().findViewById(R.id.ivDisturb);
        ivSecret = getTopBar().findViewById(R.id.ivSecret);
        ivVideoMeeting = getTopBar().findViewById(R.id.ivVideoMeeting);
        vpMain = view.findViewById(R.id.vpMain);
        vpMain.addOnPageChangeListener(this);
        attendStateLayout = getTopBar().findViewById(R.id.et_attend_state);
        ivAttendState = getTopBar().findViewById(R.id.et_iv_attend_state);
        tvAttendState = getTopBar().findViewById(R.id.et_tv_attend_state);

        if (ThemeUtils.isLightTheme()) {
            ivDisturb.setColorFilter(Color.parseColor(getTopBar().getTitleColor()));
        } else {
            ivAttendState
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            tvAttendState.setTextColor(Color.WHITE);
        }

        if (!TextUtils.isEmpty(mTempTitle)) {
            getTopBar().setTitle(mTempTitle);
        }

        // The adapter holds the same list instances, so later changes to fragmentList are seen by
        // it. The page count follows fragmentList only.
        WechatMainAdapter wechatMainAdapter = new WechatMainAdapter(getChildFragmentManager(),
                titleList,
                fragmentList);
        vpMain.setAdapter(wechatMainAdapter);

        conversationFragment.registerMessageMenuListener(this);

        getTopBar().setTitleClick(new onDoubleTapListener() {
            @Override
            public void onDoubleTapClick(View v) {
                try {
                    // When the title shows a member count, everything from the last "(" onward is
                    // dropped before copying. A "(" at position 0 is kept, so the copied text is
                    // never emptied this way.
                    CharSequence content = getTopBar().getTopBarHelper().getTitleView().getText();
                    if (getTopBar().isHasMemberCount()) {
                        int pos = content.toString().lastIndexOf("(");
                        if (pos > 0) {
                            content = content.subSequence(0, pos);
                        }
                    }
                    copy2ClipboardAndToast(content);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onSingleTopClick(View v) {
                super.onSingleTopClick(v);
                // A single tap on the title opens entity details only when group marks are off.
                // With group marks on, the custom type tag handles this instead.
                if (!isSupportGroupMark && conversationType == ConversationType.GROUP
                        && mGroupInfo != null &&
                        mGroupInfo.isEntityGroup()) {
                    IMUtils.openEntityDetailPage(getActivity(), mGroupInfo);
                }
            }
        });
        getTopBar().setSubTitleClick(new onDoubleTapListener() {
            @Override
            public void onDoubleTapClick(View v) {
                try {
                    CharSequence content = getTopBar().getTopBarHelper().getSubTitleView()
                            .getText();
                    copy2ClipboardAndToast(content);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void copy2ClipboardAndToast(CharSequence content) {
        // Empty or null text is not copied. The toast appears only when the clipboard write
        // reports success.
        if (!TextUtils.isEmpty(content)) {
            boolean isSuccess = false;
            isSuccess = SystemUtils.copyToClipboard(requireActivity(), content.toString());
            if (isSuccess) {
                AppToast.toastShort(LanguageUtil.getTextFromId("260027", "已复制"));
            }
        }
    }

    /**
     * Creates the chat page and its titles. The second title is added only for a private chat with
     * the logged-in user's own cid. fragmentList is cleared first, while titleList is appended to.
     */
    private void initFragment() {

        conversationFragment = new ConversationFragment();
        conversationFragment.setInterfaceWithContainer(
                () -> getTopBar().getTopBarHelper().setVideoMeetingViewGone());
        if (mUri != null) {
            conversationFragment.setUri(mUri);
        }
        conversationFragment.registerConversationListener(this);
        fragmentList.clear();
        fragmentList.add(conversationFragment);
        titleList.add(LanguageUtil.getTextFromId("56816", "聊天消息"));
        if (chatTarget.isRealPrivate() && TextUtils
                .equals(LoginClient.getLoginCid(), chatTarget.getCid())) {
            titleList.add(LanguageUtil.getTextFromId("56817", "工作动态"));
        }
    }


    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.ACTION_GROUP_INFO_CHANGED);
        filter.addAction(IntentActions.ACTION_EXIT_CHAT_GROUP);
        filter.addAction(IntentActions.ACTION_DISTURB_CHANGED);
        filter.addAction("com.zalmevel.app.callkit.ACTION_LACK_OVERLAY_PERMISSION");
        filter.addAction(IntentActions.ACTION_GROUP_NAME_CHANGE);
        filter.addAction("ACTION_FRESH_GROUP_SHARE");
        filter.addAction(IntentActions.ACTION_REFRESH_GROUP_REMARK);
        filter.addAction(IntentActions.ACTION_REFRESH_GROUP_INFO);
        filter.addAction(IntentActions.ACTION_CHANGE_WORK_CONDITION);
        // The isRegistered flag keeps the broadcast receiver from being registered twice.
        // Registration is skipped when the fragment has no activity.
        if (getActivity() != null && !isRegistered) {
            isRegistered = true;
            mReceiver = new InnerBroadcastReceiver();
            WeaverIM.registerPermissionBroadcast(getActivity(), mReceiver, filter);
        }
        // EventBus throws if the same subscriber is registered twice, so the registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 是否可以长按复制内容
     *
     * @return boolean
     */
    private boolean isCopyPermission() {
        // Helper conversations always allow long-press copy, whatever the chat settings say.
        if (conversationType == ConversationType.HELPER) {
            return true;
        }
        return ChatInfoUtils.isChatInfoCopyMsg();
    }

    private boolean isEndTopicStatus() {
        // True only for a topic group whose ext status equals the ended value. A missing ext
        // counts as not ended.
        return mGroupInfo != null && mGroupInfo.isTopicGroup() && mGroupInfo.ext != null
                && TOPIC_STATUS_ENDED == mGroupInfo.ext.status;
    }

    /**
     * true 多人消息仅由管理员编辑
     *
     * @return boolean
     */
    private boolean isGroupViewsOnlyReadStyle() {
        // Read-only styling applies only when the E9 operation switch is on, the chat is a group
        // chat, and the group setting is read-only.
        if (!ChatInfoUtils.isChatInfoE9OperationOpen()) {
            return false;
        }
        if (chatTarget == null || chatTarget.getConversationType() != ConversationType.GROUP) {
            return false;
        }
        return mGroupInfo != null && mGroupInfo.isGroupSettingOnlyRead;
    }

    /**
     * 是否有e9特有的假面板
     * false有  true 没有
     *
     * @param data 消息
     * @return boolean
     */
    private boolean isE9HasOperation(UIMessage data) {
        //true代表没有操作气泡 false代表有操作气泡
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // The result is inverted: true means there is no operation bubble. It is true when the
        // service is missing, the switch is off, the message is null, or em is not "1".
        return service == null || !service.isChatInfoE9OperationOpen() || data == null
                || !"1".equals(data.message.getEm());
    }

    /**
     * 是否好友申请阶段
     *
     * @return boolean
     */
    private boolean isFriendApply() {
        // Returns false before conversationFragment has been created.
        return conversationFragment != null && conversationFragment.isFriendApply();
    }

    public void invalidateOptionsMenu() {
        int position = vpMain.getCurrentItem();
        if (position == 0) {
            if (conversationType != ConversationType.PRIVATE &&
                    conversationType != ConversationType.SECRET_PRIVATE &&
                    conversationType != ConversationType.GROUP &&
                    conversationType != ConversationType.HELPER) {
                return;
            }

            RightMenu rightMenu = new RightMenu();
            if (isFromShareConfirmDialog()) {
                if (conversationType == ConversationType.GROUP) {
                    rightMenu.setRightViewVisible(true);
                    rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                } else {
                    rightMenu.setRightViewVisible(false);
                }
                getTopBar().setRightMenu(rightMenu);
            } else {
                if (isJsSelectMsg) {
                    rightMenu.setRightViewVisible(false);
                } else {
                    rightMenu.setRightViewVisible(true);
                }
                int id = 0;
                if (conversationType == ConversationType.PRIVATE) {
                    if (ChatInfoUtils.isOpenSecrestChat() && !chatTarget.isEteamsFileAssistant() && !chatTarget.isRobot() && !chatTarget.isMultiMsgAsst()) {
                        id = ThemeUtils.getSecretChatIcon();
                        if (!isFromConversationDialog) {
                            rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                        }
                    } else if (chatTarget.isMultiMsgAsst() && ChatInfoUtils.isMultiMsgAsstOpen() && ChatInfoUtils.isChatInfoOpen()) {
                        id = ThemeUtils.getMultiMsgAsstDraftIcon();
                        if (!isFromConversationDialog) {
                            rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                        }
                    } else if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }

                } else if (conversationType == ConversationType.HELPER ||
                        conversationType == ConversationType.SECRET_PRIVATE) {
                    if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }
                } else {
                    if (!isFromConversationDialog) {
                        id = ThemeUtils.getMoreIcon();
                    }
                }

                if (id != 0) {
                    rightMenu.setRight1ImageResId(id);
                }
                boolean showRightMenu2;
                if (conversationType == ConversationType.HELPER || chatTarget.isEteamsFileAssistant()) {
                    showRightMenu2 = true;
                } else if (!ChatInfoUtils.isChatInfoOpen() || (conversationType == ConversationType.GROUP && !ChatInfoUtils.isGroupInfoEnable())) {
                    showRightMenu2 = false;
                } else {
                    showRightMenu2 = true;
                }
                if (showRightMenu2) {
                    getTopBar().setRightMenu(rightMenu);
                }
            }
            getTopBar().setDefaultBack(false);
            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View view, TopBar.Type type) {
                    if (type == TopBar.Type.LEFT_TYPE) {
                        onBackClick();
                    } else if (type == TopBar.Type.RIGHT_TYPE_1) {
                        if (conversationType == ConversationType.PRIVATE
                                && ChatInfoUtils.isOpenSecrestChat() && !chatTarget.isEteamsFileAssistant() && !chatTarget.isRobot() && !chatTarget.isMultiMsgAsst()) {
                            SecretChatAuthManager.getInstance().authOpenSecretChat(ConversationContainerFragment.this.getActivity(), chatTarget);
                        } else if (chatTarget.isMultiMsgAsst()) {
                            OfflineAppHelper.openWebView(mActivity, NewAPIConst.multiMsgDraftListUrl);
                        } else {
                            jumpChatInfo();
                        }
                    } else if (type == TopBar.Type.RIGHT_TYPE_2) {
                        if (conversationType == ConversationType.PRIVATE) { // 单聊
                            jumpChatInfo();
                        } else if (conversationType == ConversationType.GROUP && isFromShareConfirmDialog()) {//群聊选用户转发确认框
                            try {
                                RouterParamData paramData = new RouterParamData();
                                paramData.router = "/selectUser";
                                paramData.pageType = "selectUserRepostConfirm";
                                JSONObject paramJsonObject = new JSONObject();
                                if (chatTarget != null) {
                                    paramJsonObject.put("groupId", String.valueOf(chatTarget.getGroupId()));
                                    ImJsapiInteractionManager.getInstance().setChatTargetString(String.valueOf(chatTarget.getGroupId()), GsonUtil.toJson(chatTarget));
                                }
                                paramData.data = paramJsonObject.toString();
                                ImJsapiInteractionManager.getInstance().setParamMap("/selectUser", paramData);
                                AppLandModeManager.getInstance().startImLocalH5(mActivity, "file:///android_asset/react/index.html#/selectUser", "", null);

                            } catch (Exception e) {
                            }
                        }

                    } else if (type == TopBar.Type.LEFT_TYPE_BACK_CLOSE) {
                        if (getParentFragment() instanceof ConversationDialogFragment) {
                            ConversationDialogFragment fragment = (ConversationDialogFragment) getParentFragment();
                            if (conversationFragment != null) {
                                // 这里要做一次拦截
                                if (!conversationFragment.onBackClick()) {
                                    if (conversationFragment.messageSelectMode) {
                                        conversationFragment.exitSelectMode();
                                    } else {
                                        fragment.dismissAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    } else if (type == TopBar.Type.RIGHT_MESSAGE_REMARK_UNREAD) {//标为未读
                        if (getParentFragment() instanceof ConversationDialogFragment) {
                            ConversationDialogFragment fragment = (ConversationDialogFragment) getParentFragment();
                            if (chatTarget != null) {
                                WeaverIMClient.getInstance().setConversationReadStatus(chatTarget, false)
                                        .compose(RxThreadUtils.completableToMain())
                                        .as(RxLifecycleUtils.autoBindLifecycle(ConversationContainerFragment.this))
                                        .subscribe(() -> {
                                            WeaverIM.sendPermissionBroadcast(requireActivity(), new Intent("ACTION_REFRESH_MARK_UNREAD"));
                                            fragment.dismissAllowingStateLoss();
                                        });
                            }
                        }
                    } else if (type == TopBar.Type.RIGHT_TYPE_VIDEOMEETING) {//视频会议
                        // 正在通话中，不触发会议
                        if (CallService.isServiceRunning(getActivity())) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("160038", "正在通话"));
                        } else {
                            com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());
                            if (chatTarget != null && (
                                    chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                                showCallDialog();
                            } else {
                                startPreCall(chatTarget, 2);
                            }
                        }
                    }
                }
            });
        } else {
            RightMenu rightMenu = new RightMenu();

            if (isFromShareConfirmDialog()) {
                if (conversationType == ConversationType.GROUP) {
                    rightMenu.setRightViewVisible(true);
                    rightMenu.setRight2ImageResId(ThemeUtils.getMoreIcon());
                } else {
                    rightMenu.setRightViewVisible(false);
                }
                getTopBar().setRightMenu(rightMenu);
            } else {
                if (isJsSelectMsg) {
                    rightMenu.setRightViewVisible(false);
                } else {
                    rightMenu.setRightViewVisible(true);
                }
                rightMenu.setRight1ImageResId(ThemeUtils.getSearchIcon());
                getTopBar().setRightMenu(rightMenu);
            }


            getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View view, TopBar.Type type) {
                    if (type == TopBar.Type.RIGHT_TYPE_VIDEOMEETING) {//视频会议
                        // 正在通话中，不触发会议
                        if (CallService.isServiceRunning(getActivity())) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("160038", "正在通话"));
                        } else {
                            startPreCall(chatTarget, 2);
                        }
                    } else {
                        jumpWorkDynamicSearch();
                    }
                }
            });
        }

        if (!isFromShareConfirmDialog()) {
            if (conversationType != ConversationType.SECRET_PRIVATE) {
                if (conversationType == ConversationType.GROUP) {
                    if (mGroupInfo != null && mGroupInfo.groupOpenAuthentication) {
                        getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                } else {
                    getTopBar().getTopBarHelper().setChatSecretViewGone();
                }
            } else {
                getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
            }

            if (conversationType == ConversationType.SECRET_PRIVATE || conversationType == ConversationType.GROUP || conversationType == ConversationType.PRIVATE) {
                if (chatTarget != null && (chatTarget.isEteamsFileAssistant() || chatTarget.isRobot() || chatTarget.isMultiMsgAsst())) {
                    getTopBar().getTopBarHelper().setVideoMeetingViewGone();
                } else {
                    if (ChatInfoUtils.isVideoMeetingOpen()) {
                        //开启了视频会议，则带上视频会议的icon
                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                    }

                    if (ChatInfoUtils.isMakeCallOpen()) {
                        judgeIconShowByUser();
                    }
                }

            }
        }
        refreshTitleMaxWidth();
    }

    private void judgeIconShowByUser() {
        if (chatTarget == null) {
            return;
        }
        if (conversationType == ConversationType.PRIVATE || conversationType == ConversationType.SECRET_PRIVATE) {
            UserInfo userInfo = AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid());
            if (userInfo == null) {
                UserInfoRenderTask.getInstance().renderUserInfo(new User(chatTarget.getCid(), chatTarget.getUid()))
                        .observeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .as(autoBindLifecycle())
                        .subscribe(new Consumer<UserInfo>() {
                            @Override
                            public void accept(UserInfo userInfo) throws Exception {
                                if (userInfo != null && StringUtil.isNotEmpty(userInfo.getMobile())) {
                                    mobile = userInfo.getMobile();
                                    try {
                                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            } else {
                if (StringUtil.isNotEmpty(userInfo.getMobile())) {
                    mobile = userInfo.getMobile();
                    try {
                        getTopBar().getTopBarHelper().setChatVideoMeetingViewDrawable(ThemeUtils.getVideoMeetingIcon());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void showCallDialog() {

        ArrayList<String> dialogData = new ArrayList<>();
        if (!TextUtils.isEmpty(mobile) && ChatInfoUtils.isMakeCallOpen()) {
            AppLog.e("sw101", "showCallDialog");
            dialogData.add(LanguageUtil.getTextFromId("52059", "拨打电话"));
        }
        if (ChatInfoUtils.isVideoMeetingOpen()) {
            dialogData.add(LanguageUtil.getTextFromId("152862", "音视频通话"));
        }

        if (dialogData.size() == 0) return;

        EMobileDialog dialog = new EMobileDialog(mActivity, 8);
        if ("1".equals(Config.and_screenshot)) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        dialog.setListData(dialogData)
                .setListItemSize(16.0F)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String value) {
                        if (!TextUtils.isEmpty(mobile) && ChatInfoUtils.isMakeCallOpen()) {
                            if (position == 0) {
                                startCallPhone(mobile);
                            } else {
                                startPreCall(chatTarget, 2);
                            }
                        } else {
                            startPreCall(chatTarget, 2);
                        }
                    }
                })
                .show();
    }

    private void startPreCall(final ChatTarget chatTarget, final int callType) {
        if (chatTarget.getConversationType() != ConversationType.PRIVATE && chatTarget.getConversationType() != ConversationType.SECRET_PRIVATE) {
            getCallMember(callType, new Provider<List<User>>() {
                @Override
                public void onReturn(final List<User> array) {
                    if (array != null && array.size() > 0) {
                        ChatLimitManager.getInstance().checkChatLimit(mActivity, false, 5, array, new Callback<ArrayList<User>>() {
                            @Override
                            public void onCallback(ArrayList<User> users) {
                                if (ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(users, false)) {
                                    return;
                                }
                                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                    if ("1".equals(Config.isMeetingVideo)) {// 调用会议的SDK
                                        PreCallActivity.startCallOutByMeetingSdk(4, users, mActivity);
                                    } else {
                                        PreCallActivity.newInstance(mActivity, users, chatTarget);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            SelectUserDataManager.getInstance().clearExtraDataByVideoCall();
            ArrayList<User> list = new ArrayList<>();
            list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
            list.add(new User(chatTarget.getCid(), chatTarget.getUid()));

            if (list.size() > 0) {
                ChatLimitManager.getInstance().checkChatLimit(mActivity, true, 5, list, new Callback<ArrayList<User>>() {
                    @Override
                    public void onCallback(ArrayList<User> users) {
                        if (ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(users, true)) {
                            return;
                        }
                        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            PreCallActivity.newInstance(mActivity, users, chatTarget);
                        }
                    }
                });
            }
        }
    }

    public void startCallPhone(String mobile) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (StringUtil.isNotEmpty(mobile)) {
                new EMobilePermission().setContext(mActivity)
                        .setRemindMsg(LanguageUtil.getTextFromId("205509", "需要您授权拨打电话权限才能进行拨号"))
                        .setPermission(Manifest.permission.CALL_PHONE)
                        .setCallBack(new PermissionCallBack() {
                            @Override
                            public void onAllGrant() {
                                try {
                                    callPhone(mobile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAtLeastOneDeny(String... deniedPermissions) {
                                AppToast.toastShort(LanguageUtil.getTextFromId("205510", "请开启拨打电话权限"));
                            }
                        }).request();
            } else {
                AppToast.toastShort(LanguageUtil.getTextFromId("182645", "对方暂未设置号码"));
            }
        }
    }

    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    public void createDing(String pageUrl) {
        // An empty URL, or no current activity, opens nothing.
        if (!TextUtils.isEmpty(pageUrl)) {
            Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            AppLandModeManager.getInstance().startWebViewContainerFragment(currentActivity, pageUrl,
                    null, false);

        }
    }

    private void renderAnonymous() {
        if (anonymousMenuItem != null) {
            anonymousMenuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
        }
        conversationFragment.notifyChatMenuChanged(anonymousMenuItem);
        conversationFragment.refreshAnonymousDisplay();

        if (TextUtils.isEmpty(groupRemark)) {
            getTopBar().getTopBarHelper().setSubTitleLayoutVisible(View.GONE);
        } else {
            if (mGroupInfo != null)
                setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
        }
    }

    private boolean disableAnonymous() {
        // Anonymous mode is disabled only while it is enabled. The return value tells the caller
        // whether anything changed.
        boolean canDisable = WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId());
        if (canDisable) {
            WeaverIMClient.getInstance().disableAnonymous(chatTarget.getGroupId());
            renderAnonymous();
        }
        return canDisable;
    }

    public void setChatUserStatus(int status, int dev) {
        if (ivClient != null) {
            if (ChatInfoUtils.isChatInfoOnlineStateOpen()) {
                Resources resources;
                // getResources throws when the fragment is not attached. The application resources
                // are used as a fallback in that case.
                try {
                    resources = getResources();
                } catch (Exception e) {
                    e.printStackTrace();
                    resources = AppApplication.getInstance().getResources();
                }
                // In the share confirm dialog the status icon stays hidden, but its drawable is
                // still updated.
                if (isFromShareConfirmDialog()) {
                    ivClient.setVisibility(View.GONE);
                } else {
                    ivClient.setVisibility(View.VISIBLE);
                }
                ivClient.setImageDrawable(ResourcesCompat.getDrawable(resources, OnlineStatusOrderHelper.getOnlineInfoIcon(status, dev, ThemeUtils.isLightTheme()), null));
            } else {
                ivClient.setVisibility(View.GONE);
            }
        }
    }

    public void setupViews() {
        // Online status is no longer shown here; only the target checks remain
        if ((conversationType == ConversationType.PRIVATE || conversationType == ConversationType.SECRET_PRIVATE)
                && !"10000".equals(chatTarget.getUid())) {
            "10004".equals(chatTarget.getUid());
        }
    }

    /**
     * EventBus delivers this on the main thread, so the UI refresh inside it is allowed there. Any
     * non-null event triggers the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disableAnonymous(RefreshAnonymous refreshAnonymous) {
        if (refreshAnonymous != null) {
            disableAnonymous();
        }
    }

    private void showChildMenu(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter adapter, View view, int position) {
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<ChatOperationMenu> list = new ArrayList<>();
        final ArrayList<ChatOperationMenu> shownMenus = new ArrayList<>();
        list.addAll(chatOperationMenu.getChildren());
        sortChatOperationMenus(list);
        for (int i = 0; i < list.size(); i++) {
            ChatOperationMenu child = list.get(i);
            if (!isNeedRemoveChatOperationMenu(child)) {
                items.add(child.getName());
                shownMenus.add(child);
            }
        }
        new EMobileDialog(getContext(), 8)
                .setListData(items)
                .setListItemSize(16)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int index, String item) {
                        // The dialog lists only the children that survived filtering. shownMenus
                        // and items are filled in the same loop, so an index from the dialog
                        // points at the same menu in both. Looking the index up in list instead
                        // would pick the wrong menu once any child is skipped.
                        ChatOperationMenu chatOperationMenu = shownMenus.get(index);
                        if (chatOperationMenu != null) {
                            // The dialog index, not the parent's position, is passed on as the
                            // position.
                            handleChatOperationMenuClick(chatOperationMenu, adapter, view, index);
                        }
                    }
                })
                .show();
    }

    /**
     * This value is what singleDetail lists are matched against. The checks run in a fixed order,
     * so a target that is both a helper and a robot gets the helper value.
     */
    private String getSingleValue() {
        if (chatTarget != null) {
            if (chatTarget.isEteamsHelper()) {
                return "10000";
            } else if (chatTarget.isEteamsFileAssistant()) {
                return "10005";
            } else if (chatTarget.isLoginUser()) {
                return "3";
            } else if (chatTarget.isRobot()) {
                return "4";
            } else if (!chatTarget.getCid().equals(LoginClient.getLoginCid())) {
                return "2";
            }  else {
                return "1";
            }
        }
        // Without a chat target the result is empty, and the singleDetail membership check is then
        // skipped.
        return "";
    }

    private boolean isNeedRemoveChatOperationMenu(ChatOperationMenu chatOperationMenu) {
        // When the built-in default data is in use, nothing is filtered and every menu is kept.
        if (!isUseChatOperationDefaultData) {
            if (chatOperationMenu != null) {
                if (chatOperationMenu.getAttr() == 2) {
                    if (conversationType == ConversationType.GROUP) {
                        return true;
                    }
                    // A null singleDetail always removes the menu. An empty list keeps it. An
                    // empty single value, which means there is no chat target, also skips the
                    // contains check and keeps it.
                    if (chatOperationMenu.getSingleDetail() == null
                            || (chatOperationMenu.getSingleDetail() != null && chatOperationMenu.getSingleDetail().size() > 0
                            && !TextUtils.isEmpty(getSingleValue()) && !chatOperationMenu.getSingleDetail().contains(getSingleValue()))) {
                        return true;
                    }
                    if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(chatOperationMenu.getSingleChatDetail(), chatTarget, true)) {
                        return true;
                    }
                } else if (chatOperationMenu.getAttr() == 3) {
                    if (conversationType != ConversationType.GROUP) {
                        return true;
                    }
                    // Menus with func -24 are hidden in groups with more than 500 members. A group
                    // of exactly 500 still shows them.
                    if (chatOperationMenu.getFunc() == -24 && mGroupInfo != null && mGroupInfo.memberCount > 500) {
                        return true;
                    }
                    // A null groupDetail removes the menu. A non-empty one must contain every
                    // value returned by getGroupValue. If group marks are supported, the group
                    // type check can remove it as well.
                    if (chatOperationMenu.getGroupDetail() == null
                            || (chatOperationMenu.getGroupDetail() != null && chatOperationMenu.getGroupDetail().size() > 0
                            && !chatOperationMenu.getGroupDetail().containsAll(IMUtils.getGroupValue(chatTarget, mGroupInfo)))
                            || (isSupportGroupMark && MessageOperationUtils.isRemoveByGroupType(mGroupInfo, chatOperationMenu))) {
                        return true;
                    }
                } else {
                    // Menus with any other attr value follow the group or single rules depending
                    // on the conversation type.
                    if (conversationType == ConversationType.GROUP) {
                        if (chatOperationMenu.getFunc() == -24 && mGroupInfo != null && mGroupInfo.memberCount > 500) {
                            return true;
                        }
                        if (chatOperationMenu.getGroupDetail() == null
                                || (chatOperationMenu.getGroupDetail() != null && chatOperationMenu.getGroupDetail().size() > 0
                                && !chatOperationMenu.getGroupDetail().containsAll(IMUtils.getGroupValue(chatTarget, mGroupInfo)))
                                || (isSupportGroupMark && MessageOperationUtils.isRemoveByGroupType(mGroupInfo, chatOperationMenu))) {
                            return true;
                        }
                    } else {
                        if (chatOperationMenu.getSingleDetail() == null
                                || (chatOperationMenu.getSingleDetail() != null && chatOperationMenu.getSingleDetail().size() > 0
                                && !TextUtils.isEmpty(getSingleValue()) && !chatOperationMenu.getSingleDetail().contains(getSingleValue()))) {
                            return true;
                        }
                        if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(chatOperationMenu.getSingleChatDetail(), chatTarget, true)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private ChatOperationMenuResult dealWithChatOperationMenuResult(ChatOperationMenuResult result) {
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            // The iterator is used so that removing items while looping does not throw a
            // ConcurrentModificationException.
            Iterator<ChatOperationMenu> it = result.getData().iterator();
            while (it.hasNext()) {
                ChatOperationMenu item = it.next();
                if (isNeedRemoveChatOperationMenu(item)) {
                    it.remove();
                } else {
                    boolean isValid = false;
                    // A parent survives even when all of its children are filtered out. In that
                    // case its children are cleared so that a long press falls through to a normal
                    // click instead of opening an empty child list.
                    if (item.getChildren() != null && item.getChildren().size() > 0) {
                        for (int j = 0; j < item.getChildren().size(); j++) {
                            ChatOperationMenu child = item.getChildren().get(j);
                            if (!isNeedRemoveChatOperationMenu(child)) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                    if (!isValid) {
                        item.setChildren(null);
                    }
                }
            }
            // Sorting happens after filtering, so only the remaining menus get reordered.
            sortChatOperationMenus(result.getData());
        }
        return result;
    }

    private void sortChatOperationMenus(List<ChatOperationMenu> chatOperationMenus) {
        if (isSupportGroupMark && chatOperationMenus != null && chatOperationMenus.size() > 0) {
            // A gt_id that parses to 0 means no custom group type. Such groups keep their default
            // order.
            if (mGroupInfo != null && NumberUtil.parseLong(mGroupInfo.gt_id) != 0) {
                HashMap<String, Integer> shareMenuSortMap = CustomGroupTypeManager.getInstance().getShareMenuSortMap(mGroupInfo.gt_id);
                if (shareMenuSortMap != null && shareMenuSortMap.size() > 0) {
                    for (int i = 0; i < chatOperationMenus.size(); i++) {
                        ChatOperationMenu chatOperationMenu = chatOperationMenus.get(i);
                        if (chatOperationMenu != null) {
                            Integer priority = shareMenuSortMap.get(chatOperationMenu.getId());
                            if (priority != null) {
                                // A mapped priority is shifted down by 1000 before sorting, so 3
                                // becomes -997 and 0 becomes -1000. Menus missing from the map
                                // keep the showOrder they already had.
                                chatOperationMenu.setShowOrder(priority - 1000);
                            }
                        }
                    }
                    Collections.sort(chatOperationMenus);
                }
            }
        }
    }

    private void getChatOperationMenuList() {
        // The cached or default menus are filtered for this chat before MessageManager builds the
        // menu items. The click navigator is created once here and reused for every menu.
        getChatOperationMenuCache().flatMap(result -> MessageManager.getInstance().getChatOperationMenuList(dealWithChatOperationMenuResult(result), new ChatOperationMenuNavigator() {
                    @Override
                    protected void onMenuClick(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter adapter1, View view, int position, boolean isLongPress) {
                        // A long press on a menu with children opens the child list
                        if (isLongPress && chatOperationMenu != null && chatOperationMenu.getChildren() != null && chatOperationMenu.getChildren().size() > 0) {
                            showChildMenu(chatOperationMenu, adapter1, view, position);
                        } else {
                            if (chatTarget != null) {
                                // The current chat target is written to the cache before the menu
                                // action runs, so the handler can read it from there.
                                CacheAPI.save(chatTarget);
                            }
                            handleChatOperationMenuClick(chatOperationMenu, adapter1, view, position);
                        }
                    }
                }))
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(result -> {
                            // A result that arrives after the conversation fragment has gone is
                            // dropped. The steps run in this order: filter out unusable items,
                            // handle the special items, trim the more menu, then register.
                            if (conversationFragment != null && result != null) {
                                filterUnableMenuItems(result);
                                handleSpecialMenuItems(result);
                                filterMoreMenuItems(result);
                                conversationFragment.registerChatMenuItem(result, true);
                            }
                        },
                        e -> {
                            // A failure only gets logged, and the chat menu stays unregistered.
                            e.printStackTrace();
                        });
    }

    private void filterRobotMenuResult(List<ChatOperationMenu> result) {
        // The robot filter applies only to private chats with a robot. Secret private chats are
        // not covered.
        if (conversationType != null && conversationType == ConversationType.PRIVATE && chatTarget != null && chatTarget.isRobot()) {
            Iterator<ChatOperationMenu> it = result.iterator();
            while (it.hasNext()) {
                ChatOperationMenu chatOperationMenu = it.next();
                if (chatOperationMenu.getFunc() == -9
                        || chatOperationMenu.getFunc() == -15
                        || chatOperationMenu.getFunc() == -10
                        || chatOperationMenu.getFunc() == -14
                        || chatOperationMenu.getFunc() == -16) {
                    it.remove();
                }
            }
        }
    }

    public Single<ChatOperationMenuResult> getChatOperationMenuCache() {
        return Single.create(emitter -> {
            // The cache is read synchronously inside the Single. RxThreadUtils.singleToMain in the
            // chain handles the thread switch for delivery.
            ChatOperationMenuResult chatOperationMenuResult = CacheAPI.getSyn(ChatOperationMenuResult.class);
            // Fall back to the built-in menus when nothing is cached
            if (chatOperationMenuResult == null || chatOperationMenuResult.getData() == null || chatOperationMenuResult.getData().size() == 0) {
                // When the cache is null or empty, a fixed default list is built instead. This
                // keeps the menu from ever being empty: it is default data, which the per-chat
                // filter keeps whole (the defaults carry no group or single details).
                isUseChatOperationDefaultData = true;
                chatOperationMenuResult = new ChatOperationMenuResult();
                List<ChatOperationMenu> chatOperationMenus = new ArrayList<>();
                chatOperationMenus.add(new ChatOperationMenu(-1, 1, 1));
                chatOperationMenus.add(new ChatOperationMenu(-2, 1, 2));
                chatOperationMenus.add(new ChatOperationMenu(-3, 1, 3));
                chatOperationMenus.add(new ChatOperationMenu(-25, 1, 4));
                chatOperationMenus.add(new ChatOperationMenu(-6, 1, 5));
                chatOperationMenus.add(new ChatOperationMenu(-4, 1, 6));
                chatOperationMenus.add(new ChatOperationMenu(-8, 1, 7));
                chatOperationMenus.add(new ChatOperationMenu(-7, 1, 8));
                chatOperationMenus.add(new ChatOperationMenu(-5, 1, 9));
                chatOperationMenus.add(new ChatOperationMenu(-9, 2, 10));
                chatOperationMenus.add(new ChatOperationMenu(-10, 3, 11));
                chatOperationMenus.add(new ChatOperationMenu(-13, 1, 12));
                chatOperationMenus.add(new ChatOperationMenu(-14, 3, 13));
                chatOperationMenus.add(new ChatOperationMenu(-15, 3, 14));
                chatOperationMenus.add(new ChatOperationMenu(-16, 3, 15));
                chatOperationMenus.add(new ChatOperationMenu(-26, 3, 16));
                chatOperationMenuResult.setData(chatOperationMenus);
            }
            // The robot filter runs on both the cached list and the default list.
            filterRobotMenuResult(chatOperationMenuResult.getData());
            emitter.onSuccess(chatOperationMenuResult);
        });
    }

    private boolean hasLocationPermission(FragmentActivity context) {
        RxPermissions rxPermissions = new RxPermissions(context);
        // Both fine and coarse location must be granted for this to return true.
        return rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void onClickLocation() {
        new EMobilePermission()
                .setRemindMsg(LanguageUtil.getTextFromId(mContext, "82016", "需要您授权定位权限"))
                .setContext(this)
                .setPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .setCallBack(new PermissionCallBack() {
                    @Override
                    public void onAtLeastOneDeny(String... permission) {
                        AppToast.info(LanguageUtil.getText(requireActivity(), "permission_location"));
                    }

                    @Override
                    public void onAllGrant() {
                        // The map type defaults to amap when nothing is stored. valueOf throws on
                        // a stored name that is not a MapType constant.
                        MapType type = MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name()));
                        if (type == MapType.googlemap) {
                            selectGoogleLocation();
                        } else {
                            AppLandModeManager.getInstance().startSelectLocation(requireActivity(), selectLocationLauncher, new SelectLocationContainerFragment(), bundle -> {
                                if (bundle != null) {
                                    // The result is posted to a Handler on the current thread's
                                    // looper, so it is handled on a later loop pass rather than
                                    // inside the launcher callback.
                                    new Handler().post(() -> {
                                        LocationInfo locationInfo1 = bundle.getParcelable("EXTRA_RESULT");
                                        if (locationInfo1 != null) {
                                            LatLng latLng = locationInfo1.getLatLng();
                                            double[] location;
                                            // The message is always tagged bd09ll. Results from
                                            // bdmap are used as they are, while any other map's
                                            // GCJ-02 coordinates are converted to BD-09 first.
                                            if (MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name())) == MapType.bdmap) {
                                                location = new double[]{latLng.latitude, latLng.longitude};
                                            } else {
                                                location = LatLngUtils.gcj02ToBd09(latLng.latitude, latLng.longitude);
                                            }
                                            if (conversationFragment != null) {
                                                // location[0] is latitude and location[1] is
                                                // longitude, in that order for both branches.
                                                conversationFragment.sendMessage(MsgObject.getLocationObject(locationInfo1.getName(), locationInfo1.getAddress(), location[0], location[1], "bd09ll", locationInfo1.getImagePath()));
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).request();
    }

    private void openPictureStore(boolean isBurnImage, boolean isBurnMedia) {
        // On Android 11 and newer, all-files access is checked in place of the runtime storage
        // permission request used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the app lacks all-files permission, picking stops with a toast and no dialog is
            // shown.
            if (!PermissionUtils.hasAllFilePermission()) {
                AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                return;
            }
            if (!KeyUtils.hasPermissionOfStorage()) {
                new EMobileDialog(getActivity())
                        .setContentText(LanguageUtil.getTextFromId("205696", "需要您授权文件读取权限才能正常从相册选取图片"))
                        .setTitleText(LanguageUtil.getTextFromId("40291", "提示"))
                        .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                        .setConfirmText(LanguageUtil.getTextFromId("1771", getActivity().getString(com.zalmevel.app.businesskit.R.string.title_setting)))
                        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                                    // The result code is ignored and the permission is checked
                                    // again. This is because the user may leave the settings
                                    // screen with or without granting access.
                                    new AvoidOnResult(requireActivity()).startForResult(intent, new AvoidOnResult.Callback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (KeyUtils.hasPermissionOfStorage()) {
                                                // An empty list is passed, so the gallery opens with
                                                // nothing preselected and keeps the burn flags.
                                                onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
                                            } else {
                                                AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            } else {
                onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
            }
        } else {
            // Below Android 11, both read and write storage permissions must be granted before the
            // gallery opens.
            new EMobilePermission()
                    .setRemindMsg(LanguageUtil.getText(requireActivity(), "storge_upload_pic_permission_text"))
                    .setContext(this)
                    .setPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setCallBack(new PermissionCallBack() {
                        @Override
                        public void onAtLeastOneDeny(String... permission) {
                            AppToast.info(LanguageUtil.getText(requireActivity(), "picture_jurisdiction"));
                        }

                        @Override
                        public void onAllGrant() {
                            onGalleryClick(new ArrayList<>(), isBurnImage, isBurnMedia);
                        }
                    }).request();
        }
    }


    /**
     * When the secret-level flag is on, each picked path goes through FileAddConditionDialog
     * before sending; otherwise the listener is called right away with two nulls, so the listener
     * must accept a null file list and null secret config.
     */
    private void checkSecretDialog(List<String> filePathList,
            FileAddConditionDialog.OnChooseFinishedListener onChooseFinishedListener) {
        // The flag defaults to false, so with no cached value the dialog is skipped.
        if (AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
            List<FileInfo> fileInfoList = new ArrayList<>();
            for (int i = 0; i < filePathList.size(); i++){
                fileInfoList.add(FileUtil.getFileInfoFromFile(new File(filePathList.get(i))));
            }
            FileAddConditionDialog fileAddConditionDialog = new FileAddConditionDialog(mContext, fileInfoList);
            fileAddConditionDialog.setOnChooseFinishedListener(onChooseFinishedListener);
            fileAddConditionDialog.show();
        }
        else {
            onChooseFinishedListener.onFinished(null,null);
        }
    }

    /**
     * The location message always carries bd09ll coordinates, so every map source is converted to
     * that system before sending.
     */
    private void dealWithCallBackLocation(LocationInfo locationInfo) {
        LatLng location = locationInfo.getLatLng();
        // Reads the cached map type and falls back to amap; valueOf throws if the cached string
        // matches no MapType constant.
        MapType locationType = MapType.valueOf(AppCacheUtils.get(
                "KEY_MAP_TYPE", MapType.amap.name()
        ));
        double[] bdLatlng;
        // Coordinates from the bdmap provider are already in bd09 and pass through unchanged.
        if (locationType == MapType.bdmap) {
            bdLatlng = new double[] {location.latitude, location.longitude};
        } else if (locationType == MapType.googlemap) {
            // Coordinates from googlemap are treated as WGS-84; every other type, amap included,
            // is treated as GCJ-02.
            bdLatlng = LatLngUtils.wgs84ToBd09(location.latitude, location.longitude);
        } else {
            bdLatlng = LatLngUtils.gcj02ToBd09(location.latitude, location.longitude);
        }
        if (conversationFragment != null) {
            conversationFragment.sendMessage(
                    MsgObject.getLocationObject(locationInfo.getName(), locationInfo.getAddress(), bdLatlng[0], bdLatlng[1],
                            "bd09ll", locationInfo.getImagePath()));
        }
    }

    /**
     * Routes a "more" menu item by its func code. Built-in actions use negative codes, and code 1
     * opens a custom link. An unknown code does nothing, and a null menu or adapter returns at
     * once.
     */
    private void handleChatOperationMenuClick(ChatOperationMenu chatOperationMenu, ChatMenuItemAdapter chatMenuItemAdapter, View view, int position) {
        if (chatOperationMenu == null || chatMenuItemAdapter == null) {
            return;
        }
        if (chatOperationMenu.getFunc() == -1) { // album
            openPictureStore(true, true);
        } else if (chatOperationMenu.getFunc() == -2) { // camera
            // Request code 9 is the value the camera result is matched against when it comes back.
            CameraActivity.launch(this, 9);
        } else if (chatOperationMenu.getFunc() == -3) { // any file
            FileManageModel fileManageModel = FileManageSelect.create(requireActivity()).openFile();
            // The helper conversation gets no file size cap; other conversations are capped only
            // when the configured limit is positive.
            if (conversationType != ConversationType.HELPER && ChatInfoUtils.getFileInfoSendSizeLimit() > 0) {
                fileManageModel.setMaxFileSize(ChatInfoUtils.getFileInfoSendSizeLimit());
            }
            fileManageModel.setMaxSelect(9)
                    .forIntentCallBack(new FileResultCallback() {
                        @Override
                        public void onFileResultSuccess(final List<String> pathList) {
                            checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
                                @Override
                                public void onFinished(List<FileInfo> chooseFileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
                                    // The whole picked pathList is sent and chooseFileInfoList is
                                    // ignored; secretConfigData is null when the secret dialog was
                                    // skipped.
                                    for (String filePath : pathList) {
                                        // Null paths are skipped here, but the office-document
                                        // branch below has no such check.
                                        if (filePath != null) {
                                            File file = new File(filePath);
                                            if (conversationFragment != null) {
                                                conversationFragment.sendMessage(MsgObject.getFileObject(file, file.getName(), secretConfigData));
                                            }
                                        }
                                    }

                                }
                            });

                        }

                        @Override
                        public void onFileResultError() {
                            AppToast.error(getString(com.zalmevel.app.businesskit.R.string.get_fail));
                        }
                    });
        } else if (chatOperationMenu.getFunc() == -25) { // office documents
            FileManageModel fileManageModel = FileManageSelect.create(requireActivity()).openFile();
            if (conversationType != ConversationType.HELPER && ChatInfoUtils.getFileInfoSendSizeLimit() > 0) {
                fileManageModel.setMaxFileSize(ChatInfoUtils.getFileInfoSendSizeLimit());
            }
            fileManageModel.setMaxSelect(9)
                    .setFileTypes("doc,docx,xlsx,xls,ppt,pptx")
                    .forIntentCallBack(new FileResultCallback() {
                        @Override
                        public void onFileResultSuccess(List<String> pathList) {
                            checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
                                @Override
                                public void onFinished(List<FileInfo> chooseFileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
                                    // Guards against a null or empty path list before looping.
                                    if (pathList != null && pathList.size() > 0) {
                                        for (String filePath : pathList) {
                                            File file = new File(filePath);
                                            if (conversationFragment != null) {
                                                conversationFragment.sendMessage(MsgObject.getCooperateFileObject("filepath-" + file.getAbsolutePath(), file.getName(), secretConfigData));
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFileResultError() {
                            AppToast.error(getString(com.zalmevel.app.businesskit.R.string.get_fail));
                        }
                    });
        } else if (chatOperationMenu.getFunc() == -7) { // share user cards
            // Selection type 8 is passed on to SelectUserHelper as given; the selected set is
            // copied into a list so user info can be looked up for all of them in one call.
            SelectUserHelper.selectUser(8, mActivity, null, null, null, null, null, null,
                    selectUserItemSet -> {
                        ArrayList uidList = new ArrayList<>(selectUserItemSet);
                        ((SingleSubscribeProxy) WeaverIMClient.getUserInfoProvider().getUserInfo(uidList)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(autoBindLifecycle()))
                                .subscribe((Consumer<List>) userInfos -> {
                                    // The list is raw, so each entry is cast to UserInfo. Null
                                    // entries are skipped, and each user becomes its own card
                                    // message of share type 1.
                                    for (Object userInfo : userInfos) {
                                        UserInfo ui = (UserInfo) userInfo;
                                        if (ui != null && conversationFragment != null) {
                                            conversationFragment.sendMessage(MsgObject.getGroupSHareObject(1, null, null,
                                                ui.getCid(), ui.getUid(), ui.getName(), null));
                                        }
                                    }
                                }, (Consumer<Throwable>) e -> {
                                    // noop
                                });
                    });
        } else if (chatOperationMenu.getFunc() == -8) { // message watch page
            String url = NewAPIConst.msgWatchUrl;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("IS_FROM_FOLLOW", true);
            AppLandModeManager.getInstance().startWebViewFragment(mActivity,
                    bundle);
        }else if (chatOperationMenu.getFunc() == -4) { // voice input
            // The voice layout opens only after the microphone permission is granted; any denial
            // shows a toast instead.
            new EMobilePermission()
                    .setRemindMsg(LanguageUtil.getTextFromId(mContext, "54898", "语音输入功能需要使用麦克风权限，请允许"))
                    .setContext(this)
                    .setPermission(Manifest.permission.RECORD_AUDIO)
                    .setCallBack(new PermissionCallBack() {
                        @Override
                        public void onAllGrant() {
                            if (conversationFragment != null) {
                                conversationFragment.showVoiceLayout();
                            }
                        }

                        @Override
                        public void onAtLeastOneDeny(String... permissions) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("207373", "申请失败"));
                        }
                    }).request();
        } else if (chatOperationMenu.getFunc() == -5) { // handwriting
            // On an e-book device, the device handwriting API is tried first; if it cannot be
            // created, or it returns null, the code falls through to HandWriteActivity.
            if (Utils.isEbook()) {
                EBookHandWriteApi ebookHandWriteApi = null;
                try {
                    ebookHandWriteApi = EBookHandWriteFactory.getEBookHandWriteApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ebookHandWriteApi != null) {
                    ebookHandWriteApi.openEBookHandWrite(getActivity(), new ActivityResultCallback<JSONObject>() {
                        @Override
                        public void onActivityResult(JSONObject data) {
                            String path = Utils.getDataFromJson(data, "path");
                            if (!TextUtils.isEmpty(path)) {
                                // conversationFragment is not null-checked here, unlike the other
                                // send paths.
                                conversationFragment.sendMessage(MsgObject.getImgObject(new File(path)));
                            }
                        }
                    });
                    // Return here so HandWriteActivity is not launched as well.
                    return;
                }
            }
            Intent intent = new Intent(requireActivity(), HandWriteActivity.class);
            // Request code 4 identifies the handwriting result when it comes back.
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_DOODLE);
        } else if (chatOperationMenu.getFunc() == -6) { // location
            // When the local system map setting is on, the location feature is refused with a
            // toast.
            if (AppCacheUtils.get("KEY_IS_USE_LOCAL_MAP", false)) {
                AppToast.toastShort(LanguageUtil.getTextFromId("338654","手机系统地图类型不支持此功能"));
                return;
            }
            onClickLocation();
        } else if (chatOperationMenu.getFunc() == -10) { // anonymous mode
            MoreMenuItem menuItem = chatMenuItemAdapter.getItem(position);
            if (menuItem == null) {
                return;
            }
            // disableAnonymous() decides which way this goes. When it returns false, anonymous
            // mode is entered; when true, only the keyboard is reopened.
            if (!disableAnonymous()) {
                // A group found in the cache with anonymity switched off is rejected right away.
                // If the group is not cached, the decision is left to the server call.
                if (AppCache.getCachedGroup(chatTarget.getGroupId()) != null
                        && !AppCache.getCachedGroup(chatTarget.getGroupId()).groupAnonymous) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("86112", "管理员未开启匿名功能"));
                    return;
                }
                // The callback is added to compositeCallbackWrapper so the request belongs to this
                // fragment.
                compositeCallbackWrapper.add(WeaverIMClient.getInstance().enableAnonymous(chatTarget.getGroupId(), new ResultCallback<Anonymous>() {
                    @Override
                    public void onSuccess(Anonymous anonymous) {
                        // The menu label changes to the exit text, and the subtitle shows the
                        // anonymous alias the server assigned.
                        menuItem.name = LanguageUtil.getTextFromId(mContext, "68061", "退出匿名");
                        chatMenuItemAdapter.notifyItemChanged(position);
                        getTopBar().setSubTitle(LanguageUtil.getTextFromId(mContext, "41543", "匿名")
                                + "-" + anonymous.getName());
                        if (conversationFragment != null) {
                            conversationFragment.refreshAnonymousDisplay();
                        }
                        // When the soft keyboard is hidden, the input is focused and the keyboard
                        // shown after a 200 ms delay so the view can settle first.
                        if (!KeyboardUtils.isSoftInputVisible(getActivity())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    conversationFragment.getMessageInput().requestFocus();
                                    com.zalmevel.app.imkit.utils.KeyboardUtils.showSoftInput(getActivity());
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // On failure the label goes back to the plain anonymous text, and the
                        // toast always says the admin has not enabled it, whatever the error was.
                        menuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                        chatMenuItemAdapter.notifyItemChanged(position);
                        AppToast.toastShort(LanguageUtil.getTextFromId(mContext, "86112", "管理员未开启匿名功能"));
                    }
                }));
            } else {
                if (!KeyboardUtils.isSoftInputVisible(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            conversationFragment.getMessageInput().requestFocus();
                            com.zalmevel.app.imkit.utils.KeyboardUtils.showSoftInput(getActivity());
                        }
                    }, 200);
                }
            }
        } else if (chatOperationMenu.getFunc() == -9) { // shake
            if (conversationFragment != null) {
                conversationFragment.sendMessage(MsgObject.getShakeObject());
            }
        } else if(chatOperationMenu.getFunc() == -11) { // ding reminder
            if (mGetMsgInfoVo != null) {
                // Clears the msgId on the cached message info and saves it again before the ding
                // page opens.
                mGetMsgInfoVo.setMsgId("");
                CacheAPI.save(mGetMsgInfoVo);
            }
            // The ding target type is 1 for private chats, 2 for groups and 9 for secret private
            // chats; any other conversation type falls back to 1.
            int type = 1;
            if (conversationType == ConversationType.GROUP) {
                type = 2;
            }else if(conversationType == ConversationType.SECRET_PRIVATE){
                type = 9;
            }
            // With no target info loaded, nothing happens.
            if (mTargetInfoVo != null) {
                createDing(
                        NewAPIConst.createDingAPI + "?id=" + mTargetInfoVo.getTargetId()
                                + "&type=" + type);
            }
        } else if(chatOperationMenu.getFunc() == 1) { // custom link
            String url = chatOperationMenu.getLinkUrl();

            OfflineAppHelper.openWebView(requireActivity(), url);
        } else if (chatOperationMenu.getFunc() == -13) { // share to topic group
            Bundle bundle = new Bundle();
            bundle.putParcelable(TopicShareGroupSelectFragment.toChattarget, chatTarget);
            TopicShareGroupSelectActivity.launchActivity(getActivity(), bundle);
        } else if (chatOperationMenu.getFunc() == -12) { // common words
            // Runs before the common-words page opens, so the conversation is primed to take the
            // chosen phrase.
            conversationFragment.setCommonMessage();
            OfflineAppHelper.openWebView(requireActivity(), NewAPIConst.COMMON_WORDS_URL);
        } else if (chatOperationMenu.getFunc() == -14) { // solitaire
            // chatTarget is used without a null check, so this code expects a chat target to be
            // set.
            String url = NewAPIConst.solitaireCreateUrl + "?gid=" + chatTarget.getGroupId();
            Bundle bundle = new Bundle();
            bundle.putString("url", Utils.formatUrl(url));
            AppLandModeManager.getInstance().startWebViewFragment(mActivity, bundle);
        } else if (chatOperationMenu.getFunc() == -15) { // audio/video call
            // The call type is 2 for groups and 1 for everything else.
            int type = conversationType == ConversationType.GROUP ? 2 : 1;
            mMessageClickHandler.launchAvCall(type);
        } else if (chatOperationMenu.getFunc() == -16) { // statistics assistant
            try {
                JSONObject jsonObject = new JSONObject();
                // Link type 2 together with the group id and login name asks the server for the
                // statistics assistant URL; an empty URL opens nothing.
                jsonObject.put("linkType", 2);
                JSONObject params = new JSONObject();
                params.put("em_groupid", chatTarget.getGroupId());
                params.put("em_username", SharedPreferencesUtil.getLoginName());
                jsonObject.put("param", params);
                WeaverIMClient.getInstance().getLink(jsonObject)
                        .as(RxLifecycleUtils.autoBindLifecycle(this))
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                if (!TextUtils.isEmpty(url)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", LanguageUtil.getTextFromId("174058", "统计助手"));
                                    bundle.putString("url", url);
                                    AppLandModeManager.getInstance().startWebViewFragment(mActivity, bundle);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (chatOperationMenu.getFunc() == -24) { // burn after reading
            // burn_mode is a per-user server cache flag. "0", the default, means the explanation
            // dialog has not been confirmed yet.
            Object burnMode = AppCacheUtils.get(CacheType.SERVER_USER_KEY, "burn_mode", "0");
            // First use shows the dialog, and burn style is turned on only after confirming;
            // cancelling leaves it off and the flag unchanged.
            if ("0".equals(burnMode)) {
                DialogUtils.showQuitDialog(
                        mContext,
                        false,
                        false,
                        LanguageUtil.getTextFromId(mContext, "265380", "阅后即焚"),
                        LanguageUtil.getTextFromId(mContext, "265391", "阅后即焚消息会在查看后进行销毁！"),
                        false,
                        new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                conversationFragment.setBurnMessageStyle(true, ChatInfoUtils.getBurnContainsMsgTypes(), new FunctionalKeyboard.onBurnStyleListener() {
                                    @Override
                                    public void onBurnStyleImageClick(boolean isBurnImage, boolean isBurnMedia) {
                                        openPictureStore(isBurnImage, isBurnMedia);
                                    }
                                });
                                // Saving "1" means later uses skip the dialog and go straight to
                                // burn style.
                                AppCacheUtils.putString(CacheType.SERVER_USER_KEY, "burn_mode", "1");
                                //只显示一次，点击确认后，记录为阅读过该提示。
                            }
                        },
                        null
                ).setConfirmText(LanguageUtil.getTextFromId("65407", "知道了"));
            } else {
                // Same burn setup as in the dialog path: image clicks in burn style open the
                // picker with the burn image and media flags.
                conversationFragment.setBurnMessageStyle(true, ChatInfoUtils.getBurnContainsMsgTypes(), new FunctionalKeyboard.onBurnStyleListener() {
                    @Override
                    public void onBurnStyleImageClick(boolean isBurnImage, boolean isBurnMedia) {
                        openPictureStore(isBurnImage, isBurnMedia);
                    }
                });
            }

        } else if (chatOperationMenu.getFunc() == -26) { // multi-message
            String url = NewAPIConst.createMultiMsgUrl;
            // Only group chats add groupId and pageType=1; other chats open the plain URL.
            if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP)
                url += "?groupId=" + chatTarget.getGroupId() + "&pageType=1";
            OfflineAppHelper.openWebView(mActivity, url);
        }
    }

    /**
     * Activity mode opens the picker as an Activity and reads its result Intent. Otherwise the
     * picker is pushed as a fragment and its result arrives as a Bundle. Both paths read the same
     * "EXTRA_RESULT" key.
     */
    private void selectGoogleLocation() {
        if (mIsActivityMode) {
            AvoidOnResult avoidOnResult = new AvoidOnResult(getActivity());
            Intent intent = new Intent(getActivity(), GoogleContainActivity.class);
            avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled picker returns null data or no extra, and then no location is
                    // sent.
                    if(data != null) {
                        GoogleLocationInfo googleLocationInfo = data.getParcelableExtra("EXTRA_RESULT");
                        if(googleLocationInfo != null) {
                            LocationInfo locationInfo = transformGoogleLocationInfo(googleLocationInfo);
                            dealWithCallBackLocation(locationInfo);
                        }
                    }
                }
            });
        } else {
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(getActivity(), new GoogleFragment(), new AppFragmentInterfaceManager.IFragmentInterface() {
                @Override
                public void onFragmentResult(Bundle bundle) {
                    if(bundle != null) {
                        GoogleLocationInfo googleLocationInfo = bundle.getParcelable("EXTRA_RESULT");
                        if(googleLocationInfo != null) {
                            LocationInfo locationInfo = transformGoogleLocationInfo(googleLocationInfo);
                            dealWithCallBackLocation(locationInfo);
                        }
                    }
                }
            });
        }

    }

    /**
     * EventBus delivers this on the main thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBurnMessageTimerView(BurnCountEvent burnCountEvent) {
        // Events that arrive before the child fragment exists are ignored, and the timer flag is
        // left unchanged.
        if(conversationFragment != null) {
            // The timer view is refreshed for burned messages or when the burn time qualifies for
            // display. Otherwise the message's timer flag is cleared, so it stops counting.
            if (burnCountEvent.isBurn || ChatInfoUtils.isShowBurnTimer(burnCountEvent.message.burnTimes)) {
                conversationFragment.notifyBurnMsgTimerViews(burnCountEvent);
            } else {
                burnCountEvent.message.isOpenTimer = false;
            }
        }
    }

    /**
     * Copies the coordinates, name and address into the map module's LocationInfo type. It assumes
     * getLatLng() is not null.
     */
    private LocationInfo transformGoogleLocationInfo(GoogleLocationInfo googleLocationInfo) {
        if(googleLocationInfo == null) {
            return null;
        }
        GoogleLatLng googleLatLng = googleLocationInfo.getLatLng();
        LatLng gaodeLatLng = new LatLng(googleLatLng.latitude, googleLatLng.longitude);
        return new LocationInfo(gaodeLatLng, googleLocationInfo.getName(), googleLocationInfo.getAddress());
    }

    /**
     * Only the anonymous entry (-10) is changed, and only in group chats. Its label toggles
     * between "exit anonymous" and "anonymous" based on the group's current anonymous state. The
     * item is kept in anonymousMenuItem so it can be updated later, and the top bar subtitle shows
     * the cached anonymous name when one exists.
     */
    private void handleSpecialMenuItems(List<MoreMenuItem> moreMenuItems) {
        if(moreMenuItems == null){
            return;
        }
        for(MoreMenuItem item : moreMenuItems){
            if(item == null || !(item.extendObject instanceof ChatOperationMenu)){
                continue;
            }
            ChatOperationMenu menu = (ChatOperationMenu) item.extendObject;
            if(menu.getFunc() != -10) { //跳过不是匿名菜单
                continue;
            }
            //处理群聊状态下，匿名菜单
            if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                Anonymous anonymous = AppCache.getCachedGroupAnonymous(chatTarget.getGroupId());
                if (anonymous != null) {
                    getTopBar().setSubTitle(LanguageUtil.getTextFromId(mContext, "41543", "匿名") + "-" + anonymous.getName());
                }
                boolean enable = WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId());
                item.name = enable ? LanguageUtil.getTextFromId(mContext, "68061", "退出匿名") : LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                // When a list holds more than one anonymous entry, the last one wins.
                anonymousMenuItem = item;
            }
        }
    }

    private boolean isMoreMenuIconNull(MoreMenuItem moreMenuItem) {
        if(moreMenuItem == null) {
            return true;
        }
        // An icon counts as missing when it is null or its path is empty, so a Uri with no path
        // still gets the default icon.
        return !(moreMenuItem.icon != null && !TextUtils.isEmpty(moreMenuItem.icon.getPath()));
    }

    private boolean isMoreMenuNameNull(MoreMenuItem moreMenuItem) {
        if(moreMenuItem == null) {
            return true;
        }
        return TextUtils.isEmpty(moreMenuItem.name);
    }

    /**
     * 根据权限过滤更多菜单，目前只有群聊分享
     */
    private void filterUnableMenuItems(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //群聊分享
            if (chatOperationMenu.getFunc() == -13 && !isGroupInfoShare()) {
                iterator.remove();
            }
        }
    }

    /**
     * Fills in defaults and removes entries from the list in place. The order matters: the burn
     * limit runs first, then the defaults, then the cross-system ding removal, then the per-type
     * filters, then the self early return, and last the permission removals.
     */
    private void filterMoreMenuItems(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null) {
                continue;
            }
            //群成员过多，不展示阅后即焚
            if (mGroupInfo != null && moreMenuItem.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
                if (chatOperationMenu.getFunc() == -24
                        && mGroupInfo.memberCount > ChatInfoUtils.getShowBurnEntraViewCount()) {
                    iterator.remove();
                    // Skip the default-filling step, because the item is already gone from the
                    // list.
                    continue;
                }
            }
            //如果图标或名称为空，根据不同功能添加默认名称和图标
            if (isMoreMenuIconNull(moreMenuItem) || isMoreMenuNameNull(moreMenuItem)) {
                if (moreMenuItem.extendObject instanceof ChatOperationMenu) {
                    ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
                    switch (chatOperationMenu.getFunc()) {
                        case -1:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_image_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41835", "图片");
                            }
                            break;
                        case -2:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_camera_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41836", "拍照");
                            }
                            break;
                        case -3:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_file_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41839", "文件");
                            }
                            break;
                        case -4:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_voice_input_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("54785", "语音输入");
                            }
                            break;
                        case -5:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_doodle_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41838", "涂鸦");
                            }
                            break;
                        case -6:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_position_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41840", "位置");
                            }
                            break;
                        case -7:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_user_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("87574", "名片");
                            }
                            break;
                        case -8:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.msg_collect_icon);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("87155", "关注");
                            }
                            break;
                        case -9:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_shake_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41841", "抖一抖");
                            }
                            break;
                        case -10:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_anonymous_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41543", "匿名");
                            }
                            break;
                        case -11:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_options_certain_reach);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("57228", "必达");
                            }
                            break;
                        case -15:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.ic_et_ic_func_video_icon);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("41837", "视频通话");
                            }
                            break;
                        case -14:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_group_solitaire);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("140606", "群接龙");
                            }
                            break;
                        case -16:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_statistics_assistant);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("174058", "统计助手");
                            }
                            break;
                        // Online file reuses the plain file icon, so the two entries look the same
                        // unless the server sends its own icon.
                        case -25:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.et_ic_func_file_bg);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("265381", "在线文件");
                            }
                            break;
                        case -13:
                            if (isMoreMenuIconNull(moreMenuItem)) {
                                moreMenuItem.icon = ResourcesUtils.resourceIdToUri(com.zalmevel.app.businesskit.R.drawable.ic_et_ic_func_group_share);
                            }
                            if (isMoreMenuNameNull(moreMenuItem)) {
                                moreMenuItem.name = LanguageUtil.getTextFromId("122434", "群聊分享");
                            }
                            break;
                    }
                }
            }
        }

        // Runs before the per-type filters, so in a cross-system chat the ding entries are removed
        // no matter what the conversation type is.
        if (isCrossSystem()) {
            removeMoreMenuWithDing(moreMenuItemList);
        }

        if (chatTarget != null) {
            if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                filterMoreMenuWithSingleChat(moreMenuItemList);
            } else if (chatTarget.getConversationType() == ConversationType.GROUP) {
                filterMoreMenuWithGroupChat(moreMenuItemList);
            } else {
                filterMoreMenuWithOnlyAll(moreMenuItemList);
            }
        }

        // Chatting with oneself applies only the self filter and returns early, so none of the
        // ding, shake, anon, image, file, online-file or video permission removals below run for
        // that chat.
        if (chatTarget != null && chatTarget.isLoginUser()) { //跟自己聊天
            filterMoreMenuWithSelf(moreMenuItemList);
            return;
        }

        if (!isMessageLongClickShowDing() || isDingExclude()) {
            removeMoreMenuWithDing(moreMenuItemList);
        }

        if (!ChatInfoUtils.isChatInfoShakeMsg()) {
            removeMoreMenuWithShake(moreMenuItemList);
        }

        if (!ChatInfoUtils.isGroupInfoAnon()) {
            removeMoreMenuWithAnon(moreMenuItemList);
        }

        if (!ChatInfoUtils.isFileInfoSendImage()) {
            removeMoreMenuWithSendImage(moreMenuItemList);
        }

        if (!ChatInfoUtils.isFileInfoSendFile()) {
            removeMoreMenuWithSendFile(moreMenuItemList);
        }

        // Online file is removed either when file sending is off or when the chat is cross-system,
        // while plain file sending depends only on the permission.
        if (!ChatInfoUtils.isFileInfoSendFile() || isCrossSystem()) {
            removeMoreMenuWithSendOnlineFile(moreMenuItemList);
        }

        if (!ChatInfoUtils.isVideoMeetingOpen()) {
            removeMoreMenuWithVideoMeeting(moreMenuItemList);
        }
    }

    /**
     * A chat is cross-system only when the sys-cross setting is 1 and the peer is outside this
     * system: for a group, the group info must include flag 64; for a single chat, the peer's
     * sysId must differ from the login sysId. Every other case, and any exception, returns false.
     */
    private boolean isCrossSystem() {
        try {
            if (ChatInfoUtils.getSysCross() == 1) {//屏蔽跨系统聊天
                if (chatTarget.getConversationType() == ConversationType.GROUP) {//群
                    if (mGroupInfo == null || !mGroupInfo.isInclude(64)) {
                        return false;
                    }
                } else if (chatTarget.getConversationType() == ConversationType.PRIVATE//单聊
                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                    // Throws if the cached user detail is null; the catch below turns that into
                    // false, so an unknown peer never counts as cross-system.
                    if (TextUtils.equals(AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid()).getSysId(), SharedPreferencesUtil.getLoginSysId())) {
                        return false;
                    }
                } else  {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A group counts as an assistant group when its group type is 1 or it is a custom consult.
     */
    private boolean isAssistantGroup() {
        if (chatTarget != null && (chatTarget.getGroupType() == 1 || chatTarget.isCustomConsult())) {
            return true;
        }
        return false;
    }

    /**
     * True for any of the three "out" variants of the chat target.
     */
    private boolean isOutGroup() {
        return chatTarget != null && (chatTarget.isOutAndEntity() || chatTarget.isOutGroup() || chatTarget.isOutAndTopic());
    }

    /**
     * 助手群，移除链接，必达，匿名，抖一抖，群接龙，统计助手
     */
    private void filterMoreMenuWithAssistantGroup(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //URL，必达，匿名，抖一抖，群接龙，统计
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -11
                    || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -14 || chatOperationMenu.getFunc() == -16) {
                iterator.remove();
            }
        }
    }

    /**
     * 外部群，移除链接，抖一抖，群接龙
     */
    private void filterMoreMenuWithOutGroup(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //URL，抖一抖，群接龙
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -14) {
                iterator.remove();
            }
        }
    }

    private void filterMoreMenuWithFileAssistant(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -8 || chatOperationMenu.getFunc() == -12 || chatOperationMenu.getFunc() == -11 || chatOperationMenu.getFunc() == -7 || chatOperationMenu.getFunc() == -13 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -15 || chatOperationMenu.getFunc() == -14) {
                // Link entries (func 1) whose menu sign contains the related-item or
                // collaborative-document text are kept in the file assistant, and every other
                // listed func is removed.
                if (inOpenLink(chatOperationMenu)) continue;
                iterator.remove();
            }
        }
    }

    /**
     * The match is done against localized text, so it depends on the current language and will
     * throw if getMenuSign() returns null.
     */
    private boolean inOpenLink(ChatOperationMenu chatOperationMenu) {
        return chatOperationMenu.getFunc() == 1 && (chatOperationMenu.getMenuSign().contains(LanguageUtil.getTextFromId("52218", "关联事项")) ||
                chatOperationMenu.getMenuSign().contains(LanguageUtil.getTextFromId("97861", "协同文档")));
    }

    private void filterMoreMenuWithHelper(List<MoreMenuItem> moreMenuItemList) {
        if (moreMenuItemList == null) {
            return;
        }

        for (Iterator<MoreMenuItem> iterator = moreMenuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem moreMenuItem = iterator.next();
            if (moreMenuItem == null || !(moreMenuItem.extendObject instanceof ChatOperationMenu)) {
                continue;
            }
            ChatOperationMenu chatOperationMenu = (ChatOperationMenu) moreMenuItem.extendObject;
            //移除URL，必达，抖一抖，匿名，视频通话,群接龙
            if (chatOperationMenu.getFunc() == 1 || chatOperationMenu.getFunc() == -11 || chatOperationMenu.getFunc() == -9 || chatOperationMenu.getFunc() == -10 || chatOperationMenu.getFunc() == -15 || chatOperationMenu.getFunc() == -14) {
                iterator.remove();
            }
        }
    }

    /**
     * A single chat counts as external when the peer's cid differs from the logged-in cid. Groups
     * never count.
     */
    private boolean isExternalUser() {
        if (chatTarget != null &&
                (chatTarget.getConversationType() == ConversationType.PRIVATE
                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                && !TextUtils.equals(chatTarget.getCid(), LoginClient.getLoginCid())
        ) {
            return true;
        }
        return false;
    }
    /**
     * 筛选多功能菜单，移除 func 为 1、-11、-10 的操作功能
     *
     * @param menuItemList 列表
     */
    private void filterMoreMenuWithExternalUser(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getFunc() != 1 &&
                        object.getFunc() != -11 &&
                        object.getFunc() != -10) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * Removes entries whose func is -11 or -10, which is the same as the external-user filter but
     * keeps func 1. A null list is a no-op.
     */
    private void filterMoreMenuWithSelf(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getFunc() != -11 &&
                        object.getFunc() != -10) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * Removes every ChatOperationMenu entry whose func equals type, including duplicates, by
     * removing through the iterator while traversing. Other items are kept. A null list is a
     * no-op.
     */
    private void removeMoreMenuWithType(final List<MoreMenuItem> menuItemList, int type) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu
                    && ((ChatOperationMenu) next.extendObject).getFunc() == type) {
                iterator.remove();
            }
        }
    }

    private void removeMoreMenuWithDing(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -11);
    }

    private void removeMoreMenuWithShake(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -9);
    }

    private void removeMoreMenuWithAnon(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -10);
    }

    /**
     * Image sending covers two func values, -1 and -2, so both are removed.
     */
    private void removeMoreMenuWithSendImage(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -1);
        removeMoreMenuWithType(menuItemList, -2);
    }

    private void removeMoreMenuWithSendFile(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -3);
    }

    private void removeMoreMenuWithSendOnlineFile(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -25);
    }

    private void removeMoreMenuWithVideoMeeting(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -15);
    }

    private void removeMoreMenuWithVoiceInput(final List<MoreMenuItem> menuItemList) {
        removeMoreMenuWithType(menuItemList, -4);
    }

    /**
     * Single chats drop entries with attr 3. The remaining entries are then checked against the
     * chat target, and that check is skipped entirely when chatTarget is null.
     */
    private void filterMoreMenuWithSingleChat(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 3) {
                    iterator.remove();
                } else if (chatTarget != null && !MessageOperationUtils.isShowMenuInSingleChat(object.getSingleChatDetail(), chatTarget, true)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Group chats drop entries with attr 2.
     */
    private void filterMoreMenuWithGroupChat(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 2) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drops entries with attr 2 or 3, which is the union of the single-chat and group-chat attr
     * rules.
     */
    private void filterMoreMenuWithOnlyAll(final List<MoreMenuItem> menuItemList) {
        if (menuItemList == null) {
            return;
        }
        for (Iterator<MoreMenuItem> iterator = menuItemList.iterator(); iterator.hasNext(); ) {
            MoreMenuItem next = iterator.next();
            if (next != null && next.extendObject instanceof ChatOperationMenu) {
                ChatOperationMenu object = (ChatOperationMenu) next.extendObject;
                if (object.getAttr() == 2 ||
                        object.getAttr() == 3) {
                    iterator.remove();
                }
            }
        }
    }

    private void applyForAvCall() {
        // The second setContentText call replaces the first, so the dialog shows the "apply" text.
        new EMobileDialog(requireActivity())
                .setContentText(getString(R.string.apply_for_av_call_request))
                .setContentText(getString(R.string.apply))
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        sendAvCallApply();
                    }
                })
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isBack) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void sendAvCallApply() {
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().sendMessage(ChatTarget.getHelperMsgTarget(), MsgObject.getTextObject(getString(R.string.apply_for_av_call)), new SendMessageCallback() {

            @Override
            public void onError(ErrorMsg errorMsg) {
            }

            @Override
            public void onMessageAction(UIMessage uiMessage) {
                // The helper conversation is opened only after the apply message reports success.
                // Errors are ignored silently.
                if (uiMessage.status.isSuccess()) {
                    Intent intent = WeaverIM.startConversationIntent(requireActivity(), ChatTarget.getHelperMsgTarget());
                    startActivity(intent);
                    // The transition override runs only while the fragment is still attached to an
                    // activity.
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
                    }
                }
            }
        }));
    }

    @Override
    public void getCallMember(int type, Provider<List<User>> provider) {
        // Private and secret-private chats need no picker. The call members are always the
        // logged-in user plus the chat peer, in that order.
        if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
            List<User> list = new ArrayList<>();
            list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
            list.add(new User(chatTarget.getCid(), chatTarget.getUid()));
            provider.onReturn(list);
        } else if (chatTarget.getConversationType() == ConversationType.GROUP) {
            ArrayList<String> selectPic = new ArrayList<>();
            ArrayList<String> disableList = new ArrayList<>();
            selectPic.add(LoginClient.getLoginUid());
            disableList.add(LoginClient.getLoginUid());
            SelectUserExtraData selectUserExtraData = new SelectUserExtraData();
            selectUserExtraData.chatTarget = this.chatTarget;
            selectUserExtraData.isLocalH5 = true;
            // The extra data is registered with the data manager before the picker opens and is
            // also passed to it directly.
            SelectUserDataManager.getInstance().setExtraDataByVideoCall(selectUserExtraData);
            SelectUserHelper.selectUserInVideo(requireActivity(), selectPic, null, disableList, null,
                    null, null, new SelectUserHelper.SelectUserCallback() {

                        @Override
                        public void onSelectCallback(HashSet<User> selectPic) {
                            List<User> list = new ArrayList<>(selectPic);
                            provider.onReturn(list);
                        }
                    }, selectUserExtraData);
        }
    }


    @Override
    public void onGalleryClick(final List<String> filePathList, boolean needBurnImage, boolean needBurnMedia) {
        // Burn type 0 means neither burn flag is set, or both are. 1 means images only, and 2
        // means media only.
        int burnType = 0;
        if (needBurnImage && !needBurnMedia) {
            burnType = 1;
        } else if (!needBurnImage && needBurnMedia) {
            burnType = 2;
        }
        ConversationFragment conversationFragment = this.conversationFragment;
        // Reply mode forces burn type 1 whatever flags the caller passed.
        if (conversationFragment != null && conversationFragment.isReplyMode()) {
            burnType = 1;
        }

        String sendStr = getString(R.string.send);
        // A group with a cached anonymous setting gets the anonymous send label on the gallery's
        // send button.
        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            if (AppCache.getCachedGroupAnonymous(chatTarget.getGroupId()) != null) {
                sendStr = getString(R.string.send_anonymous);
            }
        }

        PictureSelector.create(requireActivity())
                .openGallery(burnType)
                .isCamera(false)
                .isSendStr(true) // 启用直接发送消息的能力
                .maxSelectNum(9)
                .selectionMode(2)
                .enableCrop(false)
                .scaleEnabled(true)
                .isDragFrame(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .compress(true)
                .compressSavePath(EtFileUtils.getPictureCompressPath())
                .setOutputCameraPath(EtFileUtils.getPictureCarmerPath())
                .glideOverride(160, 160)
                .isGif(true)
                .openClickSound(true)
                .forResult(new CommonCallback<List<LocalMedia>, Throwable>() {
                    @Override
                    public void onSuccess(List<LocalMedia> result) {
                        if (result != null && !result.isEmpty()) {
                            for (LocalMedia media : result) {
                                // Path precedence for compressed media: compress path, then the
                                // Android Q copy path, then the raw path. Uncompressed media
                                // starts from an empty string, which the check below replaces.
                                String compressPath = media.isCompressed() ?
                                        (StringUtil.isNotEmpty(media.getCompressPath()) ? media.getCompressPath() :
                                                (StringUtil.isNotEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath() : media.getPath())) : "";
                                // Media whose compressed file is missing or empty (length 0)
                                // counts as having no compressed copy, so the original path is
                                // sent.
                                CharSequence path = new File(compressPath).length() > 0 ? compressPath : "";
                                if (TextUtils.isEmpty(path)) {
                                    // Fallback when compression produced nothing usable. The
                                    // Android Q copy is preferred over the raw path.
                                    path = StringUtil.isNotEmpty(media.getAndroidQToPath()) ? media.getAndroidQToPath() : media.getPath();
                                }
                                // Results are appended to the caller's list, so any paths already
                                // in filePathList are sent along with the new picks.
                                filePathList.add((String) path);
                            }
                            // Reply mode hands the images to the reply keyboard instead of sending
                            // them at once. Both branches and the clear call below use
                            // conversationFragment. Only the first branch checks it for null.
                            if (ConversationContainerFragment.this.conversationFragment != null
                                    && ConversationContainerFragment.this.conversationFragment.isReplyMode()) {
                                ConversationContainerFragment.this.conversationFragment.startRichInReplyModeKeyBoardImg(filePathList);
                            } else {
                                ConversationContainerFragment.this.conversationFragment.onMediaSend(filePathList, false);
                            }
                            // Runs after either branch so the gallery selection in the
                            // conversation view is reset once the paths have been handed over.
                            ConversationContainerFragment.this.conversationFragment.onClearImageSelected();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    // Applies the cached server-side menu configuration to the failed-message menus.
    private void matchFailedMessageMenus(List<MessageOperationMenu> resultList, UIMessage item) {
        // Reads the cached menu configuration synchronously; a null or unsuccessful result leaves
        // resultList exactly as built.
        MessageOperationMenuResult syn = CacheAPI.getSyn(MessageOperationMenuResult.class);
        if (syn != null && syn.isSuccess()) {
            if (syn.getMessageOperationMenuList() != null && !syn.getMessageOperationMenuList().isEmpty()) {
                List<MessageOperationMenu> messageOperationMenuList = syn.getMessageOperationMenuList();
                List<MessageOperationMenu> getAll;
                ConversationFragment conversationFragment = this.conversationFragment;
                // The filter depends on whether the chat input is hidden; an empty result falls
                // back to a copy of the full cached list, so a filter that removes everything does
                // not hide all menus.
                getAll = MessageOperationUtils.filterMenusInChatWithUnInput(messageOperationMenuList, conversationFragment != null && conversationFragment.isChatInputHide(), 0);
                if (getAll.isEmpty()) {
                    getAll = new ArrayList();
                    getAll.addAll(messageOperationMenuList);
                }

                // Cached entries whose func code matches no locally built menu are dropped, so the
                // cache can relabel or reorder menus but never add an action this message did not
                // earn.
                Iterator it = getAll.iterator();
                while(it.hasNext()) {
                    MessageOperationMenu menu = (MessageOperationMenu)it.next();
                    if (menu != null) {
                        try {
                            boolean find = false;
                            Iterator resultIterator = resultList.iterator();

                            while(resultIterator.hasNext()) {
                                MessageOperationMenu menu1 = (MessageOperationMenu)resultIterator.next();
                                if (menu1.getFunc() == menu.getFunc()) {
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                it.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The surviving cached entries are rebuilt in cache order; a match reuses the
                // locally built menu, so its onSelected action is kept, and it takes the cached
                // name, attributes and order.
                if (!getAll.isEmpty()) {
                    List<MessageOperationMenu> newMenuList = new ArrayList();
                    Iterator<MessageOperationMenu> menuIterator = getAll.iterator();
                    while (menuIterator.hasNext()) {
                        MessageOperationMenu menu = menuIterator.next();
                        boolean find = false;
                        Iterator resultIterator = resultList.iterator();
                        while (resultIterator.hasNext()) {
                            MessageOperationMenu menu1 = (MessageOperationMenu) resultIterator.next();
                            if (menu1.getFunc() == menu.getFunc()) {
                                find = true;
                                menu1.setName(menu.getName());
                                // A blank i18n key, "0" or "-1" is treated as no key, so the local
                                // key is kept; a blank icon or link and a null group detail
                                // likewise keep the local values.
                                if (!TextUtils.isEmpty(menu.getNameI18n())
                                        && !"0".equals(menu.getNameI18n())
                                        && !"-1".equals(menu.getNameI18n())) {
                                    menu1.setNameI18n(menu.getNameI18n());
                                }
                                if (!TextUtils.isEmpty(menu.getIcon())) {
                                    menu1.setIcon(menu.getIcon());
                                }
                                menu1.setAttr(menu.getAttr());
                                menu1.setMenuCode(menu.getMenuCode());
                                menu1.setMenuSign(menu.getMenuSign());
                                menu1.setMultiSelect(menu.getMultiSelect());
                                menu1.setId(menu.getId());
                                menu1.setChatAttr(menu.getChatAttr());
                                if (menu.getGroupDetail() != null) {
                                    menu1.setGroupDetail(menu.getGroupDetail());
                                }
                                if (!TextUtils.isEmpty(menu.getLinkUrl())) {
                                    menu1.setLinkUrl(menu.getLinkUrl());
                                }
                                menu1.setShowOrder(menu.getShowOrder());
                                menu1.setInstructId(menu.getInstructId());
                                menu1.setOpenMode(menu.getOpenMode());
                                menu1.setShowType(menu.getShowType());
                                menu1.setUnInChat(menu.getUnInChat());
                                menu1.setUseInDetail(menu.getUseInDetail());

                                menu1.setGroupMark(menu.getGroupMark());
                                menu1.setGroupMarkClosed(menu.getGroupMarkClosed());

                                menu1.setwShow(menu.getwShow());
                                newMenuList.add(menu1);
                                break;
                            }
                        }
                        // Only reachable when getFunc values compare differently from the pruning
                        // pass above, since every survivor there had a match.
                        if (!find) {
                            newMenuList.add(menu);
                        }
                    }
                    // Only newMenuList reaches dealWithResultList; resultList itself is not
                    // refilled with the merged menus here.
                    MessageOperationUtils.dealWithResultList(newMenuList, item, chatTarget, mGroupInfo);
                } else {
                    // If no cached entry matched any local menu, the failed message ends up with
                    // no menus at all.
                    resultList.clear();
                }
            } else {
                // A successful cache result with an empty menu list also clears every menu; a
                // missing or unsuccessful cache leaves resultList unchanged.
                resultList.clear();
            }
        }
    }

    /**
     * Builds menus only for messages that failed or are still sending; any other status returns
     * resultList untouched. serialNum counts up from 1 in the order menus are added, giving
     * resend, copy, forward, delete.
     */
    private List<MessageOperationMenu> getFailedMessageMenus(View v, UIMessage item, List<MessageOperationMenu> resultList) {
        if (item.status.isFailed() || item.status.isSending()) {
            int serialNum = 0;
            if (item.status.isFailed()) {
                // In private and secret private chats resend depends on the single-chat send
                // permission; in other chats it is blocked once the topic has ended. Both cases
                // exclude friend-apply conversations, and sending messages never get resend.
                if (this.chatTarget != null && (this.chatTarget.getConversationType() == ConversationType.PRIVATE || this.chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                    if (isSingleChatSendPermission() && !this.isFriendApply()) {
                        ++serialNum;
                        resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"), R.drawable.et_ic_options_recover_send, MessageOperationMenu.MESSAGE_OPERATION_FUNC_RETRY, serialNum) {
                            public void onSelected(UIMessage item) {
                                ConversationContainerFragment.this.conversationFragment.resendMessage(item);
                            }
                        });
                    }
                } else if (!this.isEndTopicStatus() && !this.isFriendApply()) {
                    ++serialNum;
                    resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"), R.drawable.et_ic_options_recover_send, MessageOperationMenu.MESSAGE_OPERATION_FUNC_RETRY, serialNum) {
                        public void onSelected(UIMessage item) {
                            ConversationContainerFragment.this.conversationFragment.resendMessage(item);
                        }
                    });
                }
            }

            // Types 19, 24 and 25 count as copyable only when their content is not empty; types 1
            // and 26 are copyable regardless.
            boolean isJsonMsg = (19 == item.messageType || 24 == item.messageType || 25 == item.messageType) && !TextUtils.isEmpty(item.content);
            if (item.messageType == 1 || isJsonMsg || item.messageType == 26) {
                if (this.isCopyPermission()) {
                    ++serialNum;
                    resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"), R.drawable.et_ic_options_copy, MessageOperationMenu.MESSAGE_OPERATION_FUNC_COPY, serialNum) {
                        public void onSelected(UIMessage item) {
                            UIMessage newItem = ConversationContainerFragment.this.conversationNewObject(item);
                            if (SystemUtils.copyToClipboard(ConversationContainerFragment.this.mContext, newItem.content)) {
                                MessageCopyManager.getInstance().saveMessageCopyData(newItem.content, item);
                                ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "41754", "复制成功"));
                            } else {
                                ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "41755", "复制失败"));
                            }
                        }
                    });
                }
            }

            // Forward is offered for every type except 3 and is skipped when des is "1".
            if (item.messageType != 3 && !"1".equals(item.des)) {
                ++serialNum;
                resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("52806", "转发"), R.drawable.et_ic_options_resend, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSMIT, serialNum) {
                    public void onSelected(final UIMessage item) {
                        UIMessage uiMessage = null;
                        // Types 24 and 25 are forwarded as plain text: a parcel copy is retyped to
                        // 1 and its JSON body rewritten, so the original item keeps its type. A
                        // failed rewrite is only logged and the copy is still converted.
                        if (item.messageType == 24 || item.messageType == 25) {
                            UIMessage copy = (UIMessage) ParcelUtil.copy(item);
                            copy.messageType = 1;

                            try {
                                copy.message.getMsgO().setType(copy.messageType + "");
                                copy.message.setMsg(GsonUtil.toJson(copy.message.getMsgO()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            uiMessage = ParcelCopyUtil.tranformMsgTxt(copy, item.content, false, false);
                        } else {
                            uiMessage = (UIMessage) ParcelUtil.copy(item);
                            // Other types forward only the selected text, and their sa data is
                            // reset on the converted copy.
                            String content = item.selectString;

                            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, content, false, false);
                            IMUtils.resetMsgSaDatas(uiMessage);
                        }

                        // The failed message is resent before the conversation picker opens, so
                        // the forward uses the message returned on success rather than the local
                        // copy.
                        WeaverIMClient.getInstance().resendFailedMessage(ConversationContainerFragment.this.chatTarget, uiMessage, new ResendFailMsgCallback<UIMessage>() {
                            public void onSuccess(UIMessage uiMessage) {
                                // For a cooperate file message whose original item has no entityId
                                // yet, the dt field and entityId from the resent message are
                                // written back onto the item.
                                if (IMUtils.isCooperateFileMsg(uiMessage) && TextUtils.isEmpty(item.entityId)) {
                                    try {
                                        item.message.getMsgO().setDt(uiMessage.message.getMsgO().getDt());
                                        item.message.setMsg(GsonUtil.toJson(item.message.getMsgO()));
                                        item.entityId = uiMessage.entityId;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                ConversationContainerFragment.this.dismissDelayProgressDialog();
                                ForwardMsgParam forwardMsgParam = new ForwardMsgParam(1, uiMessage, ConversationContainerFragment.this.chatTarget);
                                // Marks this as a common forward of one message, type 1, from the
                                // current chat.
                                forwardMsgParam.common_forward = 1;

                                AppLandModeManager.getInstance().startSelectConversation(ConversationContainerFragment.this.getActivity(), forwardMsgParam);
                            }

                            public void showProgressDialog(int contentResId) {
                                ConversationContainerFragment.this.showDelayProgressDialog();
                            }

                            public void onError(UIMessage uiMessage) {
                                ConversationContainerFragment.this.dismissDelayProgressDialog();
                            }
                        });
                    }
                });
            }

            ++serialNum;
            resultList.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"), R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, serialNum) {
                public void onSelected(UIMessage item) {
                    ConversationContainerFragment.this.conversationFragment.deleteFailedMsg(item);
                }
            });

            // A failure while merging the cached configuration is only logged, so the locally
            // built menus are still returned.
            try {
                matchFailedMessageMenus(resultList, item);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

        return resultList;
    }

    @Override
    public List<MessageOperationMenu> createContextMenu(View v, UIMessage item) {
        // Delegates with a trailing 0 to the three-argument overload.
        return this.createContextMenu(v, item, 0);
    }

    /**
     * Builds the operation menu shown when a chat message is long-pressed.
     */
    @Override
    public List<MessageOperationMenu> createContextMenu(final View v, final UIMessage item, final int filterType) {
        // For filterType 1 and 2 the emoji-reply flag and the cached message info are left
        // untouched; every other filter resets the flag and saves the pressed message's id.
        if (filterType != 1 && filterType != 2) {
            AppCacheUtils.putBoolean("KEY_IS_SHOW_EMOJI_REPLY", false);
            // The msgId and chat target are written here and saved through CacheAPI, so code that
            // later reads the saved GetMsgInfoVo sees the pressed message.
            if (mGetMsgInfoVo != null) {
                // 此处设置msgId
                mGetMsgInfoVo.setMsgId(item.id);
                mGetMsgInfoVo.setChatTarget(chatTarget);
                CacheAPI.save(mGetMsgInfoVo);
            }
        }

        List<MessageOperationMenu> menu = new ArrayList<>();
        // Only messages that carry a payload are checked; a message with a null payload skips this
        // check and continues.
        if (item.message != null && !isE9HasOperation(item)) {
            // e9 不支持的消息 且没有任何操作需求，则不包含任何长按菜单item
            return menu;
        }

        // The helper conversation and the file assistant keep their menus even when the chat-info
        // switch is off.
        if ((!ChatInfoUtils.isChatInfoOpen() &&
                (conversationType != ConversationType.HELPER && !chatTarget.isEteamsFileAssistant()))) {
            // 聊天信息开关未打开，则不包含任何长按菜单item，app助手和文件传输助手除外
            return menu;
        }

        // In a group, an open chat-info switch is not enough; the group-info permission must also
        // be on, or the menu is empty.
        if (ChatInfoUtils.isChatInfoOpen() && conversationType == ConversationType.GROUP
                && !ChatInfoUtils.isGroupInfoEnable()) {
            // 群聊信息权限未打开，则返回空menu
            return menu;
        }

        // Failed or sending messages get a separate, shorter menu, except in the multi-message
        // assistant. This check runs before the view-specific branches, so it applies whichever
        // view was pressed.
        if ((item.status.isFailed() || item.status.isSending()) && chatTarget != null && !chatTarget.isMultiMsgAsst()) {
            return getFailedMessageMenus(v, item, menu);
        }

        // Long-press on the translation text view: copy and forward act on the cached translation,
        // not on the original content.
        if (v.getId() == R.id.et_tv_translation) {
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                    R.drawable.et_ic_options_copy, MessageOperationMenu.MESSAGE_OPERATION_FUNC_COPY, 1) {
                @Override
                public void onSelected(UIMessage message) {
                    // Reads the translation from AppCache by message id rather than from the
                    // message field, so this copy depends on that cache being filled.
                    String translation = AppCache.getCachedTranslation(message.id);
                    if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                        MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41754", "复制成功"));

                    } else {
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41755", "复制失败"));

                    }
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "52806", "转发"),
                    R.drawable.et_ic_options_resend, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSMIT, 2) {
                @Override
                public void onSelected(UIMessage message) {
                    // The message is copied before the send-analytics data is reset, so the
                    // displayed message keeps its own data.
                    UIMessage copyMessage = messageCopyNewMessage(message);

                    IMUtils.resetMsgSaDatas(copyMessage);

                    ForwardMsgParam param = new ForwardMsgParam(1, copyMessage, chatTarget);
                    param.common_forward = 1;
                    AppLandModeManager.getInstance().startSelectConversation(requireActivity(), param);
                }
            });
        } else if (v.getId() == R.id.tv_translation_view
                || v.getId() == R.id.progresbar_str
                || v.getId() == R.id.rl_append_layout || v.getId() == R.id.et_append_rich_content) {
            // 服务端下发的操作里含有复制时才提供复制
            boolean hasCopyOperation = false;
            // Read synchronously from cache; a missing result or an empty list means no copy item.
            MessageOperationMenuResult syn = CacheAPI.getSyn(MessageOperationMenuResult.class);
            if (syn != null) {
                List<MessageOperationMenu> operationList = syn.getMessageOperationMenuList();
                if (operationList != null) {
                    for (MessageOperationMenu operation : operationList) {
                        if (operation.getFunc() == -1) {
                            hasCopyOperation = true;
                            break;
                        }
                    }
                }
            }
            // Sequence numbers run on from the copy item: hide is 2 when copy is present and 1
            // when it is not.
            int sequence = 0;
            if (hasCopyOperation) {
                sequence = 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                        R.drawable.et_ic_options_copy, MessageOperationMenu.MESSAGE_OPERATION_FUNC_COPY, 1) {
                    @Override
                    public void onSelected(UIMessage message) {
                        String translation = null;
                        // For append views, the text to copy comes from the append data keyed by
                        // the view's tag, which must hold the action id as a String. A missing tag
                        // or entry leaves translation null, and the copy-failed message is shown.
                        if (v.getId() == R.id.rl_append_layout || v.getId() == R.id.et_append_rich_content) {
                            // 配图追加消息
                            if (message.isAppendMsg) {
                                String actionId = (String) v.getTag();
                                if (!TextUtils.isEmpty(actionId)
                                        && message.append_msgDt != null && !message.append_msgDt.isEmpty()) {
                                    ArrayList<MsgDataValue> msgDateList = message.append_msgDt.get(actionId);
                                    if (msgDateList != null) {
                                        Msg msg = new Msg();
                                        msg.setDt(msgDateList);
                                        translation = IMUtils.getRichSubTitle(msg);
                                    }
                                }
                            }
                        } else {
                            // 直接复制翻译文本
                            translation = message.translation_str;
                        }
                        if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                            MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41754", "复制成功"));

                        } else {
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41755", "复制失败"));
                        }
                    }
                });
            }
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56818", "隐藏"),
                    R.drawable.et_ic_options_hide, -15, sequence + 1) {
                @Override
                public void onSelected(UIMessage message) {
                    // Hiding a translation sets state 2 and saves the hidden flag. Hiding an
                    // append view only resets that action's append state to 2 and is not written
                    // to the database.
                    if (v.getId() != R.id.rl_append_layout && v.getId() != R.id.et_append_rich_content) {
                        message.translation_state = 2;
                        IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                        boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                        dao.update(
                                message.id
                                , isGroup
                                        ? chatTarget.getGroupId() + ""
                                        : chatTarget.getUid()
                                , false, isGroup);
                        conversationFragment.setVoiceToTextView(message);
                    } else if (message.isAppendMsg) {
                        String actionId = (String) v.getTag();
                        if (!TextUtils.isEmpty(actionId)) {
                            message.resetMessageAppend_state(actionId, 2);
                            conversationFragment.setMessageAddAppendViews(message);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.tv_txt_translate) {
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                    R.drawable.et_ic_options_copy, MessageOperationMenu.MESSAGE_OPERATION_FUNC_COPY, 1) {
                @Override
                public void onSelected(UIMessage message) {
                    String translation = message.translation_str;
                    if (SystemUtils.copyToClipboard(requireActivity(), translation)) {
                        MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41754", "复制成功"));

                    } else {
                        showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                "41755", "复制失败"));

                    }
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "52806", "转发"),
                    R.drawable.et_ic_options_resend, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSMIT, 2) {
                @Override
                public void onSelected(UIMessage message) {
                    if (IMUtils.isFilterFileDeleteInForward(message)) {
                        AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                        return;
                    }
                    // Forwarding sends a copy whose content is replaced by the translated text, so
                    // the original message is not changed.
                    UIMessage ui = (UIMessage) ParcelUtil.copy(message);
                    ui.content = message.translation_str;
                    IMUtils.resetMsgSaDatas(ui);

                    ForwardMsgParam param = new ForwardMsgParam(1, ui, chatTarget);
                    param.common_forward = 1;
                    AppLandModeManager.getInstance().startSelectConversation(requireActivity(), param);
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("87155", "关注"),
                    R.drawable.et_ic_options_collect, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ATTENTION, 3) {
                @Override
                public void onSelected(UIMessage message) {
                    UIMessage ui = (UIMessage) ParcelUtil.copy(message);
                    // The watch item is built from a copy whose text is the translation, then
                    // emoji data is converted for the JS API before it is sent.
                    UIMessage copyMessage = EmojiUtils.emojiDataTransformForJsapi(ParcelCopyUtil.tranformMsgTxt(ui,
                            message.translation_str, false, true), true);
                    addMsgWatch(chatTarget, Collections.singletonList(copyMessage), 0);
                }
            });
            menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(), "140419", "收起译文"),
                    R.drawable.et_ic_options_hide, -101, 4) {
                @Override
                public void onSelected(UIMessage message) {
                    message.translation_state = 2;
                    conversationFragment.setTranslateMsgState(message);
                    boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                    IMTranslateDao.getInstance(mContext).update(
                            message.id
                            , isGroup
                                    ? chatTarget.getGroupId() + ""
                                    : chatTarget.getUid()
                            , false, isGroup);
                }
            });
            // Filters and orders the local items by the server-sent operations for this message.
            MessageOperationUtils.matchMessageOperationToNet(menu, item);
            return menu;
        } else {
            // senderIsAssistant checks item for null, but the lines below dereference item
            // directly, so item is assumed to be non-null here.
            boolean senderIsAssistant = item != null && item.sender != null && item.sender.isStatisticsAssistant();
            // Message types 16 and 18 offer only a local delete, followed by a server delete
            // request, and skip every other item.
            boolean isChangeName = item.messageType == 16 || item.messageType == 18;
            if (isChangeName) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                        R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, 1) {
                    @Override
                    public void onSelected(UIMessage message) {
                        new EMobileDialog(requireActivity())
                                .setTitleText(LanguageUtil.getTextFromId("123139", "确定删除该消息？"))
                                .setContentText(LanguageUtil.getTextFromId("124938", "仅删除自己的消息，不影响他人正常查看"))
                                .showCancelButton(true)
                                .showConfirmButton(true)
                                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                                .setConfirmText(LanguageUtil.getTextFromId("40289", "确定"))
                                .setConfirmClickListener(dialog -> {
                                    // The local row is removed first, then the dialog is closed,
                                    // and finally the delete is requested from the server.
                                    conversationFragment.deleteMsg(message, false);
                                    dialog.dismissWithAnimation();
                                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                                }).setCancelClickListener((dialog, view) -> dialog.dismissWithAnimation())
                                .show();
                    }
                });
                MessageOperationUtils.matchMessageOperationToNet(menu, item);
                return menu;
            }
            // 这些类型的消息没有长按菜单
            if (item.messageType == 6 || item.messageType == 10
                    || item.messageType == 11 || item.messageType == 14) {
                return menu;
            }

            boolean mIsFailureMessage = item.messageType == 12;
            // A message with no id, or one that failed, exists only on this device. Forward,
            // delete-for-all, revoke and most other items are left out for it.
            boolean mIsOnlyLocal = TextUtils.isEmpty(item.id) || item.status.isFailed();
            boolean mIsRichAppend = false;
            // Types 19, 24 and 25 count as rich or append text and can be copied only when their
            // content is not empty.
            if ((item.messageType == 19
                    || item.messageType == 24
                    || item.messageType == 25)
                    && !TextUtils.isEmpty(item.content)) {
                mIsRichAppend = true;
            }

            // Each added item takes the next sequence number, which sets its order; the ++ form
            // and the explicit +1 form both have the same effect.
            int mSequenceNumber = 0;
            if ((item.messageType == 1 || mIsRichAppend || item.messageType == 26)
                    && !mIsFailureMessage && isCopyPermission()) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56606", "复制"),
                        R.drawable.et_ic_options_copy, MessageOperationMenu.MESSAGE_OPERATION_FUNC_COPY, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage messageCopy = conversationNewObject(message);
                        String translation = messageCopy.content;
                        if (SystemUtils.copyToClipboard(mContext, translation)) {
                            MessageCopyManager.getInstance().saveMessageCopyData(translation, message);
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41754", "复制成功"));
                        } else {
                            showMessage(LanguageUtil.getTextFromId(ConversationContainerFragment.this.getActivity(),
                                    "41755", "复制失败"));

                        }
                    }
                });
            }

            // Type 3 (voice) is never forwarded from this branch; it gets the voice-to-text item
            // instead.
            if (!mIsFailureMessage && !mIsOnlyLocal && item.messageType != 3) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("52806", "转发"),
                        R.drawable.et_ic_options_resend, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSMIT, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (IMUtils.isFilterFileDeleteInForward(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        UIMessage copyMessage;
                        // For types 24 and 25 the forwarded copy is rewritten as a type 1 text
                        // message. This is done both in messageType and in the serialized msg
                        // JSON, so the receiver treats it as plain text.
                        if (message.messageType == 24 || message.messageType == 25) {
                            copyMessage = (UIMessage) ParcelUtil.copy(message);
                            copyMessage.messageType = 1;
                            // A payload that cannot be rewritten is only logged, and the copy is
                            // still turned into text and forwarded.
                            try {
                                copyMessage.message.getMsgO().setType(copyMessage.messageType + "");
                                copyMessage.message.setMsg(GsonUtil.toJson(copyMessage.message.getMsgO()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            copyMessage = ParcelCopyUtil.tranformMsgTxt(copyMessage,
                                    message.content, false, false);
                        } else {
                            copyMessage = conversationNewObject(message);
                            IMUtils.resetMsgSaDatas(copyMessage);
                        }

                        ForwardMsgParam param = new ForwardMsgParam(1, copyMessage, chatTarget);
                        param.common_forward = 1;
                        AppLandModeManager.getInstance().startSelectConversation(getActivity(), param);
                    }
                });
            }

            // Voice-to-text is offered only while the message is not in translation state 0 or 1,
            // where the text is already shown or pending.
            if (!mIsOnlyLocal && item.messageType == 3
                    && item.translation_state != 0
                    && item.translation_state != 1) {
                mSequenceNumber = mSequenceNumber + 1;
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("98544", "转文字"),
                        R.drawable.options_voice_text, -15, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        String userId = isGroup()
                                ? String.valueOf(chatTarget.getGroupId())
                                : chatTarget.getUid();
                        String translation = null;
                        IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                        // This queries by item.id, the id captured when the menu was built; the
                        // message passed to the callback is used for everything else.
                        String[] result = dao.querySingleByIshow(item.id, userId, isGroup(), false);
                        if (result != null && result.length > 0) {
                            translation = result[0];
                        }
                        // If no saved text exists, the transcript already present in the payload's
                        // first data entry is used and stored asynchronously. If the payload has
                        // no such entry, the exception is caught and the server conversion below
                        // runs.
                        if (TextUtils.isEmpty(translation)) {
                            try {
                                translation = message.message.getMsgO().getDt().get(0).getVideo().getV();
                                if (!TextUtils.isEmpty(translation)) {
                                    message.voiceRed = true;
                                    dao.asyncInsertUsageRecord(message.id, translation,
                                            isGroup()
                                                    ? chatTarget.getGroupId() + ""
                                                    : chatTarget.getUid(), true, isGroup());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // With text available, the message is shown as state 1 and its voice
                        // status is marked read. Without text, voiceToText asks for a conversion.
                        if (!TextUtils.isEmpty(translation)) {
                            message.translation_state = 1;
                            message.translation_str = translation;
                            message.voiceRed = true;
                            markVoiceMsgRead(message);
                            dao.update(
                                    message.id
                                    , isGroup()
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , true, isGroup());
                            conversationFragment.setVoiceToTextView(message);
                        } else {
                            voiceToText(message);
                        }
                    }
                });
            }

            if (item.messageType != 10 && item.messageType != 11
                    && !mIsFailureMessage && !mIsOnlyLocal) {
                // Refreshes mGroupInfo from the cache before any role or disabled-view checks. The
                // lookup uses the groupId already held, so an empty starting GroupInfo keeps its
                // defaults.
                if (AppCache.getCachedGroup(mGroupInfo.groupId) != null) {
                    mGroupInfo = AppCache.getCachedGroup(mGroupInfo.groupId);
                    if (mGroupInfo != null) {
                        cacheGroupMemberCount(mGroupInfo.memberCount);
                    }
                }
                // 回复消息
                if (!item.sender.isLoginUser()
                        && !item.sender.isHelper()
                        && !item.sender.isApprovalRobot()
                        && chatTarget.getConversationType() == ConversationType.GROUP
                        && item.messageType != 25) {
                    // && binds tighter than ||, so filterType 1 or 2 adds reply even when the
                    // group is disabled, the topic has ended, or the input is hidden. The same
                    // pattern applies to quote below.
                    if (mGroupInfo != null
                            && !mGroupInfo.isShowDisableView()
                            && !isEndTopicStatus()
                            && !conversationFragment.isChatInputHide()
                            || filterType == 2
                            || filterType == 1) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56822", "回复"),
                                R.drawable.et_ic_options_reply, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REPLY, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (chatTarget.getConversationType() == ConversationType.GROUP) {
                                    // Reply and quote act on a copy whose own reply is cleared, so
                                    // a quote never nests the quoted message's reply.
                                    UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                    uiMessage.replyMessage = null;
                                    if (mOnClickReplyListener != null) {
                                        mOnClickReplyListener.onReplyOrRef(uiMessage, true);
                                    } else {
                                        conversationFragment.insertReplyMessage(uiMessage, true, false);
                                    }
                                }
                            }
                        });
                    }
                }
                // 引用消息
                if (chatTarget != null && item.messageType != 25 && (
                        chatTarget.getConversationType() == ConversationType.PRIVATE
                                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                        || chatTarget.isEteamsHelper()) {
                    if ((isSingleChatSendPermission() && !isFriendApply() && !conversationFragment.isChatInputHide())
                            || filterType == 2
                            || filterType == 1) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56607", "引用"),
                                R.drawable.et_ic_options_ref, MessageOperationMenu.MESSAGE_OPERATION_FUNC_CITE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                uiMessage.replyMessage = null;
                                if (mOnClickReplyListener != null) {
                                    mOnClickReplyListener.onReplyOrRef(uiMessage, false);
                                } else {
                                    conversationFragment.insertRefMessage(uiMessage, true);
                                }
                            }
                        });
                    }
                } else {
                    if (mGroupInfo != null
                            && !mGroupInfo.isShowDisableView()
                            && !isEndTopicStatus()
                            && item.messageType != 25
                            && ((!isFriendApply() && !conversationFragment.isChatInputHide())
                            || filterType == 2
                            || filterType == 1)) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56607", "引用"),
                                R.drawable.et_ic_options_ref, MessageOperationMenu.MESSAGE_OPERATION_FUNC_CITE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                UIMessage uiMessage = (UIMessage) ParcelUtil.copy(message);
                                uiMessage.replyMessage = null;
                                if (mOnClickReplyListener != null) {
                                    mOnClickReplyListener.onReplyOrRef(uiMessage, false);
                                } else {
                                    conversationFragment.insertRefMessage(uiMessage, true);
                                }
                            }
                        });
                    }
                }
            }

            // 增加表情消息
            if (item.messageType == 21
                    && !mIsOnlyLocal
                    && ChatInfoUtils.isChatInfoAllowEmoji()) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("95898", "添加"),
                        R.drawable.ic_icon_addemoji, MessageOperationMenu.MESSAGE_OPERATION_FUNC_EXPRESSION, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.addExpressionMessage(message);
                    }
                });
            }

            // This test-tenant branch and the tenant check below have no effect on the menu.
            if (EtUtility.isTestTenant() && !mIsOnlyLocal
                    && item.messageType != 1
                    && item.messageType != 2) {
                int messageType = item.messageType;
            }
            EtUtility.isEteamsTenant();

            // 重发
            if (item.status.isFailed() && chatTarget != null
                    && (
                    chatTarget.getConversationType() == ConversationType.PRIVATE
                            || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                if ((isSingleChatSendPermission() && !isFriendApply())) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"),
                            R.drawable.et_ic_options_recover_send, MessageOperationMenu.MESSAGE_OPERATION_FUNC_RETRY, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            conversationFragment.resendMessage(message);
                        }
                    });
                }
            } else if (item.status.isFailed() && !isEndTopicStatus() && !isFriendApply()) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("71371", "重发"),
                        R.drawable.et_ic_options_recover_send, MessageOperationMenu.MESSAGE_OPERATION_FUNC_RETRY, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.resendMessage(message);
                    }
                });
            }
            // Local-only messages offer just delete of the failed copy. Server deletes and every
            // revoke rule apply only to messages the server knows.
            if (mIsOnlyLocal) {
                if (item.status.isFailed()) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                            R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            conversationFragment.deleteFailedMsg(message);
                        }
                    });
                }
            } else {
                // 删除
                if (item.status.isSuccess() && ChatInfoUtils.isChatInfoDelMsg() && item.messageType != 25) {
                    // Delete type 2 limits delete to group hosts and admins. Type 3 lets hosts and
                    // admins choose delete for everyone; any other type offers only a normal
                    // delete.
                    if (ChatInfoUtils.getChatInfoDelMsgType() == 2
                            && chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP
                            && (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType))) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                                R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                //只有管理员可删除的类型
                                showOnlyGoableDelete(message);
                            }
                        });
                    } else if (ChatInfoUtils.getChatInfoDelMsgType() != 2) {
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56819", "删除"),
                                R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (chatTarget != null
                                        && chatTarget.getConversationType() == ConversationType.GROUP
                                        && GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)
                                        && ChatInfoUtils.getChatInfoDelMsgType() == 3) {
                                    showAllGoableDelete(message);
                                } else {
                                    showNormalDelete(message);
                                }
                            }
                        });
                    }
                }
                // Server time is in seconds and is scaled to milliseconds before the message time
                // is subtracted. For example, 1700000100 s minus 1700000000000 ms gives 100000 ms.
                long difLocalAndServiceTalkTime = NumberUtils.toLong(WeaverIMClient.getSerTime()) * 1000L
                        - item.time;
                if (item.messageType != 25) {
                    if (item.sender.isLoginUser()) {
                        // Once the revoke window has passed (when REVOKE_LIMIT is non-negative),
                        // or for failure-type messages, only a group host or admin can revoke
                        // their own message.
                        if ((com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT >= 0L
                                && difLocalAndServiceTalkTime >= com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT)
                                || mIsFailureMessage) {
                            if (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)) {
                                if (!isFriendApply()) {
                                    // 撤回
                                    menu.add(new MessageOperationMenu(
                                            LanguageUtil.getTextFromId("56820", "撤回"),
                                            R.drawable.et_ic_options_revoke, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REVOKE, ++mSequenceNumber) {
                                        @Override
                                        public void onSelected(UIMessage message) {
                                            if (isDingMessage(message)) {
                                                requestDingDetail(message);
                                            } else {
                                                conversationFragment.revokeMessage(message);
                                            }
                                        }
                                    });
                                }
                            }
                        } else if (chatTarget != null &&
                                (chatTarget.getConversationType() == ConversationType.PRIVATE
                                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)) {
                            if (isSingleChatSendPermission() && !isFriendApply()) {
                                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56820", "撤回"),
                                        R.drawable.et_ic_options_revoke, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REVOKE, ++mSequenceNumber) {
                                    @Override
                                    public void onSelected(UIMessage message) {
                                        if (isDingMessage(message)) {
                                            requestDingDetail(message);
                                        } else {
                                            conversationFragment.revokeMessage(message);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (!isFriendApply()
                            ) {
                                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56820", "撤回"),
                                        R.drawable.et_ic_options_revoke, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REVOKE, ++mSequenceNumber) {
                                    @Override
                                    public void onSelected(UIMessage message) {
                                        if (isDingMessage(message)) {
                                            requestDingDetail(message);
                                        } else {
                                            conversationFragment.revokeMessage(message);
                                        }
                                    }
                                });
                            }
                        }
                    } else if (GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)
                            && isRevokeMemMsg() && !senderIsAssistant && !isFriendApply()) {
                        // 管理员撤回成员消息
                        menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId(getActivity(), "56820", "撤回"),
                                R.drawable.et_ic_options_revoke, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REVOKE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                conversationFragment.revokeMessage(message);
                            }
                        });
                    }
                } else {
                    // Type 25 messages: a member may revoke only their own entry inside the
                    // window, while an admin may always revoke. isAdded tells the admin dialog
                    // whether the user's own entry exists.
                    boolean isAdmin = GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType);
                    boolean isExit = false;
                    if (item.repeatMsgResult != null && item.repeatMsgResult.getUser_info() != null
                            && item.repeatMsgResult.getUser_info().size() > 0) {
                        for (RepeatMsgUserInfo userInfo : item.repeatMsgResult.getUser_info()) {
                            if (userInfo != null && userInfo.getUser() != null && userInfo.getUser().isLoginUser()) {
                                isExit = true;
                                break;
                            }
                        }
                    }
                    // && binds before ||, so isAdmin alone is enough, apart from the friend-apply
                    // check.
                    if (((com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT < 0L
                            || difLocalAndServiceTalkTime < com.zalmevel.app.imlib.constant.Constants.REVOKE_LIMIT)
                            && !mIsFailureMessage && isExit
                            || isAdmin) && !isFriendApply()) {
                        boolean isAdded = isExit;
                        menu.add(new MessageOperationMenu(
                                LanguageUtil.getTextFromId("56820", "撤回"),
                                R.drawable.et_ic_options_revoke, MessageOperationMenu.MESSAGE_OPERATION_FUNC_REVOKE, ++mSequenceNumber) {
                            @Override
                            public void onSelected(UIMessage message) {
                                if (isAdmin) {
                                    showAddOneRevokeDialog(isAdded, item);
                                } else {
                                    showSureDialog(message, 2);
                                }
                            }
                        });
                    }
                }
            }

            if (item.messageType != 25 && !mIsOnlyLocal) {
                mSequenceNumber = mSequenceNumber + 1;
                // 多选
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("56608", "多选"),
                        R.drawable.et_ic_options_multi, MessageOperationMenu.MESSAGE_OPERATION_FUNC_MULTIPLE, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        conversationFragment.resetFuncLayout();
                        // The shared static multi-select list is rebuilt for this message before
                        // it is handed to the bottom menu.
                        MessageOperationUtils.dealWithResultList(MessageOperationUtils.mMultiMenuList,
                                item, chatTarget, mGroupInfo, 2);
                        conversationFragment.addBottomMenuData(MessageOperationUtils.mMultiMenuList, message);
                        conversationFragment.enterSelectMode(message);
                    }
                });
            }

            if (Utils.isCooperateModuleLoad()
                    && (item.messageType == 1
                    || item.messageType == 24)) {
                // 转安排
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("66050", "转安排"),
                        R.drawable.icon_coop_trans_arrange, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ARRANGE, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (message != null) {
                            UIMessage uiMessage = null;
                            if (message.messageType == 1) {
                                uiMessage = conversationNewObject(message);
                            } else if (message.messageType == 24) {
                                uiMessage = (UIMessage) ParcelUtil.copy(message);
                            }
                            if (uiMessage != null) {
                                WrapCooperateOpen cooperateOpen = new WrapCooperateOpen();
                                cooperateOpen.setOpenType("OPEN_TYPE_TRANSFORM_ARRANGE");
                                cooperateOpen.setMessage(uiMessage);
                                cooperateOpen.setChatTarget(chatTarget);
                                if (conversationType != null) {
                                    cooperateOpen.setConversationType(conversationType.getName());
                                }
                                cooperateOpen.setChatTargetName(chatTargetName);
                                String visaInfo = cooperateOpen.generateJson();
                                MainOpenCooperateUtils.transformArrange(mContext, visaInfo);
                            }
                        }
                    }
                });
                // 转备忘
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("67321", "转备忘"),
                        R.drawable.et_ic_options_transfer_memo, MessageOperationMenu.MESSAGE_OPERATION_FUNC_MEMO, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (message != null) {
                            UIMessage uiMessage = null;
                            if (message.messageType == 1) {
                                uiMessage = conversationNewObject(message);
                            } else if (message.messageType == 24) {
                                uiMessage = (UIMessage) ParcelUtil.copy(message);
                            }
                            if (uiMessage != null) {
                                WrapCooperateOpen cooperateOpen = new WrapCooperateOpen();
                                cooperateOpen.setOpenType("OPEN_TYPE_TRANSFORM_MEMO");
                                cooperateOpen.setMessage(uiMessage);
                                cooperateOpen.setChatTarget(chatTarget);
                                if (conversationType != null) {
                                    cooperateOpen.setConversationType(conversationType.getName());
                                }
                                cooperateOpen.setChatTargetName(chatTargetName);
                                String visaInfo = cooperateOpen.generateJson();
                                MainOpenCooperateUtils.transformMemo(mContext, visaInfo);
                            }
                        }
                    }
                });
            }

            if ((item.status.isSuccess())
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && item.messageType != 25
                    && !senderIsAssistant) {
                mSequenceNumber = mSequenceNumber + 1;
                // 关注
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("87155", "关注"),
                        R.drawable.et_ic_options_collect, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ATTENTION, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage copyMessage = message;
                        if (message.messageType == 1) {
                            // A partly selected text is watched as a new object that holds only
                            // the selection; a fully selected one is watched as is. This assumes
                            // content is not null.
                            if (!message.content.equals(message.selectString)) {
                                // 部分选择
                                copyMessage = conversationNewObject(message, true, true);
                            }
                        }
                        copyMessage = EmojiUtils.emojiDataTransformForJsapi(copyMessage, true);
                        addMsgWatch(chatTarget, Collections.singletonList(copyMessage), 0);
                    }
                });
            }

            if (item.status.isSuccess()
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && item.messageType != 25) {
                mSequenceNumber = mSequenceNumber + 1;
                // 转待办
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("98021", "转待办"),
                        R.drawable.et_ic_options_todo, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TODO, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage uiMessage = conversationNewObject(message, true);
                        uiMessage = EmojiUtils.emojiDataTransformForJsapi(uiMessage, true);
                        // When the copy got a new id, as for a partial selection, it is stored
                        // under that id so the to-do flow can find it.
                        if (!message.id.equals(uiMessage.id)) {
                            ParcelCopyUtil.getIntance().saveTodoMessage(uiMessage.id, uiMessage);
                        }
                        addToDo(chatTarget, Collections.singletonList(uiMessage));
                    }
                });
            }

            if (item.status.isSuccess() && ChatInfoUtils.isDealLaterOpen()) {
                mSequenceNumber = mSequenceNumber + 1;
                // 稍后处理
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("139976", "稍后处理"),
                        R.drawable.deal_later_mark, MessageOperationMenu.MESSAGE_OPERATION_FUNC_LATER_DEAL, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        reqDealLaterData(message);
                    }
                });
            }


            if (item.status.isSuccess() && !chatTarget.isEteamsFileAssistant()
                    && (isMessageLongClickShowDing())
                    && !isCrossSystem() && !isDingMessage(item) && !isFriendApply()
                    && !isDingExclude()) {
                mSequenceNumber = mSequenceNumber + 1;
                // 必达
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57228", "必达"),
                        R.drawable.et_ic_options_reach, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ARRIVED, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (IMUtils.isFileOrImgDeleted(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        // Ding recipients come from the message's @ links. An empty result is
                        // stored as null, not as an empty list.
                        if (mGetMsgInfoVo != null) {
                            ArrayList<String> atUids = new ArrayList<>();
                            if (message.atLinkList != null && message.atLinkList.size() > 0) {
                                for (int i = 0; i < message.atLinkList.size(); i++) {
                                    AtLink atLink = message.atLinkList.get(i);
                                    if (atLink != null && atLink.atTarget != null) {
                                        if (!TextUtils.isEmpty(atLink.atTarget.id)) {
                                            atUids.add(atLink.atTarget.id);
                                        }
                                    }
                                }

                                if (atUids.size() > 0) {
                                    mGetMsgInfoVo.setAtUids(atUids);
                                } else {
                                    mGetMsgInfoVo.setAtUids(null);
                                }
                            } else {
                                mGetMsgInfoVo.setAtUids(null);
                            }
                        }

                        if (mGetMsgInfoVo != null) {
                            // The selection and msgId come from item, captured when the menu was
                            // built, while the ding payload comes from the message passed to the
                            // callback.
                            mGetMsgInfoVo.setSelectedTxt(item.selectString);

                            //此处设置msgId
                            mGetMsgInfoVo.setMsgId(item.id);
                            if (message.message != null) {
                                mGetMsgInfoVo.setDingMessage(GsonUtil.toJson(message.message));
                            }
                            CacheAPI.save(mGetMsgInfoVo);
                        }
                        String msgId = message.id;
                        // Ding type: 1 for private chats, 2 for groups, 9 for secret-private
                        // chats.
                        int type = 1;
                        if (conversationType == ConversationType.GROUP) {
                            type = 2;
                        } else if (conversationType == ConversationType.SECRET_PRIVATE) {
                            type = 9;
                        }
                        if (mTargetInfoVo != null) {
                            // newDing is 1 when only part of the text is selected.
                            int newDing = !item.content.equals(item.selectString) ? 1 : 0;
                            String dingUrl = NewAPIConst.createDingAPI + "?mid=" + msgId
                                    + "&type=" + type
                                    + "&id=" + mTargetInfoVo.getTargetId()
                                    + "&newDing=" + newDing;
                            createDing(dingUrl);
                        }
                    }
                });
            }

            // A file-share config of "0" hides system sharing.
            if (!"0".equals(Config.and_file_share) && !mIsOnlyLocal) {
                mSequenceNumber = mSequenceNumber + 1;
                //分享到系统
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57051", "分享"),
                        R.drawable.icon_share, MessageOperationMenu.MESSAGE_OPERATION_FUNC_SHARE, mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        UIMessage uiMessage = conversationNewObject(message);
                        DialogUtils.showShareToOtherDialog(
                                mContext,
                                "正在将文本内容分享至系统，其他应用将可获取内容，是否允许？",
                                "KEY_ALLOW_SHARE_TO_OTHER",
                                new com.zalmevel.app.util.task.Callback() {
                                    @Override
                                    public void onCallback(Object pCallbackValue) {
                                        // Shares only non-empty text, and only after the user
                                        // agrees in the dialog.
                                        if (message != null && !TextUtils.isEmpty(uiMessage.content)) {
                                            Intent textIntent = new Intent(Intent.ACTION_SEND);
                                            textIntent.setType("text/plain");
                                            textIntent.putExtra(Intent.EXTRA_TEXT, uiMessage.content);
                                            startActivity(Intent.createChooser(textIntent,
                                                    LanguageUtil.getTextFromId("53501", "请选择")));
                                        }
                                    }
                                });
                    }
                });
            }

            if (!mIsOnlyLocal && item.messageType != 3 && MessageOperationUtils.canShowTopic()
                    && !chatTarget.isEteamsFileAssistant()
                    && item.messageType != 25) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57230", "转话题"),
                        R.drawable.ic_et_ic_options_topic_group, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TOPIC, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        super.onSelected(message);
                        // External-user chats with external safety on must pass the rules check
                        // first; the topic is created only on a true result.
                        if (OutUserAuthManager.getInstance().isNeedOutUserAuthForCreateGroup(chatTarget)
                                && mService != null && mService.isExternalSafetyOpen()) {
                            OutUserAuthManager.getInstance().reqOutUserRules(getActivity(),
                                    new com.zalmevel.app.util.task.Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean pCallbackValue) {
                                            if (pCallbackValue) {
                                                onMessageTranformTopic(message);
                                            }
                                        }
                                    }, message);
                        } else {
                            onMessageTranformTopic(message);
                        }
                    }
                });
            }

            if (item.messageType == 1
                    && !item.status.isFailed()
                    && !EmojiUtils.isAllEmojiSelectText(item)
                    && !IMUtils.isLinkMsg(item)) {
                // States 0 (translating) and 1 (shown) offer collapse; any other state offers
                // translate.
                if (item.translation_state == 1
                        || item.translation_state == 0) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("140419", "收起译文"),
                            R.drawable.ic_icon_translation, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSLATE, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            message.translation_state = 2;
                            IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                            boolean isGroup = chatTarget.getConversationType() == ConversationType.GROUP;
                            dao.update(
                                    message.id
                                    , isGroup
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , false, isGroup);
                            conversationFragment.setTranslateMsgState(message);
                        }
                    });
                } else {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("135791", "翻译"),
                            R.drawable.ic_icon_translation, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSLATE, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            boolean isGroup = false;
                            if (chatTarget.getConversationType() == ConversationType.GROUP) {
                                isGroup = true;
                            }
                            IMTranslateDao dao = IMTranslateDao.getInstance(mContext);
                            // Clears stale text. A saved translation is reused without a network
                            // call; otherwise the state is set to 0 and a translation is
                            // requested.
                            message.translation_str = "";
                            String text = dao.querySingle(
                                    message.id
                                    , isGroup
                                            ? chatTarget.getGroupId() + ""
                                            : chatTarget.getUid()
                                    , isGroup);
                            if (!TextUtils.isEmpty(text)) {
                                message.translation_str = text;
                                message.translation_state = 1;
                                conversationFragment.setTranslateMsgState(message);
                                dao.update(
                                        message.id
                                        , isGroup
                                                ? chatTarget.getGroupId() + ""
                                                : chatTarget.getUid()
                                        , true, isGroup);
                            } else {
                                message.translation_state = 0;
                                conversationFragment.setTranslateMsgState(message);
                                source2targetLang(message, isGroup);
                            }
                        }
                    });
                }
            }

            if (!mIsOnlyLocal
                    && isAllowTopMessage()
                    && item.messageType != 25) {
                if (isMsgTop(item.id)) {
                    // The cancel item is still added when the user may not cancel, but it is
                    // passed the inverted isShow flag.
                    boolean isShow = judgeOwnerOrManagerCanTopMsg() && isShowCancelTopMsg(item.id);
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57267", "取消置顶"),
                            R.drawable.et_ic_options_top_msg, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TOP, ++mSequenceNumber, !isShow) {
                        @Override
                        public void onSelected(UIMessage message) {
                            super.onSelected(message);
                            if (conversationFragment != null && isGroup() && message != null) {
                                conversationFragment.setOrCancelMsgTop(
                                        chatTarget.getGroupId()
                                        , message.id, 2);
                            }
                        }
                    });
                } else if (judgeOwnerOrManagerCanTopMsg()) {
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("57268", "置顶"),
                            R.drawable.et_ic_options_top_msg, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TOP, ++mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            super.onSelected(message);
                            if (conversationFragment != null && isGroup() && message != null) {
                                conversationFragment.setOrCancelMsgTop(
                                        chatTarget.getGroupId()
                                        , message.id, 1);
                            }
                        }
                    });
                }
            }

            if (isToCooperateDocLocalSuit(item)) {
                menu.add(new MessageOperationMenu(IMUtils.getToCooperateDocStr(),
                        R.drawable.ic_icon_addemoji, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANS_TO_COLLABORATIVE_DOCUMENT, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        transToCollaborativeDocument(message, true);
                    }
                });
            }

            // 表情回复
            if ((chatTarget.getConversationType() == ConversationType.PRIVATE
                    || chatTarget.getConversationType() == ConversationType.GROUP
                    || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                    && AppCacheUtils.get("KEY_HAS_EMOJI_REPLY_FUNC", false)
                    && item.status.isSuccess()
                    && !chatTarget.isEteamsFileAssistant()
                    && item.messageType != 25) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("332253", "收到"),
                        R.drawable.ok_hand, -31, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                        if (conversationFragment != null) {
                            conversationFragment.replyEmoji(message, EmojiUtils.getEmojiHex(":ok_hand:"));
                        }
                    }
                });
                if (!isFriendApply()) {
                    if (conversationFragment == null || !conversationFragment.isSilenced()) {
                        // An item with no title and sequence -1000 sorts ahead of all others. It
                        // is only added while the user is not silenced and there is no pending
                        // friend request, and its click does nothing here.
                        menu.add(new MessageOperationMenu(null,
                                R.drawable.ic_icon_addemoji, MessageOperationMenu.MESSAGE_OPERATION_FUNC_EMOJI_REPLY, -1000) {
                            @Override
                            public void onSelected(UIMessage message) {
                            }
                        });
                    }
                }
            }

            // 添加问答
            if (!mIsOnlyLocal && item.messageType == 1) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("174057", "添加问答"),
                        R.drawable.et_ic_options_add_faq, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ADD_ANSWER, ++mSequenceNumber) {
                    @Override
                    public void onSelected(final UIMessage message) {
                        super.onSelected(message);
                        addFaq(message);
                    }
                });
            }

            // 语音播放方式
            if (!mIsOnlyLocal && item.messageType == 3) {
                // The label names the other playback mode; clicking it does nothing here.
                Boolean isSpeaker = AppCacheUtils.get("KEY_SETTING_VOICE_SPEAKER", false);
                String showString = LanguageUtil.getTextFromId("304299", "扬声器播放");
                menu.add(new MessageOperationMenu(!isSpeaker ? LanguageUtil.getTextFromId("304599", "听筒播放") : showString,
                        R.drawable.options_voice_text, -24, ++mSequenceNumber) {
                    @Override
                    public void onSelected(UIMessage message) {
                    }
                });
            }

            if (!mIsOnlyLocal) {
                menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("303313", "群发助手"),
                        R.drawable.et_ic_options_task, -30, ++mSequenceNumber) {
                    @Override
                    public void onSelected(final UIMessage message) {
                        if (IMUtils.isFileOrImgDeleted(message)) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("356538", "文件或图片已删除"));
                            return;
                        }
                        OfflineAppHelper.openWebView(mActivity, NewAPIConst.msgTranformToMultiMsg + message.id);
                    }
                });
            }

            if (!mIsOnlyLocal) {
                if ((item.messageType == 2
                        || item.messageType == 7)
                        && (ChatInfoUtils.isFileInfoDownloadImage() || ChatInfoUtils.isFileInfoDownloadFile())) {
                    mSequenceNumber = mSequenceNumber + 1;
                    menu.add(new MessageOperationMenu(LanguageUtil.getTextFromId("67331", "保存到相册"),
                            R.drawable.ic_operation_default, -25, mSequenceNumber) {
                        @Override
                        public void onSelected(UIMessage message) {
                            List<UIMessage> result = new ArrayList<>();
                            result.add(message);
                            MessageOperationUtils.moreSelectDownImages(mActivity, result, null);
                        }
                    });
                }
            }

            // All items are finally filtered and ordered through the server-sent operations and
            // filterType.
            matchMessageOperationList(menu, item, filterType);
        }
        return menu;
    }

  /**
   * 处理自定义菜单匹配
   */
  private void matchMessageOperationList(List<MessageOperationMenu> resultList, UIMessage uiMessage,
      int contextMenu) {
    // Stops when either list or message is null, or the message was not sent successfully;
    // resultList is then left unchanged.
    if (resultList == null || uiMessage == null || uiMessage != null && !uiMessage.status.isSuccess()) {
      return;
    }
    // With no cached server menu config, or a failed one, only the local default filtering applies
    // and the server merge below is skipped.
    MessageOperationMenuResult res = CacheAPI.getSyn(MessageOperationMenuResult.class);
    if (res == null || !res.isSuccess()) {
      MessageOperationUtils.filterLocalDefaultMenus(resultList, uiMessage, contextMenu);
      return;
    }
    // A successful config whose menu list is empty or null clears every local menu, so the message
    // shows no operation menu at all.
    if (res.getMessageOperationMenuList() == null || res.getMessageOperationMenuList().isEmpty()) {
      resultList.clear();
      return;
    }
    List<MessageOperationMenu> listMenu = res.getMessageOperationMenuList();
    List<MessageOperationMenu> menus = new ArrayList<>();
    // When the input bar is hidden, the server list is filtered for that case; an empty filtered
    // result falls back to the full server list.
    List<MessageOperationMenu> menuList = MessageOperationUtils.filterMenusInChatWithUnInput(listMenu,
        conversationFragment != null && conversationFragment.isChatInputHide(), contextMenu);
    if (!menuList.isEmpty()) {
      menus = menuList;
    } else {
      menus.addAll(listMenu);
    }
    // 对后台获取的参数进行一次组合
    MultiValueMap map = MessageOperationUtils.iterMenusMutliAndLongList(menus, uiMessage, chatTarget, mGroupInfo,
        contextMenu);
    // Local menus whose func key has no server entry are dropped, unless canRemoveLocalData keeps
    // them. A kept menu that has no server entry makes map.get return null, which throws here; the
    // catch absorbs it and the menu stays as it is.
    Iterator<MessageOperationMenu> iterator = resultList.iterator();
    boolean checkAssistantInput = false; // 本地菜单中是否包含 -20 菜单
    while (iterator.hasNext()) {
      MessageOperationMenu menu = iterator.next();
      if (menu != null && !map.containsKey(menu.getFunc()) && canRemoveLocalData(menu, uiMessage)) {
        iterator.remove();
      } else {
        try {
          MessageOperationMenu menuRemote = ((List<MessageOperationMenu>) map.get(menu.getFunc())).get(0);
          //置顶需要特殊处理，如果本地key和后台下发一致的话，需要根据标识进行显示
          if (menuRemote != null && (-18 != menuRemote.getFunc() || !isMsgTop(uiMessage.id))) {
            // 如果后台给出国际化文案
            String nameI18n = menuRemote.getNameI18n();
            // "0" and "-1" are treated as "no translation" values and never replace the local
            // text.
            if (!TextUtils.isEmpty(nameI18n) && !"0".equals(nameI18n) && !"-1".equals(nameI18n)) {
              menu.setNameI18n(nameI18n);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Records whether the local list still holds -20 after filtering; when it does not, -20 is
      // also dropped from the server map so updataMenuDetial does not bring it back.
      if (menu != null && menu.getFunc() == -20) {
        checkAssistantInput = true;
      }
    }
    if (!checkAssistantInput) { //移除  该功能
      map.remove(Integer.valueOf(-20));
    }
    MessageOperationUtils.updataMenuDetial(resultList, map);
    // Runs after updataMenuDetial so the pin or unpin label is the final text for -18.
    handleSpecialOperationMenu(resultList, uiMessage);  //处理特殊功能 置顶功能文案动态
    MessageOperationUtils.handleCustomOperationMenu(
        resultList, menus, uiMessage, chatTarget, null,
        new MessageOperationUtils.clickCustomOperationMenuBack() {
          @Override
          public void onCustomOpenTypeMenu(UIMessage uiMessage, MessageOperationMenu menu) {
            // Instruct-type custom menus quote a copy of the message and then run the instruct.
            // The nested reply is cleared on the copy only, so the message on screen keeps its
            // quote.
            if (ChatInfoUtils.isInstructOpen() && !TextUtils.isEmpty(menu.getInstructId())) {
              // 如果打开方式是指令
              UIMessage uiMessageCopy2 = (UIMessage) ParcelUtil.copy(uiMessage);
              uiMessageCopy2.replyMessage = null; //引用消息不上传
              conversationFragment.insertRefMessage(uiMessageCopy2, true); ///添加引用
              conversationFragment.operationInstructs(menu.getInstructId());
            } else {
              AppToast.toastShort(LanguageUtil.getTextFromId("253511", "该菜单对应指令已失效，可通知管理员检查"));
            }
          }

          @Override
          public void onCustomOpenMenuReturnObj(UIMessage uiMessage, MessageOperationMenu menu, String result) {
            if (ChatInfoUtils.isInstructOpen() && !TextUtils.isEmpty(menu.getInstructId())) {
              // Open mode "8" means the instruct result becomes an appended card on the message.
              // State 1 is used when card data arrived, and state 2 when args is empty, the result
              // is empty, or parsing failed. Every one of these paths refreshes the append views.
              if (menu.getOpenMode() == 8) {
                // 指令返回结果为添加消息附加卡片
                if (!TextUtils.isEmpty(result)) {
                  JSONObject jsonObject;
                  try {
                    jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                      String updateStatusArgs = data.optString("args");
                      if (!TextUtils.isEmpty(updateStatusArgs)) {
                        Msg msg = GsonUtil.getObject(updateStatusArgs, Msg.class);
                        if (msg != null && msg.getDt() != null) {
                          Map<String, ArrayList<MsgDataValue>> msgDt = uiMessage.append_msgDt;
                          // The append map is created lazily and keyed by menu code, so each
                          // custom menu owns one card slot and a repeat result replaces the
                          // earlier one.
                          if (msgDt == null) {
                            msgDt = new HashMap<>();
                          }
                          msgDt.put(menu.getMenuCode(), msg.getDt());
                          uiMessage.append_msgDt = msgDt;
                          uiMessage.resetMessageAppend_state(menu.getMenuCode(), 1);
                          // 如果需要修改消息内容
                          if ("1".equals(menu.getModMsg())) {
                            IMUtils.EditMsgAppendContent(uiMessage, msg.getDt(), chatTarget);
                          }
                          // 更新消息附加卡片数据
                          conversationFragment.setMessageAddAppendViews(uiMessage);
                        }
                      } else { //args为空时  修改标识位
                        uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                        conversationFragment.setMessageAddAppendViews(uiMessage);
                      }
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                    conversationFragment.setMessageAddAppendViews(uiMessage);
                  }
                } else {
                  // 修改消息附加卡片状态2
                  uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                  conversationFragment.setMessageAddAppendViews(uiMessage);
                }
              }
            } else {
              AppToast.toastShort(LanguageUtil.getTextFromId("253511", "该菜单对应指令已失效，可通知管理员检查"));
            }
          }
        });
    // From here on, the merged server list (menus) is what the user sees: it is processed, sorted
    // by group type and then copied into resultList, replacing the filtered local items.
    MessageOperationUtils.dealWithResultList(menus, uiMessage, chatTarget, mGroupInfo);
    // Context menu types 1 and 2 skip emoji-reply handling; every other type gets it.
    if (contextMenu != 1 && contextMenu != 2) {
      MessageOperationUtils.handleEmojiReplyOperation(menus);
    }
    MessageOperationUtils.sortMessageOperationMenu(menus, mGroupInfo == null ? null : mGroupInfo.gt_id);
    resultList.clear();
    resultList.addAll(menus);
  }


  /**
   * 处理特殊操作菜单文案动态切换
   */
  private void handleSpecialOperationMenu(List<MessageOperationMenu> menu, UIMessage uiMessage) {
    if (menu != null && !menu.isEmpty() && uiMessage != null) {
      for (MessageOperationMenu localMenu : menu) {
        if (localMenu == null) {
          continue;
        }
        if (localMenu.getFunc() == -18) {
          // 置顶功能点 有取消置顶和置顶两种功能
          if (isMsgTop(uiMessage.id)) {
            localMenu.setName(LanguageUtil.getTextFromId("57267", "取消置顶"));
          } else {
            localMenu.setName(LanguageUtil.getTextFromId("57268", "置顶"));
          }
        }
      }
    }
  }

  /**
   * 特殊菜单是否可以移除本地显示菜单
   */
  private boolean canRemoveLocalData(MessageOperationMenu menu, UIMessage uiMessage) {
    // Null input counts as removable. Only the -8 menu is kept for a failed send or a message
    // without an id, so it stays available even when the server does not list it.
    if (menu == null || uiMessage == null) {
      return true;
    }
    if (menu.getFunc() == -8) {
      // 发送失败或没有消息id时不移除
      if (uiMessage.status.isFailed() || TextUtils.isEmpty(uiMessage.id)) {
        return false;
      } else {
        return true;
      }
    }
    return true;
  }

  /**
   * 是否显示发必达相关的按钮
   */
  private boolean isMessageLongClickShowDing() {
    // Ding actions need the create permission, and are hidden in helper conversations, assistant
    // groups, and chats with an outside company or with oneself.
    return CommonRequestHelper.getHelper().hasCreateDingPermission() && conversationType != ConversationType.HELPER &&
        !isAssistantGroup() && !isOutPeopleOrMySelf();
  }

  /**
   * 撤回发必达的弹窗提示
   */
  private void showDingRevokeDialog(UIMessage message) {

    // Cancel only revokes the message. Confirm revokes it and also deletes the ding when the
    // message carries a ding id.
    new EMobileDialog(getActivity())
        .setTitleText(LanguageUtil.getTextFromId(getActivity(), "92907", "删除必达"))
        .setContentText(LanguageUtil.getTextFromId(getActivity(), "98887", "撤回此必达消息的同时，是否删除必达？"))
        .setConfirmText(LanguageUtil.getTextFromId(getActivity(), "92907", "删除必达"))
        .setCancelText(LanguageUtil.getTextFromId(getActivity(), "98723", "仅撤回消息"))
        .showCancelButton(true).showConfirmButton(true)
        .setTitleContentGravity(Gravity.LEFT)
        .setButtonGravity(Gravity.RIGHT)
        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
          @Override
          public void onClick(EMobileDialog dialog, boolean isCancelClick) {
            dialog.dismiss();
            if (isCancelClick) {
              conversationFragment.revokeMessage(message);
            }
          }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
          @Override
          public void onClick(EMobileDialog dialog) {
            dialog.dismiss();
            conversationFragment.revokeMessage(message);
            String dingId = message.message.getMsgO().getTk().getId();
            if (!TextUtils.isEmpty(dingId)) {
              DingManager.getInstance().deleteDingMessage(dingId);
            }
          }
        }).show();

  }

  /**
   * 查询必达详情  根据deleteType决定 删除消息还是显示撤回dialog
   */
  private void requestDingDetail(UIMessage message) {
    // deleteType "1" revokes directly. Any other deleteType asks the user first. A non-200 code or
    // a network error falls back to a plain revoke, and a 200 reply without data does nothing.
    EmOkHttp.get().url(NewAPIConst.loadDingDetailAPI)
        .addParams("id", message.message.getMsgO().getTk().getId())
        .build().enqueue(
            new JSONCallback() {
              @Override
              public void onResponse(JSONObject result, int id) {
                try {
                  if (result.optInt("code") == 200) {
                    JSONObject deleteObj = result.optJSONObject("data");
                    if (deleteObj != null) {
                      String deleteType = deleteObj.optString("deleteType");
                      if ("1".equals(deleteType)) {
                        // 只撤回消息
                        conversationFragment.revokeMessage(message);
                      } else {
                        showDingRevokeDialog(message);
                      }
                    }
                  } else {
                    conversationFragment.revokeMessage(message);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(NetException exception) {
                if (exception != null) {
                  conversationFragment.revokeMessage(message);
                }
              }
            });
  }

  /**
   * 判断是否是发送者本人发送消息
   */
  private boolean isSenderMessage(UIMessage uiMessage) {
    if (uiMessage != null) {
      UserInfo sender = uiMessage.sender;
      // 获取当前用户信息
      String loginUid = LoginClient.getLoginUid();
      // An anonymous message never counts as the user's own, even when the uid matches.
      if (sender != null && !TextUtils.isEmpty(sender.getUid()) && !TextUtils.isEmpty(loginUid)
          && loginUid.equals(sender.getUid()) && !uiMessage.anonymous) {
        return true;
      }
    }
    return false;
  }

  private boolean isOutPeopleOrMySelf() {
    // True when both company ids and the peer uid are present, and the peer is in another company
    // or is the logged-in user. Multi-message assistants are excluded.
    return mGetMsgInfoVo != null && !TextUtils.isEmpty(mGetMsgInfoVo.getCid()) &&
        !TextUtils.isEmpty(LoginClient.getLoginCid()) && !TextUtils.isEmpty(mGetMsgInfoVo.getUid()) &&
        (!LoginClient.getLoginCid().equals(mGetMsgInfoVo.getCid()) || LoginClient.getLoginUid()
            .equals(mGetMsgInfoVo.getUid())) && !ChatTarget.isMultiMsgAsst(mGetMsgInfoVo.getCid(), mGetMsgInfoVo.getUid());
  }


  /**
   * 指令区域当前方式需要进行特殊处理
   */
  @Override
  public void onInstructItemCustomClick(MessageOperationMenu menu) {
    if (menu != null) {
      // 跟消息菜栏的自定义菜单  点击之后的跳转搞成一个方法
      MessageOperationUtils.onCustomOperationMenuClickMethod(menu, null, null, chatTarget, null);
    }
  }

  @Override
  public void onInstructItemCustomClickBySendMsg(ChatTarget target, MsgObject msgObject) {
    if (target != null && msgObject != null) {
      // 跟消息菜栏的自定义菜单  点击之后的跳转搞成一个方法
      MessageOperationUtils.addCustomInsturctMenuUrlMethod(target, msgObject);
    }
  }

  @Override
  public boolean renderGifLimitSend(File file) {
    long gifLimitSize = ChatInfoUtils.getGifLimitSize();
    // The limit is in MB; for example, a limit of 5 gives 5 * 1024 * 1024 = 5,242,880 bytes. Only
    // files strictly larger than this are sent as a file.
    boolean isNeedTran = file.length() > gifLimitSize * 1024 * 1024;
    if (isNeedTran) {
      AppToast.toastLong(LanguageUtil.getTextFromId("291986", "GIF图尺寸超出限制，自动转换成文件发送"));
      try {
        List<String> pathList = new ArrayList<>();
        pathList.add(file.getAbsolutePath());
        checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
          @Override
          public void onFinished(List<FileInfo> fileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
            for (String path : pathList) {
              if (path != null) {
                File addFile = new File(path);
                if (conversationFragment != null) {
                  String fileNameMsg = addFile.getName();
                  // A name ending in ".0" is sent as "image.gif" so the file message keeps a
                  // usable GIF name.
                  if (!TextUtils.isEmpty(fileNameMsg) && fileNameMsg.endsWith(".0")) {// 特殊情况下改成图片
                    fileNameMsg = "image.gif";
                  }
                  conversationFragment
                      .sendMessage(MsgObject.getFileObject(addFile, fileNameMsg,
                          conversationFragment.isBurnStyle(), secretConfigData));
                }
              }
            }
          }
        });
        // Returning true tells the caller the GIF is handled here as a file, so it should not be
        // sent as an image; false keeps normal image sending.
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  @Override
  public void startSearchMessageMainForResult(ChatTarget chatTarget, Callback<UIMessage> callback) {
    AppLandModeManager.getInstance().startSearchMessageMainForResult(mActivity, chatTarget, callback);
  }

  @Override
  public void openInstructUrl(String insUrl, String onlyWebViewUrl, boolean forceSend,
      InstructOpenExt insExt) {
    InstHelper.openWebViewByInst(insUrl, forceSend, insExt);

  }

  @Override
  public List<MessageOperationMenu> getContextMenu(View v, UIMessage uiMessage, int contextMenu) {
    return createContextMenu(v, uiMessage, contextMenu);
  }


  @Override
  public void doBeforeMsgBottomClick(View upViewGroup, UIMessage uiMessage,
      MessageOperationMenu menu) {
    // Any bottom-menu click first resets the emoji-reply flag and caches the message id in the
    // saved GetMsgInfoVo.
    AppCacheUtils.putBoolean("KEY_IS_SHOW_EMOJI_REPLY", false);
    if (mGetMsgInfoVo != null) {
      mGetMsgInfoVo.setMsgId(uiMessage.id);
      CacheAPI.save(mGetMsgInfoVo);
    }
    // -9 rebuilds the long-press menu with context type 0.
    if (menu.getFunc() == -9) {
      // 重新生成一次长按菜单
      createContextMenu(upViewGroup, uiMessage, 0);
    }
  }

  @Override
  public void showSelectModelTitleBar(int type, int num) {
    try {
      // Type 1 builds the select bar once and reuses it on later calls. Type 2 only updates the
      // count. Any other type removes the bar, but only when it is attached.
      if (type == 1) {
        if (selectTitleView == null) {
          selectTitleView = LayoutInflater.from(mActivity).inflate(R.layout.select_title_bar, null);
          View selectCancel = selectTitleView.findViewById(R.id.view_select_cancel);
          TextView tv_select_cancel = selectTitleView.findViewById(R.id.tv_select_cancel);
          tv_select_num = selectTitleView.findViewById(R.id.tv_select_num);
          // The select bar copies the top bar colours; a colour that parseColor cannot read
          // throws, and the catch below skips the rest of the setup.
          selectTitleView.setBackgroundColor(Color.parseColor(getTopBar().getBackgroundColor()));
          tv_select_cancel.setTextColor(Color.parseColor(getTopBar().getTitleColor()));
          tv_select_num.setTextColor(Color.parseColor(getTopBar().getTitleColor()));
          tv_select_cancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
          tv_select_num.setText(
              LanguageUtil.getTextFromId("334822", "已选择{0}条消息").replace("{0}", num + ""));
          // An empty listener keeps taps on the bar from reaching the views underneath.
          selectTitleView.setOnClickListener(v -> {

          });
          selectCancel.setOnClickListener(v -> {
            if (conversationFragment != null) {
              conversationFragment.exitSelectMode();
            }
          });
        }
        getTopBar().addView(selectTitleView);
      } else if (type == 2) {
        if (tv_select_num != null) {
          tv_select_num.setText(
              LanguageUtil.getTextFromId("334822", "已选择{0}条消息").replace("{0}", num + ""));
        }
      } else if (selectTitleView != null && getTopBar().indexOfChild(selectTitleView) != -1) {
        getTopBar().removeView(selectTitleView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 判断是否是发送或者接受发必达消息
   */
  private boolean isDingMessage(UIMessage uiMessage) {
    return uiMessage != null && uiMessage.message != null && uiMessage.message.getMsgO() != null
        && uiMessage.message.getMsgO().getTk() != null && !TextUtils.isEmpty(uiMessage.message.getMsgO().getTk().getId());
  }

  /**
   * 获取Im在线状态
   */
  private void refreshImStatus() {
    // The helper and the file assistant get a fixed status of (1, 5) without asking the server.
    if (chatTarget.isEteamsHelper() || chatTarget.isEteamsFileAssistant()) {
      setChatUserStatus(1, 5);
    } else {
      // The request is added to compositeCallbackWrapper, which holds it as long as this fragment
      // does.
      compositeCallbackWrapper.add(
          WeaverIMClient.getInstance()
              .getUserStatus(new User(chatTarget.getCid(), chatTarget.getUid()),
                  new ResultCallback<UiUserStatus>() {
                    @Override
                    public void onSuccess(UiUserStatus data) {

                      // No device info, or an error, is shown as status (0, 0).
                      if (data == null || data.getDeviceInfoList() == null
                          || data.getDeviceInfoList().isEmpty()) {
                        setChatUserStatus(0, 0);
                      } else {
                        List<UiDeviceInfo> list = data.getDeviceInfoList();
                        // The list is sorted in place using UiDeviceInfo's natural order, and the
                        // first device after sorting decides the status shown.
                        Collections.sort(list);
                        UiDeviceInfo uiDeviceInfo = list.get(0);
                        int loginStatus = uiDeviceInfo.getLoginStatus();
                        setChatUserStatus(loginStatus, uiDeviceInfo.getDeviceType());
                      }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                      setChatUserStatus(0, 0);
                    }
                  }));
    }
  }

    /**
     * 全局删除（针对所有群成员）确认弹窗
     */
    private void showOnlyGoableDelete(final UIMessage message) {
        final String delete = LanguageUtil.getTextFromId("243782", "\u5168\u5c40\u5220\u9664");
        String subTitle = "\uff08" + LanguageUtil.getTextFromId("352024",
                "\u9488\u5bf9\u6240\u6709\u7fa4\u6210\u5458") + "\uff09";
        new EMobileDialog(requireActivity())
                .setTitleText(LanguageUtil.getTextFromId("254781",
                        "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"))
                .setContentText(subTitle)
                .showCancelButton(true)
                .showConfirmButton(true)
                .setCancelText(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"))
                .setConfirmText(delete)
                .setConfirmClickListener(dialog -> {
                    // The message is removed from the local list before the delete request goes to
                    // the server.
                    conversationFragment.deleteMsg(message, true);
                    dialog.dismissWithAnimation();
                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                })
                .setCancelClickListener((dialog, which) -> {
                    dialog.dismissWithAnimation();
                }).show();
    }

    /**
     * 仅对自己删除确认弹窗
     */
    private void showNormalDelete(final UIMessage message) {
        final String delete = LanguageUtil.getTextFromId("40060", "\u786e\u5b9a");
        String subTitle = "\uff08" + LanguageUtil.getTextFromId("254782",
                "\u4ec5\u9488\u5bf9\u81ea\u5df1\u5220\u9664") + "\uff09";
        new EMobileDialog(requireActivity())
                .setTitleText(LanguageUtil.getTextFromId("254781",
                        "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"))
                .setContentText(subTitle)
                .showCancelButton(true)
                .showConfirmButton(true)
                .setCancelText(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"))
                .setConfirmText(delete)
                .setConfirmClickListener(dialog -> {
                    conversationFragment.deleteMsg(message, false);
                    dialog.dismissWithAnimation();
                    WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                })
                .setCancelClickListener((dialog, which) -> {
                    dialog.dismissWithAnimation();
                }).show();
    }

    /**
     * 删除（仅对自己）与全局删除（针对所有群成员）选择弹窗
     */
    private void showAllGoableDelete(final UIMessage message) {
        MutilDeleteDialog dialog = new MutilDeleteDialog(getActivity()).builder();
        dialog.setSubTitle("\uff08" + LanguageUtil.getTextFromId("243779",
                "\u5220\u9664\u4ec5\u9488\u5bf9\u81ea\u5df1\uff0c\u5168\u5c40\u5220\u9664\u9488\u5bf9\u6240\u6709\u7fa4\u6210\u5458")
                + "\uff09");
        dialog.setTitle(LanguageUtil.getTextFromId("254781", "\u786e\u5b9a\u5220\u9664\u8be5\u6d88\u606f\u5417\uff1f"));
        dialog.setDialogTxtThemeColor(themeUtils.getColorPrimary());// 根据当前主题重置颜色
        dialog.setMutilItemClickListener(new MutilDeleteDialog.OnMutilItemClickListner() {
            @Override
            public void onClickItem(int postion) {
                // Position 1 deletes only for the current user and position 2 deletes for all
                // members, matching the ids passed to setTxtDelete and setAllTxtDelete below.
                // reqDelMessageWithLater runs for any position.
                if (postion == 1) {
                    conversationFragment.deleteMsg(message, false);
                } else if (postion == 2) {
                    conversationFragment.deleteMsg(message, true);
                }
                WeaverIMClient.getInstance().reqDelMessageWithLater(message.id);
                dialog.dismiss();
            }
        });
        dialog.setAllTxtDelete(LanguageUtil.getTextFromId("243782", "\u5168\u5c40\u5220\u9664"), 2);
        dialog.setTxtDelete(LanguageUtil.getTextFromId("56819", "\u5220\u9664"), 1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * With no service bound, this returns true.
     */
    private boolean isRevokeMemMsg() {
        return mService == null || mService.getRevokeMemMsg() == 1;
    }

    /**
     * Cross-system chats always give false. Otherwise the result is true unless sys-cross is
     * enabled (== 1), in which case the uid must equal the login system id.
     */
    private boolean checkCrossSysAndWeaOaId(String uid) {
        if (isCrossSystem())
            return false;

        return ChatInfoUtils.getSysCross() != 1 || TextUtils.equals(uid,
                SharedPreferencesUtil.getLoginSysId());
    }

    private boolean isSuportCollaborativeDocument() {
        if (isAssistantGroup() || isExternalUser() ||
                isOutGroup() ||
                (chatTarget != null && chatTarget.isEteamsFileAssistant()) ||
                (chatTarget != null && chatTarget.isEteamsHelper())) {
            return false;
        }

        return true;
    }

    private AdjacentTxt addAdjacentTxtJsonObjectToArray(UIMessage item) {
        if (item == null) {
            return null;
        }

        AdjacentTxt txt = new AdjacentTxt();
        txt.setText(item.content);
        if (item.sender != null) {
            txt.setFromMe(item.sender.isLoginUser());
        }
        return txt;
    }


    /**
     * 收集该条消息前后的文本消息作为上下文，加入问答库后打开添加问答页
     */
    private void addFaq(UIMessage item) {
        if (item != null) {
            try {
                List<AdjacentTxt> contents = new ArrayList<>();
                List<UIMessage> messageList = conversationFragment.messageList;
                if (messageList != null && messageList.size() > 0) {
                    int i = -1;
                    for (int j = 0; j < messageList.size(); j++) {
                        if (messageList.get(j) != null && TextUtils.equals(messageList.get(j).id, item.id)) {
                            i = j;
                            break;
                        }
                    }
                    int upCount = 0;
                    // If item.id is not found, i stays -1 and this loop scans the whole list from
                    // index 0. The call at messageList.get(i) below then throws, and the catch
                    // swallows it, so no FAQ request is sent.
                    for (int j = i + 1; j < messageList.size(); j++) {
                        if (upCount >= 5) {
                            break;
                        }

                        UIMessage uiMessage = messageList.get(j);
                        if (uiMessage.messageType == 1) {
                            AdjacentTxt txt = addAdjacentTxtJsonObjectToArray(uiMessage);
                            if (txt != null) {
                                upCount++;
                                contents.add(0, txt);
                            }
                        }
                    }

                    // The selected message sits between the two sides. It is added whatever its
                    // type, and can be null only if its entry in the list is null.
                    AdjacentTxt adjacentTxt = addAdjacentTxtJsonObjectToArray(messageList.get(i));
                    contents.add(adjacentTxt);

                    // The other side is capped at 4 text messages, so at most 10 entries go out.
                    // For example, with 3 texts above and 7 below, the list holds 3 + 1 + 4 = 8.
                    int downCount = 0;
                    for (int j = i - 1; j >= 0; j--) {
                        if (downCount >= 4) {
                            break;
                        }

                        UIMessage uiMessage = messageList.get(j);
                        if (uiMessage.messageType == 1) {
                            AdjacentTxt txt = addAdjacentTxtJsonObjectToArray(uiMessage);
                            if (txt != null) {
                                downCount++;
                                contents.add(txt);
                            }
                        }
                    }
                }

                // The add-FAQ page is opened only after this request succeeds. On failure, the
                // error text is toasted only when it is non-empty.
                WeaverIMClient.getInstance().getXiaoeFaq(item.id, item.time,
                        item.content, item.sender, GsonUtils.toJson(contents), chatTarget,
                        2).as(RxLifecycleUtils.autoBindLifecycle(this)).subscribe(new
                        Consumer<FaqData>() {
                    @Override
                    public void accept(FaqData faqData) throws Exception {
                        getXiaoeQuestionAddLink(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!TextUtils.isEmpty(throwable.getMessage()))
                            AppToast.toastShort(throwable.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the link request for the add-question page. Question and answer are each taken from
     * the nearest text message of a different sender, searched in opposite directions depending on
     * whether the login user sent the item.
     */
    private void getXiaoeQuestionAddLink(final UIMessage item) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("linkType", 1);
            JSONObject paramObject = new JSONObject();
            paramObject.put("msgId", item.id);
            paramObject.put("msgKey", item.id);
            paramObject.put("message", item.content);
            paramObject.put("userName", SharedPreferencesUtil.getLoginName());
            String question = null;
            String answer = null;

            List<UIMessage> messageList = conversationFragment.messageList;
            int messagePosition = -1;
            if (messageList != null && messageList.size() > 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    if (TextUtils.equals(messageList.get(i).id, item.id)) {
                        messagePosition = i;
                        break;
                    }
                }
            }

            // If the item is not in the list, question and answer are both sent empty, but the
            // link is still requested.
            if (messagePosition != -1) {
                if (item.sender != null && item
                        .sender.isLoginUser()) {
                    //本人消息作为答案
                    answer = item.content;

                    //另一个人的消息
                    for (int i = messagePosition + 1; i >= 0 && i < messageList.size(); i++) {
                        UIMessage itemMsg = messageList.get(i);
                        if (itemMsg.messageType == 1) {
                            if (item.sender != null && itemMsg.sender != null &&
                                    !item.sender.equals(itemMsg
                                            .sender)) {
                                question = itemMsg.content;
                                break;
                            }
                        }
                    }
                } else {
                    //该消息作为问题
                    question = item.content;

                    //另一个人的消息
                    for (int i = messagePosition - 1; i >= 0 && i < messageList.size(); i--) {
                        UIMessage itemMsg = messageList.get(i);
                        if (itemMsg.messageType == 1) {
                            if (item.sender != null && itemMsg
                                    .sender != null && !item.sender.equals(itemMsg.sender)) {
                                answer = itemMsg.content;
                                break;
                            }
                        }
                    }
                }
            }

            paramObject.put("question", question == null ? "" : question);
            paramObject.put("answer", answer == null ? "" : answer);
            paramObject.put("userId", SharedPreferencesUtil.getLoginUid());
            jsonObject.put("param", paramObject);
            WeaverIMClient.getInstance().getLink(jsonObject)
                    .as(RxLifecycleUtils.autoBindLifecycle(this))
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String url) throws Exception {
                            // An empty URL is ignored silently, with no toast.
                            if (!TextUtils.isEmpty(url)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", LanguageUtil.getTextFromId("174057",
                                        "\u6dfb\u52a0\u95ee\u7b54"));//添加问答
                                bundle.putString("url", url);
                                AppLandModeManager.getInstance().startWebViewFragment(mActivity,
                                        bundle);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void transToCollaborativeDocument(UIMessage msgObject, final boolean isFromTextQuick) {
        conversationFragment.sendMessage(MsgObject.getCooperateFileObject("fileId-" + msgObject
                .fileId, msgObject.entityName, null));
    }

    /**
     *  通过 msgid 定位消息，并刷新其中的组件
     */
    private void notifyItemByMsgId(String msgId) {
        if (conversationFragment == null || conversationFragment.messageList == null) {
            return;
        }

        for (int i = 0; i < conversationFragment.messageList.size(); i++) {
            if (TextUtils.equals(conversationFragment.messageList.get(i).id, msgId)) {
                conversationFragment.notifyItemChanged(i, null);
                return;
            }
        }
    }

    /**
     * Source and target language are both the current language id. The result is stored per uid,
     * or per group id in a group chat.
     */
    private void source2targetLang(final UIMessage uiMessage, final boolean isGroup) {
        try {
            JSONObject content = new JSONObject();
            content.putOpt("content", uiMessage.content);
            content.putOpt("sourceLanguageId", Language.currentLanguageID(mContext));
            content.putOpt("targetLanguageId", Language.currentLanguageID(mContext));
            content.putOpt("tenant_key", LoginClient.getTenantKey());
            EmOkHttp.postJson().url(NewAPIConst.source2targetLang)
                    .content(content.toString())
                    .build().enqueue(new JSONCallback() {
                @Override
                public void onResponse(JSONObject response, int id) {
                    // Any failure sets translation_state to -1 and pushes it to the list so the
                    // item leaves its pending state. Only a status other than 1 inside a 200
                    // response also toasts the server's errormsg.
                    if (response.optInt("code") == 200) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if (jsonObject != null) {
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                String trans = jsonObject.optString("trans");
                                // translation_state 1 marks success. The result is saved locally,
                                // keyed by message id.
                                uiMessage.translation_str = trans;
                                IMTranslateDao imTranslateDao = IMTranslateDao.getInstance(mContext);
                                //翻译成功
                                uiMessage.translation_state = 1;
                                conversationFragment.setTranslateMsgState(uiMessage);
                                //记录翻译结果
                                imTranslateDao.asyncInsertUsageRecord(uiMessage.id, uiMessage
                                        .translation_str, isGroup ?
                                        chatTarget.getGroupId() + "" :
                                        chatTarget.getUid(), true, isGroup);
                            } else {
                                //翻译失败
                                uiMessage.translation_state = -1;
                                conversationFragment.setTranslateMsgState(uiMessage);
                                String errorMsg = jsonObject.optString("errormsg");
                                AppToast.toastShort(errorMsg);
                            }


                        }
                    } else {
                        //翻译失败
                        uiMessage.translation_state = -1;
                        conversationFragment.setTranslateMsgState(uiMessage);
                    }
                }

                @Override
                public void onError(NetException exception) {
                    //翻译失败
                    uiMessage.translation_state = -1;
                    conversationFragment.setTranslateMsgState(uiMessage);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加稍后处理，并保存自动回复配置
     */

    private void operationDealLater(final DealLaterConfig dealLaterConfig, final
    AutoReplyDialog dialog, final AutoStatus auto, final UIMessage message,
                                    final boolean quickReplyEnable, final String quickReplyContent) {
        showDelayProgressDialog();
        final AutoReplyDialog autoReplyDialog = dialog;
        // The dialog is dismissed and the progress hidden in both callbacks. An empty response
        // counts as failure, and the quick reply is sent only on a non-empty response.
        DealLaterManager.addDealLaterData(mTempTitle, mGroupInfo, chatTarget, message).subscribe
                (new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                if (autoReplyDialog != null) {
                    autoReplyDialog.dismiss();
                }
                dismissDelayProgressDialog();
                if (TextUtils.isEmpty(response)) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
                } else {
                    if (DealLaterManager.ADD_DEALLATER_MUTIL.equals(response)) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("150283",
                                "\u7a0d\u540e\u5904\u7406\u5df2\u5b58\u5728"));
                    } else {
                        AppToast.toastShort(LanguageUtil.getTextFromId("67226", "\u6dfb\u52a0\u6210\u529f"));
                    }
                    if (dialog != null) {
                        // When the dialog was shown, the user's choices from it decide the quick
                        // reply. When it was skipped (dialog == null), the stored config decides.
                        if (quickReplyEnable) {
                            conversationFragment.quickSendReplyMessageInDealLater(message,
                                    quickReplyContent);
                        }
                    } else {
                        if (1 == dealLaterConfig.autoReplyEnable) {
                            conversationFragment.quickSendReplyMessageInDealLater(message,
                                    dealLaterConfig.quickReplyContent);
                        }
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (autoReplyDialog != null) {
                    autoReplyDialog.dismiss();
                }
                dismissDelayProgressDialog();
                AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
            }
        });

        //处理稍后待处理逻辑  与自动回复逻辑
        if (dialog != null) {
            DealLaterManager.saveAutoReplyDatas2Server(quickReplyContent, quickReplyEnable ? 1 : 0,
                    auto != null ? auto.auto_type : dealLaterConfig.autoReplyType);
        } else {
            DealLaterManager.saveAutoReplyDatas2Server(dealLaterConfig.quickReplyContent,
                    dealLaterConfig.autoReplyEnable,
                    dealLaterConfig.autoReplyType);
        }
        DealLaterManager.currentShowDealLaterCounts(1);
    }

    /**
     * 稍后处理自动化配置对话框及操作
     */
    private void showDealLaterDialog(final DealLaterConfig dealLaterConfig, final UIMessage
            message) {
        //不再询问  不提示自动回复弹框
        if (dealLaterConfig.autoReplyType == 2) {
            operationDealLater(dealLaterConfig, null, null, message, false, null);
            return;
        }
        // Option types 1 and 2 must match the autoReplyType values checked above.
        List<AutoStatus> autoStatusList = new ArrayList<>();
        AutoStatus autoStatus = new AutoStatus();
        autoStatus.auto_name = LanguageUtil.getTextFromId("116650", "\u6bcf\u6b21\u8be2\u95ee");
        autoStatus.auto_type = 1;
        autoStatusList.add(autoStatus);
        autoStatus = new AutoStatus();
        autoStatus.auto_name = LanguageUtil.getTextFromId("144989", "\u4e0d\u518d\u8be2\u95ee");
        autoStatus.auto_type = 2;
        autoStatusList.add(autoStatus);

        final AutoReplyDialog dialog = new AutoReplyDialog(getActivity(), autoStatusList).builder();
        dialog.setCancelable(true);
        dialog.setDialogContent(null);
        dialog.setDialogTitle(LanguageUtil.getTextFromId("139976", "\u7a0d\u540e\u5904\u7406"));
        dialog.setAutoStatusViews(dealLaterConfig.autoReplyEnable == 1, dealLaterConfig
                .quickReplyContent, dealLaterConfig.autoReplyType);
        dialog.setSureButton(LanguageUtil.getTextFromId("40060", "\u786e\u5b9a"),
                new AutoReplyDialog.onDialogClickListener() {
                    @Override
                    public void onSureClick(View view, boolean quickReplyEnable,
                                            AutoStatus autoStatus, String content) {
                        operationDealLater(dealLaterConfig, dialog, autoStatus, message,
                                quickReplyEnable, content);
                    }
                });
        dialog.setCancelButton(LanguageUtil.getTextFromId("40290", "\u53d6\u6d88"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        //跳转常用快捷词配置页
        dialog.setAutoReplyEdit(new AutoReplyDialog.onAutoReplyEditClickListener() {
            @Override
            public void onReplyEditClick(View view) {
                OfflineAppHelper.openWebView(requireActivity(), NewAPIConst.COMMON_WORDS_URL);
            }
        });

        // The callback fills the dialog with a common phrase the user picks on the web page opened
        // by the edit action. Empty results leave the current content unchanged.
        CommandMessageDispatchUtils.getDefault().registerStringCallBackSingle(new
                StringMesssageCallBack() {
                    @Override
                    public void getCommonMessage(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            dialog.setAutoReplyContent(result);
                        }
                    }
                });

        dialog.show();
    }

    private void reqDealLaterData(final UIMessage message) {
        showDelayProgressDialog();
        DealLaterManager.reqDealLaterConfigDatas().subscribe(new Consumer<DealLaterConfig>() {
            @Override
            public void accept(DealLaterConfig dealLaterConfig) throws Exception {
                dismissDelayProgressDialog();
                showDealLaterDialog(dealLaterConfig, message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDelayProgressDialog();
                AppToast.toastShort(LanguageUtil.getTextFromId("86131", "\u64cd\u4f5c\u5931\u8d25"));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(EditAutoContentReplyEvent event) {
        if (event != null) {
            boolean isShowDialog = event.isShowDialog;
        }
    }

    /**
     * This is a sticky subscription, so an item posted before registration is still delivered once
     * subscribed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stickClickConversation(StickClickConversationItem stickItem) {
        if (stickItem != null) {
            handleOpenChatInstructionExec(stickItem.item);
        }
    }
    
    private void handleOpenChatInstructionExec(final ConversationItem item){
        if(null == item){
            return;
        }
        if(!IMUtils.isSupportOpenChatIns()){
            return;
        }
        try{
            GetInstructionsResult getInstructionsResult = CacheAPI.getSyn(GetInstructionsResult.class);
            // Every level of the cached result may be null, and any missing level means there is
            // nothing to run.
            if (getInstructionsResult == null || getInstructionsResult.getData() == null  || getInstructionsResult.getData().getData()== null || getInstructionsResult.getData().getData().getDatas() == null) {
                return;
            }
            List<GetInstructionsData> dataList = getInstructionsResult.getData().getData().getDatas();
            GetInstructionsData getInstructionsData = null;
            // The first entry with a matching instruction id is used, and any later duplicates are
            // ignored.
            for (int i = 0; i < dataList.size(); i++) {
                GetInstructionsData tmp = dataList.get(i);
                if (tmp != null && "1016".equals(tmp.getInstId())) {
                    getInstructionsData = tmp;
                    break;
                }
            }
            // An instruction is acted on only when its status is exactly 1.
            if(null == getInstructionsData || getInstructionsData.getStatus() !=1){
                return;
            }
            String ext = getInstructionsData.getExt();
            if(TextUtils.isEmpty(ext)){
                return;
            }
            InstructionsDataExt instructionsDataExt = GsonUtil.getObject(ext, InstructionsDataExt.class);
            // The instruction runs only once the unread count reaches triggerNum. For example,
            // with triggerNum 5 it runs at 5 unread messages but not at 4.
            if(null == instructionsDataExt ||  item.unreadCount < instructionsDataExt.triggerNum){
                return;
            }
            //判断会话类型
            boolean isShow = false;
            if(null != item.chatTarget){
                // Private and secret private chats are checked against the single-chat rules.
                // Group and customer chats are checked against the group mask and group type. Any
                // other conversation type never runs the instruction.
                if(item.chatTarget.getConversationType() == ConversationType.PRIVATE || item.chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE){
                    if(null != getInstructionsData.getSingleChatDetail() && MessageOperationUtils.isShowMenuInSingleChat(getInstructionsData.getSingleChatDetail(), item.chatTarget, false)){
                        isShow = true;
                    }
                }else if(item.chatTarget.getConversationType() == ConversationType.GROUP || item.chatTarget.getConversationType() == ConversationType.CUSTOMER){
                    //还要判断每个插件本身的展示范围
                    if(null != getInstructionsData.getGroupDetail() && getInstructionsData.getGroupDetail().contains(String.valueOf(item.chatTarget.getGroupMask()))
                            && !MessageOperationUtils.isRemoveByGroupType(item.gt_id, getInstructionsData.getGroupMark(), getInstructionsData.getGroupMarkClosed())){
                        isShow = true;
                    }
                }
            }
            if(isShow){
                // The payload sent with the instruction carries the conversation's message id and
                // its unread count.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgid", item.msgId);
                jsonObject.put("num", item.unreadCount);
                WeaverIMClient.getInstance().execMenuItem(getInstructionsData.getInstId(), item.chatTarget, item, jsonObject.toString()).as(autoBindLifecycle()).subscribe();
            }
        }catch (Exception e){}
    }

    private boolean isAllowTopMessage() {
        return isGroup() && ChatInfoUtils.isGroupTopMsg();
    }

    private boolean isShowCancelTopMsg(String msgId) {
        if (TextUtils.isEmpty(msgId) || mGroupInfo == null || conversationFragment == null) {
            return false;
        }
        // Cancelling a top message is offered to the user who set it on top, or to a group host or
        // admin.
        boolean isTopMsg = conversationFragment.isMsgTopOperator(msgId, new SimpleUser(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        boolean isOwnerOrManager = GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType);
        return isTopMsg || isOwnerOrManager;
    }

    /**
     * A null group info denies topping. When topping is not restricted to owners and managers, any
     * member may top a message.
     */
    private boolean judgeOwnerOrManagerCanTopMsg(){
        if(null != mGroupInfo){
            if(mGroupInfo.isOnlyOwnerOrManagerCanTopMsg){
                if(GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)){
                    return true;
                }else{
                    return false;
                }
            }else{
                return true;
            }
        }
        return false;
    }

    /**
     * Only GROUP counts here. CUSTOMER conversations are not treated as groups for topping.
     */
    private boolean isGroup() {
        return chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP;
    }

    private String obtainTopicGroupName(UIMessage uiMessage){
        List<UIMessage> messageList = new ArrayList<UIMessage>();
        messageList.add(uiMessage);
        return obtainTopicGroupName(messageList);
    }

    /**
     * Fallback order: a formatted system template, then the system entity name, then the name of
     * the first data entity, then the plain content.
     */
    private String getTopicNameByEntity(UIMessage uiMessage) {
        String entity_name = uiMessage.entityName;
        if (uiMessage.message != null && uiMessage.message.getMsgO() != null) {
            SysDataValue sys = uiMessage.message.getMsgO().getSys();
            if (sys != null) {
                if (sys.getFmt() != null && !TextUtils.isEmpty(sys.getFmt().getTt())) {
                    String tt = ImMultiLanguageMemoryCache.getId18nTemplate(sys.getFmt().getTt());
                    Map<String, String> kvs = IMUtils.getFmtAllKvs(uiMessage);
                    if (kvs != null) {
                        Iterator<Map.Entry<String, String>> iterator = kvs.entrySet().iterator();
                        Map<String, ExtendSKV> skv = null;
                        MsgExtendInfo msgExtendInfo = sys.getFmt().getDyp();
                        if(null != msgExtendInfo && null != msgExtendInfo.skv ){
                            skv = msgExtendInfo.skv;
                        }
                        // Each kvs key is replaced by its value everywhere it appears in the
                        // template. Type 1 values are first adjusted for the creator and type 4
                        // values for the time. A failing entry is logged and skipped, and the loop
                        // continues.
                        while (iterator.hasNext()) {
                            try {
                                Map.Entry<String, String> entryInfo = iterator.next();
                                String key = entryInfo.getKey();
                                String value = entryInfo.getValue();
                                if(null != skv){
                                    if(null != skv.get(key)){
                                        ExtendSKV extendSKV = skv.get(key);
                                        if("1".equals(extendSKV.t)){
                                            SKVUser skvUser1 = extendSKV.u;
                                            value = IMUtils.resetCreator(uiMessage.sender,skvUser1,value);
                                        }else if("4".equals(extendSKV.t)){
                                            value = IMUtils.resetTime(extendSKV.d, value);
                                        }
                                    }
                                }
                                if(null != tt){
                                    tt = tt.replace(key, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // If the filled template ends up empty, the entity name is used instead.
                    String pre_name = StringUtil.unescapeHtml4(tt);
                    if (!TextUtils.isEmpty(pre_name)) {
                        return pre_name;
                    }
                    return StringUtil.unescapeHtml4(entity_name);
                } else if (sys.getEt() != null && !TextUtils.isEmpty(sys.getEt().getNm())) {
                    return StringUtil.unescapeHtml4(sys.getEt().getNm());
                }
            }
            if (uiMessage.message.getMsgO().getDt() != null && uiMessage.message.getMsgO().getDt().get(0) != null) {
                MsgDataValue msgDataValue = uiMessage.message.getMsgO().getDt().get(0);
                if (msgDataValue.getEntity() != null && !TextUtils.isEmpty(msgDataValue.getEntity().getNm())) {
                    return StringUtil.unescapeHtml4(msgDataValue.getEntity().getNm());
                }
            }
        }
        return uiMessage.content;
    }

    /**
     * A null or empty list gives null. Two or more messages always give the combined chat-record
     * label, whatever their types.
     */
    private String obtainTopicGroupName(List<UIMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        if (messages.size() > 1) {
            return LanguageUtil.getTextFromId("57260", "话题") + "-" + LanguageUtil.getTextFromId("40710", "聊天记录");
        }
        UIMessage uiMessage = messages.get(0);
        // For these types a partial text selection takes priority over the full content.
        if (uiMessage.messageType == 1 || uiMessage.messageType == 24) {
            if (!TextUtils.isEmpty(uiMessage.selectString)) {
                return uiMessage.selectString;
            }
            return uiMessage.content;
        }else{
            if(uiMessage.messageType == 2 || uiMessage.messageType == 7 || uiMessage.messageType == 21 || uiMessage.messageType == 17){
                return LanguageUtil.getTextFromId("57260", "话题") + "-" + MsgTypeS.getTypeString(uiMessage.message.getMsgO());
            }else if (uiMessage.messageType == 4) {
                try {
                    // The index > 0 check keeps names that start with a dot whole. For example,
                    // "report.pdf" becomes "report", while ".env" stays ".env".
                    int index = uiMessage.entityName.lastIndexOf(".");
                    if (index > 0) {
                        return uiMessage.entityName.substring(0, index);
                    } else {
                        return uiMessage.entityName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return uiMessage.entityName;
            } else if (uiMessage.messageType == 5) {
                return LanguageUtil.getTextFromId("41840", "位置") + "-" + (TextUtils.isEmpty(uiMessage.locationTitle) ? uiMessage.locationContent : uiMessage.locationTitle);
            } else if (uiMessage.messageType == 8) {
                return getTopicNameByEntity(uiMessage);
            }else if (uiMessage.messageType == 26 || uiMessage.messageType == 19) {
                return IMUtils.getMessageSummary(uiMessage);
            }else if (uiMessage.messageType == 20){//群名片
                // A share_type of 1 means a business card. Any other share type uses the shared
                // group's name.
                if(1 == uiMessage.msgShareData.share_type){//share_type 为 1 时是名片
                    return LanguageUtil.getTextFromId("57260", "话题") + "-" + LanguageUtil.getTextFromId("87574", "名片");
                }else{
                    return LanguageUtil.getTextFromId("57260", "话题") + "-" + uiMessage.msgShareData.s_groupName;
                }
            }
        }

        // Types not handled above get the topic prefix followed by the type name.
        return LanguageUtil.getTextFromId("57260", "话题") + "-" + MsgTypeS.getTypeString(uiMessage.message.getMsgO());
    }

    private void transformTopic(final UIMessage uiMessage, final String topicGroupId) {
        if (uiMessage == null || chatTarget == null) {
            return;
        }
        // The relation parameters are built from the message and the current chat target. The
        // topic view opens only after the server confirms the relation.
        final MsgRelGroupParam topMsgRelGroupParam = MessageManager.buildTopMsgRelGroupParam(uiMessage, chatTarget);
        WeaverIMClient.getInstance().setMsgRelGroup(topMsgRelGroupParam, new com.zalmevel.app.imlib.callback.Callback() {
            @Override
            public void onSuccess() {
                if (null != conversationFragment) {
                    conversationFragment.onShowTopicView(uiMessage);
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {

            }
        });
    }



    private void forwardMessage2TopicGroup(UIMessage uiMessage, final String topicGroupId, final GroupInfo groupInfo, ForwardExtraData forwardExtraData) {
        if (uiMessage == null) {
            return;
        }
        if (uiMessage.atLinkList != null && !uiMessage.atLinkList.isEmpty()) {//如果有@去除链接信息的逻辑
            UIMessage transferUIMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            transferUIMessage.atLinkList = null;
            boolean hasTransfer = false;
            if(transferUIMessage.message != null && transferUIMessage.message.getMsgO() != null && transferUIMessage.message.getMsgO().getDt() != null){
                ArrayList<MsgDataValue> msgDataValues = transferUIMessage.message.getMsgO().getDt();
                for (MsgDataValue msgDataValue : msgDataValues) {
                    MsgTxt msgTxt = msgDataValue.getTxt();
                    if(null == msgTxt || msgTxt.getAus() == null){
                        continue;
                    }
                    if(IMUtils.isContainsAt(msgTxt)){
                        // When the message has a single data value, its text becomes the message's
                        // display content. With several values, each one is rebuilt from its own
                        // at-data instead.
                        if(msgDataValues.size() == 1){
                            msgTxt.setV(uiMessage.content);
                        }else{
                            msgTxt.setV(IMUtils.getAtStringMsg(msgTxt));
                        }
                    }
                    // At-user data is cleared on every text that has it, whether or not
                    // IMUtils.isContainsAt matched.
                    msgTxt.setAus(null);
                    hasTransfer = true;
                }
            }
            // The copy without at-links replaces the message only if at least one text actually
            // had at-user data. Otherwise the original message is carried on unchanged.
            if(hasTransfer){
                uiMessage = transferUIMessage;
            }
        }
        // lightTxt 处理转发的时候变成原始文本
        if(uiMessage != null && uiMessage.message != null && uiMessage.message.getMsgO() != null && uiMessage.message.getMsgO().getDt() != null){
            // The lightTxt edits below change MsgTxt values and remove map entries in place, so
            // they work on the result of ParcelUtil.copy instead of the message that was passed
            // in.
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            ArrayList<MsgDataValue> msgDataValues = uiMessage.message.getMsgO().getDt();
            for (MsgDataValue msgDataValue : msgDataValues) {
                MsgTxt msgTxt = msgDataValue.getTxt();
                if (null == msgTxt) {
                    continue;
                }
                Map<String, Skv> skvMap = msgTxt.getSkv();
                if (null == skvMap || skvMap.isEmpty()) {
                    continue;
                }
                    Iterator<Map.Entry<String, Skv>> iterator = skvMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            Map.Entry<String, Skv> entry = iterator.next();
                            String key = entry.getKey();
                            Skv value = entry.getValue();
                            // Only skv entries of type 8 are rendered as lightTxt; every other
                            // entry is left as it is.
                            if (value.getT() != 8) {
                                continue;
                            }

                            String lfCode = value.getL();
                            if (TextUtils.isEmpty(lfCode)) {
                                continue;
                            }

                            // The in-memory template is tried first, and the language table is
                            // used only when that template is empty.
                            String tt = ImMultiLanguageMemoryCache.getTemplate(lfCode);
                            if (TextUtils.isEmpty(tt)) {
                                tt = LanguageUtil.getTextFromId(lfCode, "");
                            }

                            String text = msgTxt.getV();
                            if (!TextUtils.isEmpty(tt)) {
                                text = IMUtils.renderLightTxt(text, key, tt);
                                msgTxt.setV(text);
                            } else if (msgTxt.getKvs() != null && !msgTxt.getKvs().isEmpty()){
                                Map<String, String> kvs = msgTxt.getKvs();
                                if (kvs.containsKey(key)) {
                                    String it = kvs.get(key);
                                    if (!TextUtils.isEmpty(it)) {
                                        text = IMUtils.renderLightTxt(text, key, tt);
                                        msgTxt.setV(text);
                                    }
                                    // The key is removed from kvs whenever it is present, even if
                                    // its value is empty.
                                    kvs.remove(key);
                                }
                            }

                            // Only entries that reached this point are removed. Entries whose type
                            // is not 8, whose code is empty, or that threw an exception keep their
                            // place in the skv map.
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
        // parseLong throws NumberFormatException for a null or non-numeric topicGroupId, and
        // nothing in this method catches it, so the caller must pass a numeric id.
        final ChatTarget targetChatTarget = ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16);
        MessageManager.getInstance().forwardMessage(1, Collections.singletonList(targetChatTarget), chatTarget, Collections.singletonList(uiMessage), forwardExtraData)
                .compose(RxThreadUtils.observableToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseObserver<List<ForwardMessageResult>>() {

                    @Override
                    public void onSuccess(List<ForwardMessageResult> forwardMessageResults) {
                        boolean forwardSuccess = true;
                        // A null or empty result list returns early, so there is no toast, no list
                        // refresh and no navigation to the topic group.
                        if (forwardMessageResults == null || forwardMessageResults.isEmpty()) {
                            return;
                        }
                        for (ForwardMessageResult result : forwardMessageResults) {
                            // A null result counts as a success. The toast is skipped only when
                            // some result reports failure.
                            if (result != null && !result.isSuccess()) {
                                forwardSuccess = false;
                                break;
                            }
                            continue;
                        }
                        if(forwardSuccess){
                            AppToast.toastShort(LanguageUtil.getTextFromId("72979", "已发送"));
                        }
                        // The message and conversation lists are refreshed whether or not every
                        // forward succeeded.
                        WeaverIM.broadcastRefreshMessageList(requireActivity(), new ArrayList<>(Collections.singleton(targetChatTarget)));
                        WeaverIM.broadcastRefreshConversationList(requireActivity());
                        // Opening the topic group is delayed by 300 ms on the UI thread. The
                        // fragment may have been detached by then, so requireActivity is called
                        // inside the try block.
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WeaverIM.startConversation(requireActivity(), ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // 有需对方同意的受邀人时弹出邀请提示
                                if (groupInfo.getNeed_inviters() != null && !groupInfo.getNeed_inviters().isEmpty() && !TextUtils.isEmpty(groupInfo.getInviter_id18n()) ) {
                                    SensitiveUtils.showCreateGroupInviterDialogInDelay(IMUtils.getShowErrorMsgByI18n(groupInfo.getInviter_id18n(), LanguageUtil.getTextFromId("335700", "当前群聊人数较多。为减少打扰，对方同意邀请后才会进入群聊，现在邀请？")), groupInfo.getNeed_inviters(), groupInfo.groupId, new DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                        }
                                    }, 1000);
                                }


                            }
                        }, 300);

                    }

                    @Override
                    public void onFail(Throwable e) {
                        // On failure the lists are still refreshed and the topic group is still
                        // opened, but no invite prompt is shown.
                        WeaverIM.broadcastRefreshMessageList(requireActivity(), new ArrayList<>(Collections.singleton(targetChatTarget)));
                        WeaverIM.broadcastRefreshConversationList(requireActivity());
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WeaverIM.startConversation(requireActivity(), ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                });
    }

    /**
     * Keeps the message id and the time format unchanged.
     */
    private UIMessage conversationNewObject(UIMessage uiMessage) {
        return conversationNewObject(uiMessage, false);
    }

    private UIMessage conversationNewObject(UIMessage uiMessage, boolean isChangeId){
        return conversationNewObject(uiMessage, isChangeId, false);
    }

    /**
     * Unlike conversationNewObject, this method also handles type 26 and always keeps the original
     * id and time format.
     */
    private UIMessage messageCopyNewMessage(UIMessage uiMessage){
        if ((uiMessage.messageType == 1 || uiMessage.messageType == 26) && !TextUtils.isEmpty(uiMessage.selectString)) {
            if (uiMessage.selectString.equals(uiMessage.content)) {
                return (UIMessage) ParcelUtil.copy(uiMessage);
            }
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, uiMessage.selectString, false, false);
        }
        return uiMessage;
    }

    /**
     * Only type 1 messages with a non-empty selection are transformed. Any other message is
     * returned as the same instance, not a copy.
     */
    private UIMessage conversationNewObject(UIMessage uiMessage, boolean isChangeId, boolean isChangeTimeFmt) {
        if (uiMessage.messageType == 1 && !TextUtils.isEmpty(uiMessage.selectString)) {
            // When the selection equals the whole content, a plain copy is returned and the
            // transform is skipped.
            if (uiMessage.selectString.equals(uiMessage.content)) {
                return (UIMessage) ParcelUtil.copy(uiMessage);
            }
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, uiMessage.selectString, isChangeId, isChangeTimeFmt);
        }
        return uiMessage;
    }

    /**
     * 跳转到聊天信息
     */
    private void jumpChatInfo() {
        // The last message ID is stored first so the chat-info screen can read it from
        // AppCacheUtils under KEY_LAST_MSG_ID.
        if (conversationFragment != null) {
            AppCacheUtils.putString("KEY_LAST_MSG_ID", conversationFragment.getLastMsgId());
        }

        // Private, secret-private and helper chats all use the single-chat info screen. Only GROUP
        // uses the group screen, and other types do nothing.
        if (conversationType == ConversationType.PRIVATE
                || conversationType == ConversationType.SECRET_PRIVATE
                || conversationType == ConversationType.HELPER) {
            AppLandModeManager.getInstance().startSingleChatInfo(requireActivity(), chatTarget);
        } else if (conversationType == ConversationType.GROUP) {
            if (conversationFragment != null && mGroupInfo != null) {
                // For groups, whether the message list is empty is recorded against the group ID
                // in temp storage before the group info screen opens.
                commonTempStorage.setGroupIdChatRecordStorage(new GroupIdChatRecordStorage(mGroupInfo.groupId,
                        conversationFragment.isMessageListEmpty()));
            }
            if (conversationFragment != null) {
                // The soft keyboard is hidden before leaving, so it does not stay over the info
                // screen.
                com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());

                AppLandModeManager.getInstance().startGroupChatInfo(requireActivity(), chatTarget,
                        conversationFragment.getReminder());
            }
        }
    }

    @Override
    public boolean isStartBurnByRead() {
        return ChatInfoUtils.isStartBurnByRead();
    }

    @Override
    public boolean isForceBurnGroup() {
        return ChatInfoUtils.isForceBurnGroup();
    }

    @Override
    public String getDesRuleTimes() {
        return ChatInfoUtils.getDesRuleTime();
    }

    @Override
    public String getForceBurnGroupTime() {
        return ChatInfoUtils.getForceBurnGroupTime();
    }

    @Override
    public boolean isForceBurnSingle() {
        return ChatInfoUtils.isForceBurnSingle();
    }

    @Override
    public String getForceBurnSingleTime() {
        return ChatInfoUtils.getForceBurnSingleTime();
    }

    @Override
    public boolean isStartBurnByOff() {
        return ChatInfoUtils.isStartBurnByOff();
    }

    @Override
    public void onTopicIconClick(View view, UIMessage uiMessage) {
        if (uiMessage != null && uiMessage.id != null) {
            AppLandModeManager.getInstance().startAssociatedTopicGroupList(
                    requireActivity(),
                    chatTarget,
                    uiMessage
            );
        }
    }

    @Override
    public void onAvatarClick(View view, UIMessage uiMessage) {
        // Anonymous senders must not reveal a profile, so the click is dropped before the sender
        // is read.
        if (uiMessage == null || uiMessage.anonymous) {
            return;
        }
        UserInfo userInfo = uiMessage.sender;
        if (userInfo == null) {
            return;
        }
        // A cid that cannot be parsed becomes 0, so it falls into the at-or-below-20000 branch and
        // never opens a contact card.
        long cid = NumberUtils.toLong(userInfo.getCid(), 0L);
        long SPECIAL_UID = 20000L;
        // Senders with a cid of 20000 or less never reach the contact card. Only those flagged as
        // robots open a web page, built from their cid and uid; all others are ignored.
        if (cid <= SPECIAL_UID){
            // 小助手等
            if (userInfo.isRobot()){
                Bundle bundle = new Bundle();
                String url = Utils.getWebHost(NewAPIConst.HOST)
                        + NewAPIConst.getRobotInfoUrl(userInfo.getCid(), userInfo.getUid());
                bundle.putString("url", url);
                AppLandModeManager.getInstance().startWebViewFragment(getActivity(), bundle);
            }
            return;
        }

        // The card is opened with IDs passed through tranformRealUserCUid, combining each ID with
        // its sys_ counterpart, rather than the raw cid and uid.
        OfflineAppHelper.openCard(
                IMUtils.tranformRealUserCUid(userInfo.getCid(),userInfo.getSys_imcid()),
                IMUtils.tranformRealUserCUid(userInfo.getUid(),userInfo.getSys_empid()),
                getActivity()
        );
    }

    @Override
    public void onAvatarDoubleClick(View view, UIMessage uiMessage, boolean isAdmin) {
        final UserInfo userInfo = uiMessage.sender;
        if (userInfo == null) {
            return;
        }
        ArrayList<String> dataList = new ArrayList<>();
        if (isAdmin) {
            dataList.add(LanguageUtil.getTextFromId("291929", "@他"));
        }
        dataList.add(LanguageUtil.getTextFromId("291930", "查看个人资料"));
        dataList.add(userInfo.isLoginUser() ? LanguageUtil.getTextFromId("291932", "查看我的消息")
                : LanguageUtil.getTextFromId("291931", "查看他的消息"));
        new EMobileDialog(getActivity(),
                8)
                .setListData(dataList)
                .setListItemSize(16.0F)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener((position, content) -> {
                    // The item callback can fire after the host activity is gone, so it returns
                    // when mActivity is null.
                    if (mActivity == null) {
                        return;
                    }
                    // The dialog rows shift with isAdmin: with isAdmin the rows are "@", profile,
                    // messages (0, 1, 2); without it they are profile, messages (0, 1). Each
                    // branch maps a row index back to its action, so changing the list built above
                    // means changing these checks too.
                    if (position == 0 && isAdmin) { // at
                        conversationFragment.onAvatarLongClick(view, uiMessage);
                    } else if ((position == 0 && !isAdmin) ||
                            (position == 1 && isAdmin)) { // 个人资料
                        onAvatarClick(view, uiMessage);
                    } else if ((position == 1 && !isAdmin) ||
                            (position == 2 && isAdmin)) { // 查看他的消息
                        if (uiMessage != null) {
                            AppLandModeManager.getInstance().startSearchMessageMain(
                                    mActivity,
                                    chatTarget,
                                    uiMessage.id,
                                    uiMessage.sender,
                                    true
                            );
                        }
                    }
                })
                .show();
    }

    @Override
    public void onImageClick(View view, List<UIMessage> msgList, List<String> filePath,
                             int position, String mediaId, ChatTarget chatTarget) {
        hideKeyboard(view);
        // In helper conversations a cache flag is set before the click is handled, so the opened
        // viewer can tell it came from the helper.
        if (conversationType == ConversationType.HELPER) {
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", true);
        }

        // Each message is tagged with the chat target as its source data before the image viewer
        // receives the list. This is skipped when the list is empty or the target is null.
        if (msgList != null && msgList.size() > 0 && chatTarget != null) {
            for (UIMessage uiMessage : msgList) {
                WeaverIMClient.addSourceDataToUiMessage(uiMessage, chatTarget);
            }
        }
        mMessageClickHandler.onBaseImageClick(msgList, position, true, mediaId, true);
    }

    @Override
    public void onExpressionClick(ExpressionShowFragment.ShowExpressionRightMenuClickListener listener,
                                  View rightMenu, UIMessage uiMessage) {
        mMessageClickHandler.onExpressionClick(listener, rightMenu, uiMessage);
    }

    @Override
    public void onMessageClick(View view, UIMessage message) {
        if (conversationType == ConversationType.HELPER) {
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", true);
        }
        mMessageClickHandler.onMessageClick(view, message, chatTarget);
    }

    @Override
    public void onDingClick(View view, UIMessage uiMessage) {
        mMessageClickHandler.onDingClick(view, uiMessage);
    }

    @Override
    public void onReplyMessageClick(View view, String id, ChatTarget chatTarget) {
        mMessageClickHandler.onReplyMessageClick(view, id, chatTarget);
    }

    @Override
    public void onTopMessageClick(UIMessage uiMessage, ChatTarget chatTarget) {
        mMessageClickHandler.onTopMessageClick(uiMessage, chatTarget);
    }

    @Override
    public void onVideoClick(View view, UIMessage message) {
        mMessageClickHandler.onVideoClick(view, message, chatTarget);
    }


    @Override
    public void onTxtImgItemClick(View view, UITxtImgMessage uiTxtImgMessage) {
        mMessageClickHandler.onTxtImgItemClick(view, uiTxtImgMessage);
    }

    /**
     * @return true代表要拦截事件 false不拦截
     */
    @Override
    public boolean onFilePreviewClick(View view, UIMessage uiMessage) {
        return mMessageClickHandler.onFilePreviewClick(view, uiMessage);
    }

    @Override
    public void onFileSaveClick(View view, UIMessage uiMessage) {
        mMessageClickHandler.onFileDownloadClick(view, uiMessage);
    }

    /**
     * 关注消息
     */
    @Override
    public void addMsgWatch(final ChatTarget chatTarget, List<UIMessage> messages,
                            int weakControlConfirm) {
        // When function switch 16 is on, watching is handed to the HTML flow and the native
        // request below is never sent.
        if (IMUtils.isSupportFunctionSwitch(16)) {
            AppLandModeManager.getInstance().startAddMsgWatchByHtml(chatTarget, messages);
            return;
        }
        MessageManager.getInstance().addMsgWatch(chatTarget, messages, weakControlConfirm)
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseSingleObservable<AddWatchResult>(mContext, "") {
                    @Override
                    public void onSuccessful(AddWatchResult addWatchResult) {

                        if (addWatchResult.isSuccess()) {
                            AppToast.toastShort(LanguageUtil.
                                    getTextFromId("87156", "关注成功"));
                        } else if (addWatchResult.getCode() == 1001
                                && addWatchResult.getData() != null
                                && addWatchResult.getData().getData() != null
                                && !TextUtils.isEmpty(addWatchResult.getData().getData().getSensitiveWords())) {
                            //敏感词弱控确认
                            if ("weak".equals(addWatchResult.getData().getSuperviseType())) {
                                // On a weak hit, the user may confirm, and the request is re-sent
                                // with weakControlConfirm set to 1. Cancelling does nothing.
                                SensitiveUtils.weakControlDialog(requireActivity(),
                                        addWatchResult.getData().getData().getSensitiveWords(),
                                        new DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                addMsgWatch(chatTarget, messages, 1);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            } else if ("strong".equals(addWatchResult.getData().getSuperviseType())) {
                                //敏感词强控提示
                                SensitiveUtils.showSensitiveToast(addWatchResult.getData().getData().getSensitiveWords());
                            }
                        } else {
                            AppToast.toastShort(LanguageUtil.
                                    getTextFromId("87157", "关注失败"));
                        }
                        AppLog.d("EmOkHttp", "onResponse ");
                    }

                    @Override
                    public void onFail(Throwable ex) {
                        AppToast.toastShort(LanguageUtil.
                                getTextFromId("87157", "关注失败"));
                    }
                });
    }

    @Override
    public void addToDo(final ChatTarget chatTarget, List<UIMessage> messageList) {
        // An empty selection returns before any state is cached or a page opened. The code below
        // reads element 0 without a further check.
        if (messageList.isEmpty()) return;
        // The target is cached through CacheAPI so the to-do web page flow can read which chat the
        // messages came from.
        mGetMsgInfoVo = new GetMsgInfoVo();
        mGetMsgInfoVo.setChatTarget(chatTarget);
        CacheAPI.save(mGetMsgInfoVo);

        Bundle bundle = new Bundle();

        String text = messageList.get(0).content;
        if (messageList.get(0).content.length() > 500) {
            text = messageList.get(0).content.substring(0, 500);
        }
        String msg_id_list = "";
        // The IDs are joined with commas and no trailing separator. For example, IDs a, b and c
        // give "a,b,c".
        for (int i = 0; i < messageList.size(); i++) {
            if (i == messageList.size() - 1) {
                msg_id_list += messageList.get(i).id;
            } else {
                msg_id_list += messageList.get(i).id + ",";
            }
        }
        if (msg_id_list.endsWith(",")) {
            msg_id_list = msg_id_list.substring(0, msg_id_list.length() - 1);
        }
        URLEncoder.encode(text);
        // The URL is filled with the joined ID list and the literal false as format arguments.
        String url = String.format(NewAPIConst.addMsgToDo,
                msg_id_list,
                false);
        AppLog.e("todo", "indexurl: " + url);
        bundle.putString("url", url);
        AppLandModeManager.getInstance().startWebViewFragment(getActivity(), bundle);

    }

    @Override
    public void sendToTarget(UIMessage uiMessage) {
        mMessageClickHandler.sendToTarget(uiMessage);
    }

    @Override
    public void jumpToLocation(UIMessage uiMessage) {
        mMessageClickHandler.jumpLocation(uiMessage);
    }

    @Override
    public void saveToPhone(UIMessage uiMessage) {
        mMessageClickHandler.saveToPhone(uiMessage);
    }

    @Override
    public void addToExpression(final UIMessage uiMessage) {
        conversationFragment.addExpressionMessage(uiMessage);
    }

    @Override
    public void onSendExpressionClick(ExpressionDatas.ExpressionItem expressionItem) {
        // A GIF whose renderGifLimitSend check returns true is not sent at all.
        if (expressionItem.file != null && FileUtils.isGIF(expressionItem.file) && renderGifLimitSend(expressionItem.file)) {
            return;
        }
        MsgObject sendMsgObj = MsgObject.getExpressionObject(expressionItem.fileId,
                expressionItem.width, expressionItem.height, expressionItem.size,
                expressionItem.fileId);
        // The message is shown locally first, then sent through MessageManager. The send result
        // and any error are ignored here.
        conversationFragment.sendMessage(sendMsgObj);
        MessageManager.getInstance().sendExpressionMessage(sendMsgObj, chatTarget).subscribe(new BiConsumer<BaseResult2, Throwable>() {
            @Override
            public void accept(BaseResult2 baseResult2, Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void onUnSupportMsgClick(UIMessage uiMessage) {
        new EMobileDialog(getActivity())
                .setContentText(LanguageUtil.getTextFromId("273386", "是否尝试升级新版本？"))
                .setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                .setConfirmText(LanguageUtil.getTextFromId("40289", "确定"))
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismissWithAnimation();
                        try {
                            // The update info is a JSON string cached under SERVER_KEY. When it is
                            // empty, confirming just closes the dialog, and any parse error is
                            // caught and only printed.
                            String updateInfo = AppCacheUtils.get(CacheType.SERVER_KEY, "KEY_UPDATE_INFO", "");
                            if (!TextUtils.isEmpty(updateInfo)) {
                                JSONObject data = new JSONObject(updateInfo);
                                // The update flow runs only when the cached data reports a newer
                                // version. The keyboard is hidden first so it does not cover the
                                // update UI.
                                if (UpdateHelper.getHelper().hasNewVersion(data)) {
                                    if (conversationFragment != null) {
                                        com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(conversationFragment.getMessageInput());
                                    }
                                    UpdateHelper.getHelper().dealWithData(mActivity, data, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onPageSelected(int position) {
        // Each page can need different menu items, so the options menu is rebuilt whenever the
        // selected page changes.
        invalidateOptionsMenu();
    }

    @Override
    public void onQuickMediaClick(final String mediaId, final View itemView) {
        // The activity's content root is passed as the anchor, so the quick-media UI attaches to
        // the whole screen and not the item.
        mMessageClickHandler.onQuickMediaClick(requireActivity().findViewById(android.R.id.content), mediaId, itemView);
    }

    @Override
    public void onForwardMessage(List<UIMessage> uiMessages) {
        // The first ForwardMsgParam argument is 1 here and 0 in onCombineForwardMessage. That
        // value alone separates one-by-one forwarding from combined forwarding.
        AppLandModeManager.getInstance().startSelectConversation(
                requireActivity(),
                new ForwardMsgParam(
                        1,
                        (ArrayList<UIMessage>) uiMessages,
                        chatTarget
                )
        );
    }

    @Override
    public void onCombineForwardMessage(List<UIMessage> uiMessages) {
        AppLandModeManager.getInstance().startSelectConversation(
                requireActivity(),
                new ForwardMsgParam(
                        0,
                        (ArrayList<UIMessage>) uiMessages,
                        chatTarget
                )
        );
    }

    @Override
    public void onMultiMessageCombineToTopic(List<UIMessage> messageList, ChatTarget chatTarget, ForwardExtraData extraData) {
        showDelayProgressDialog();
        ArrayList<User> list = new ArrayList<>();
        list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        // The new topic group starts with just the logged-in user. Its create-group extension is
        // built from the first message, so messageList must not be empty.
        OpenIntentUtility.createQuickTopicGroup(requireActivity(), list, MessageManager.buildCreateGroupExt(messageList.get(0), chatTarget),
                obtainTopicGroupName(messageList), new CommonCallBack() {
                    @Override
                    public void onCallBack(GroupInfo groupInfo) {
                        // A null group means creation failed or was cancelled. The progress dialog
                        // shown above is then left open.
                        if (groupInfo == null) {
                            return;
                        }
                        ForwardMsgParam forwardMsgParam = new ForwardMsgParam(0, (ArrayList) messageList, chatTarget);
                        if (forwardMsgParam.messageList != null) {
                            ArrayList<ChatTarget> chatTargets = new ArrayList<>();
                            ChatTarget groupMsgTarget = ChatTarget.getGroupMsgTarget(groupInfo.groupId, groupInfo.mask);//转发到另一个群聊
                            groupMsgTarget.setName(groupInfo.groupName);
                            chatTargets.add(groupMsgTarget);
                            MessageManager.getInstance().forwardMessage(forwardMsgParam.forwardType, chatTargets, forwardMsgParam.sourceTarget,
                                    forwardMsgParam.messageList, extraData)
                                    .compose(RxThreadUtils.observableToMain())
                                    .flatMap(new Function<List<ForwardMessageResult>, ObservableSource<UIMessage>>() {

                                        @Override
                                        public ObservableSource<UIMessage> apply(List<ForwardMessageResult> forwardMessageResults) throws Exception {
                                            // An empty stream completes normally, so an empty
                                            // result list is treated as success.
                                            if (forwardMessageResults.isEmpty()) {
                                                return Observable.empty();
                                            }
                                            for (ForwardMessageResult result : forwardMessageResults) {
                                                if (!result.isSuccess()) {
                                                    AppToast.toastShort(result.getMessage());
                                                    // For forward type 0, which this method always uses,
                                                    // the first failed target turns the whole stream
                                                    // into an error that the error consumer handles.
                                                    if (forwardMsgParam.forwardType == 0) {
                                                        return Observable.error(new RuntimeException("转发失败"));
                                                    }
                                                }
                                            }
                                            return Observable.empty();
                                        }
                                    })
                                    .ignoreElements()
                                    .as(ConversationContainerFragment.this.autoBindLifecycle())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // The flag marks a forward that was blocked by the
                                            // sensitive-word filter. In that case the success
                                            // toast and refreshes are skipped, and the flag is
                                            // reset so the next forward starts clean.
                                            if (!AppCacheUtils.get("SENSITIVE_FILTER_FAIL", false)) {
                                                WeaverIMClient.getInstance()
                                                        .addEntityShareDatasWithMessages(chatTargets, forwardMsgParam.messageList);
                                                AppToast.toastShort(LanguageUtil.getTextFromId(ConversationContainerFragment.this.requireActivity(),
                                                        "72979", "已发送"));
                                                WeaverIM.broadcastRefreshMessageList(ConversationContainerFragment.this.mContext, chatTargets);
                                                WeaverIM.broadcastRefreshConversationList(ConversationContainerFragment.this.requireActivity(), chatTargets);
                                            } else {
                                                AppCacheUtils.putBoolean("SENSITIVE_FILTER_FAIL", false);
                                            }
                                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                                            // On both success and failure, this screen is closed
                                            // and the new topic group is opened.
                                            ConversationContainerFragment.this.onBackClick();
                                            AppLandModeManager.getInstance().startConversation(ConversationContainerFragment.this.getActivity(), groupMsgTarget);
                                            // The invite dialog appears only when the server
                                            // listed members who still need to accept and gave a
                                            // message key for the prompt. It is delayed by 1000
                                            // ms.
                                            if (groupInfo.getNeed_inviters() != null && !groupInfo.getNeed_inviters().isEmpty() &&
                                                    !TextUtils.isEmpty(groupInfo.getInviter_id18n())) {
                                                SensitiveUtils.showCreateGroupInviterDialogInDelay(IMUtils.getShowErrorMsgByI18n(groupInfo.getInviter_id18n(),
                                                        LanguageUtil.getTextFromId("335700", "当前群聊人数较多。为减少打扰，对方同意邀请后才会进入群聊，现在邀请？")),
                                                        groupInfo.getNeed_inviters(), groupInfo.groupId, new DialogCallback() {
                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onConfirm() {
                                                            }
                                                        }, 1000);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            ConversationContainerFragment.this.showMessage(LanguageUtil.getTextFromId("80122", "转发失败，请稍后重试"));
                                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                                            ConversationContainerFragment.this.onBackClick();
                                            AppLandModeManager.getInstance().startConversation(ConversationContainerFragment.this.getActivity(), groupMsgTarget);
                                        }
                                    });
                        } else {
                            ConversationContainerFragment.this.dismissDelayProgressDialog();
                        }
                    }
                });
    }

    @Override
    public void onBindPhoneStatusForTopic(UIMessage uiMessage) {
        if (uiMessage != null) {
            onMessageTranformTopic(uiMessage);
        }
    }

    @Override
    public boolean openConversationDialogFragment(ChatTarget chatTarget, String jumpId, String fromWhere) {
        // A dialog opened from a reply click inside the dialog itself must not open another, so it
        // returns false to let the caller handle it.
        if ("FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY".equals(fromWhere)) {
            return false;
        }
        if (this.conversationFragment != null) {
            com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(this.conversationFragment.getMessageInput());
        }
        ConversationDialogFragment mConversationDialogFragment = ConversationDialogFragment.newInstance(chatTarget, chatTarget.getName(), jumpId, "FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY");

        mConversationDialogFragment.setOnClickReplyListener(new OnClickReplyListener() {
            @Override
            public void onReplyOrRef(UIMessage uiMessage, boolean isReply) {
                if (uiMessage == null) return;

                if (isReply) {
                    // conversationFragment is used without a null check here, unlike the keyboard
                    // step above.
                    ConversationContainerFragment.this.conversationFragment.insertReplyMessage(uiMessage, true, false);
                } else {
                    ConversationContainerFragment.this.conversationFragment.insertRefMessage(uiMessage, true);
                }

                // The dialog is closed with state loss allowed, because the reply may arrive after
                // the host has saved its state.
                if (mConversationDialogFragment != null) {
                    mConversationDialogFragment.dismissAllowingStateLoss();
                }
            }
        });

        mConversationDialogFragment.showDialog();
        return true;
    }

    @Override
    public UIMessage getNewUIMessage(UIMessage oldMessage) {
        return conversationNewObject(oldMessage);
    }

    @Override
    public void toCooperateDoc(UIMessage uiMessage, boolean needLoading) {
        if (uiMessage == null) return;

        transToCollaborativeDocument(uiMessage, needLoading);
    }

    @Override
    public boolean isSupportToCooperateDoc(UIMessage item) {
        return isToCooperateDocLocalSuit(item) && isToCooperateDocServerOpen();
    }

    public boolean isToCooperateDocLocalSuit(UIMessage item) {
        // When function switch 8 is off, only messages sent by the logged-in user qualify. item is
        // dereferenced here before the null check below.
        if (!IMUtils.isSupportFunctionSwitch(8) && (item.sender == null || !item.sender.isLoginUser())) {
            return false;
        }
        // Type 4 messages that were sent successfully, have a server id, and have a supported file
        // extension can become a collaborative document.
        return item != null && item.messageType == 4 && item.status != null && item.status.isSuccess() && !TextUtils.isEmpty(item.id)
                && checkCrossSysAndWeaOaId(item.weaOaId) && FileUtil.isSupportToCooperateDoc(item.entityName) && isSuportCollaborativeDocument();
    }

    public boolean isToCooperateDocServerOpen() {
        return AppCacheUtils.get("KEY_IS_TO_COOPERATEDOC_FUNC_OPEN", false);
    }

    /**
     * 单条消息变为话题
     *
     * @param message 消息实例
     */
    @Override
    public void onMessageTranformTopic(UIMessage message) {
        messageTranformToTopic(message);
    }

    private void messageTranformToTopic(UIMessage message) {
        ArrayList<User> list = new ArrayList<>();
        list.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        OpenIntentUtility.createQuickTopicGroup(requireActivity(), list, MessageManager.buildCreateGroupExt(message, chatTarget), obtainTopicGroupName(message), new CommonCallBack() {
            @Override
            public void onCallBack(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }

                // The same group id string links the source message to the topic, is the target of
                // the forward, and is recorded on the message.
                String s = String.valueOf(groupInfo.groupId);
                message.setRelTopicGroups(s);
                transformTopic(message, s);
                forwardMessage2TopicGroup(message, s, groupInfo, null);
            }
        });
    }

    /**
     * 确认选择消息
     */
    @Override
    public void onSureJsSelectMsg() {
        ArrayList<UIMessage> list = this.conversationFragment.getjsSelectedMsgList();
        // With sure-way 1 the confirmation may return an empty selection. Otherwise at least one
        // message must be chosen first.
        if (ChooseMsgManager.getSureWay() != 1 && list.size() <= 0) {
            String s = LanguageUtil.getTextFromId("53501", "请选择");
            ToastUtils.showShort(s);
        } else {
            // The second argument is 1 for confirm, while cancel passes 0 with a null list.
            finishJsSelectMsgs(list, 1);
        }
    }

    /**
     * 取消选择消息
     */
    @Override
    public void onCancelJsSelectMsg() {
        finishJsSelectMsgs(null, 0);
    }

    @Override
    public void refreshConversationContainerFragmentMemberCount(GroupInfo info) {
        // Only an update for the group shown here changes the title, the stored count and the
        // cached count. For example, memberCount 12 becomes the suffix "(12)".
        if (mGroupInfo != null && Objects.equals(mGroupInfo.groupId, info.groupId)) {
            setGroupTitle(mTempTitle, "(" + info.memberCount + ")");
            mGroupInfo.memberCount = info.memberCount;
            cacheGroupMemberCount(info.memberCount);
        }
    }

    @Override//语音转文字
    public void voiceTTs(UIMessage message) {
        voiceToText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AV_CALL_CHOOSE_MEMBER) {
            // The provider is cleared after either result, so each picker request answers exactly
            // one caller.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<SelectedUserListItem> list = new ArrayList<>();
                ArrayList<User> users = new ArrayList<>();
                // The list is created empty just above, so the loop never runs and the provider
                // receives an empty user list.
                if (!list.isEmpty()) {
                    users.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
                    for (SelectedUserListItem item : list) {
                        if (item.type == 4 && (!TextUtils.equals(mLoginUserUid, item.id) || !TextUtils.equals(mLoginUserCid, item.cid))) {
                            users.add(new User(item.cid, item.id));
                        }
                    }
                }
                if (tempCallMemberProvider != null) {
                    tempCallMemberProvider.onReturn(users);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (tempCallMemberProvider != null) {
                    tempCallMemberProvider.onCancel();
                }
            }
            tempCallMemberProvider = null;
        } else if (requestCode == 10) {
            List<LocalMedia> mMediaFiles = PictureSelector.obtainMultipleResult(data);
            if (mMediaFiles != null && mMediaFiles.size() > 0) {
                ArrayList<String> pathList = new ArrayList<>();
                for (LocalMedia media : mMediaFiles) {
                    pathList.add(media.isCompressed() ? media.getCompressPath() : media.getPath());
                }
                // The map is cleared because the path for code 9 filled it before the preview
                // opened.
                Bimp.selectedMapFile.clear();
                // Only the first selected path is sent, even when several media items come back.
                this.conversationFragment.sendImageMessage(pathList.get(0));
            }
        }

        // This block runs after the request-specific branches above, for every request code.
        // Results 8 and 4 carry a bitmap path, and 9 carries a camera capture whose
        // EXTRA_MEDIA_TYPE is 1 for a photo and 2 for a video.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_FINGER || requestCode == REQUEST_CODE_CHOOSE_DOODLE) {
                String path = data.getStringExtra("bitmap_path");
                if (!TextUtils.isEmpty(path))
                    this.conversationFragment.sendMessage(MsgObject.getImgObject(new File(path)));
            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                String path = data.getStringExtra("EXTRA_MEDIA_PATH");
                int type = data.getIntExtra("EXTRA_MEDIA_TYPE", -1);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // 拍摄的照片交给服务处理
                    if (this.mService != null && type == 1) {
                        this.mService.dealCameraImage(this.getActivity(), path);
                    }

                    if (file.exists()) {
                        if (type == 1) {
                            ArrayList<String> files = new ArrayList<>();
                            files.add(path);
                            Bimp.selectedMapFile.put(path, file);
                            // A photo is not sent directly. It goes to preview with request code
                            // 10, and on return the branch for code 10 sends the first chosen
                            // path.
                            TakePhotoUtil.goToPicturePreviewInFragment(this, files, this.getActivity(), 1, 10);
                        } else if (type == 2) {
                            this.conversationFragment.sendVideoMessage(path);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Setting the quick-conversation flag only while an upload is still running lets other
            // code see that this screen closed mid-upload. super.onDestroy() has already run, and
            // any exception below is printed rather than thrown, so one failing step skips the
            // rest of the cleanup.
            if (Constants.isUploading) {
                Constants.isQuickConversation = true;
            }
            AppCacheUtils.putBoolean("CURRENT_OPERATION_IS_FROM_HELP", false);

            if (onMessageReceivedListener != null) {
                WeaverIMClient.unregisterNoticeHandler(onMessageReceivedListener);
            }
            WeaverIMClient.unregisterConnectionStatusListener(this);
            if (mMessageClickHandler != null) {
                mMessageClickHandler.destroy();
            }

            // isRegistered is cleared before unregistering so a second pass through onDestroy
            // cannot unregister the same receiver twice.
            if (mReceiver != null && getActivity() != null && isRegistered) {
                isRegistered = false;
                getActivity().unregisterReceiver(mReceiver);
            }
            // mHandler is assigned only by initHandler(). If that never ran, this throws, the
            // catch swallows it, and the cache, temp-file and callback cleanup below is skipped.
            mHandler.removeCallbacksAndMessages(null);
            if (mTargetInfoVo != null) {
                CacheAPI.remove(GetTargetInfoVo.class);
            }

            if (mGetMsgInfoVo != null) {
                CacheAPI.remove(GetMsgInfoVo.class);
            }

            CommandMessageDispatchUtils.getDefault().unRegisterStringCallBackSingle();
            Utils.deleteTempFile();
            // A groupId of 0 means no group was loaded, so there is no member list cached under
            // that key to drop.
            if (mGroupInfo != null && mGroupInfo.groupId != 0) {
                MessageCopyManager.getInstance().removeGroupMemberList(String.valueOf(mGroupInfo.groupId));
            }
            CommonRequestHelper.getHelper().removeInstructionListCallback();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The refresh runs only for message 1 when no group info is held. mGroupInfo
                // starts out non-null, so this needs it to have been cleared elsewhere.
                if (msg.what == MSG_REFRESH_GROUP_INFO && mGroupInfo == null) {
                    refreshGroupInfo();
                }
            }
        };
    }

    private boolean hasEntityQuickEnter(GroupInfo info, String pageId) {
        try {
            // If no entity quick-enter config is set, the result is false. Otherwise, mainline
            // groups with source flag 2, or mainline groups with entity info, qualify, as do
            // modules that ChatInfoUtils accepts for this page.
            if (info != null && info.ext != null) {
                String module = null;
                if (info.ext.entity_info != null) {
                    module = info.ext.entity_info.module;
                } else if (info.ext.source != null) {
                    module = info.ext.source.module;
                }
                if (!TextUtils.isEmpty(ChatInfoUtils.getEntityQuickEnter())) {
                    return (info.ext.source != null && "mainline".equals(module) && info.ext.source.flag == 2) ||
                            (info.ext.entity_info != null && "mainline".equals(module)) || ChatInfoUtils.isEntityQuickChat(module, pageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按群类型筛选适用于该群的快捷入口配置
     *
     * @param info 群信息
     * @return 适用的配置项
     */
    private List<EntityConfigItem> hasQuestionQuickEnterForGroup(GroupInfo info) {
        List<EntityConfigItem> imItems = new ArrayList<>();
        boolean isNewQuickEntry = IMUtils.isNewQuickEntity();
        if (AppApplication.entityConfigItems != null && !AppApplication.entityConfigItems.isEmpty() && info != null) {
            for (EntityConfigItem item : AppApplication.entityConfigItems) {
                List<String> groupTypeList = item.groupType;
                if (groupTypeList != null && !groupTypeList.isEmpty()) {
                    // "-1" in groupType matches every group. Other codes match a single group
                    // kind, for example "4" matches topic groups and "200" matches groups with
                    // open authentication.
                    if (groupTypeList.contains("-1") || (info.isAllGroup() && groupTypeList.contains("0")) || (info.isAssistantGroup() && groupTypeList.contains("100"))
                            || (info.isDepteGroup() && groupTypeList.contains("1")) || (info.isOutGroup() && groupTypeList.contains("2"))
                            || (info.isEntityGroup() && groupTypeList.contains("3")) || (info.isTopicGroup() && groupTypeList.contains("4"))
                            || (info.isInclude() && groupTypeList.contains("6"))
                            || (info.isRelativeDepteGroup() && groupTypeList.contains("7"))
                            || (info.groupOpenAuthentication && groupTypeList.contains("200"))) {
                        // Type-based removal uses mGroupInfo's gt_id rather than the info
                        // parameter. It applies only when the new quick entry and group marks are
                        // both supported.
                        int removeByGroupTypeTag = (isNewQuickEntry && mGroupInfo != null && IMUtils.isSupportGroupMark() && IMUtils.isRemoveByGroupType(mGroupInfo.gt_id, item.groupMark, item.groupMarkClosed)) ? 1 : 0;
                        if (removeByGroupTypeTag == 0) {
                            imItems.add(item);
                        }
                    }
                }
            }
        }
        return imItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.isQuickConversation = false;
        if (isAdded()) {
            initReceiver();
        }
        if (chatTarget != null) {
            if (!WeaverIMClient.getInstance().isAnonymousEnable(chatTarget.getGroupId())) {
                if (anonymousMenuItem != null) {
                    anonymousMenuItem.name = LanguageUtil.getTextFromId(mContext, "41543", "匿名");
                }
                if (conversationFragment != null) {
                    conversationFragment.notifyChatMenuChanged(anonymousMenuItem);
                    conversationFragment.refreshAnonymousDisplay();
                    if (chatTarget.getConversationType() == ConversationType.GROUP) {
                        if (TextUtils.isEmpty(groupRemark)) {
                            getTopBar().getTopBarHelper().setSubTitleLayoutVisible(View.GONE);
                        } else {
                            if (mGroupInfo != null) {
                                setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
                            }
                        }
                    }
                }
            }
            if (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                if (mTempUserInfo != null && !TextUtils.isEmpty(mTempUserInfo.getName())) {
                    getTopBar().setTitle(mTempUserInfo.getName());
                }
            }
        }

        if (overlayPermissionDialog != null && Settings.canDrawOverlays(requireActivity())) {
            if (overlayPermissionDialog.isShowing()) {
                overlayPermissionDialog.dismiss();
            }
            overlayPermissionDialog = null;
        }
        // This is set on every resume and cleared on pause, so IMInterceptor only knows this chat
        // while the page is in the foreground.
        IMInterceptor.getInstance().setCurrentChatTarget(chatTarget);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMInterceptor.getInstance().setCurrentChatTarget(null);
        // Inside a dialog parent, closing the dialog tells the other conversation pages, so a
        // resumed one claims the current chat target again.
        if (getParentFragment() != null && getParentFragment() instanceof ConversationDialogFragment) {
            EventBus.getDefault().post(new ConversationDialogClose());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationDialogClose(ConversationDialogClose event) {
        // A page shown in a dialog ignores its own close event. Only a resumed page takes the
        // current target back.
        if (getParentFragment() != null && getParentFragment() instanceof ConversationDialogFragment) {
            return;
        }
        if (isResumed()) {
            IMInterceptor.getInstance().setCurrentChatTarget(chatTarget);
        }
    }

    /**
     * The dialog is shown only while permission is missing, and only one at a time. Both buttons
     * null the field so it can be shown again later.
     */
    private void showLackOverLayPermission() {
        if (!Settings.canDrawOverlays(requireActivity())) {
            if (overlayPermissionDialog == null) {
                overlayPermissionDialog = new EMobileDialog(requireActivity())
                    .setTitleText(LanguageUtil.getTextFromId("236610", "浮窗权限未获取"))
                    .setContentText(LanguageUtil.getTextFromId(getContext(), "236822", "您的手机没有授权浮窗权限，视频通话最小化不能正常使用"))
                    .setConfirmText(LanguageUtil.getTextFromId(getContext(), "96767", "开启"))
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            overlayPermissionDialog = null;
                            requestAlertWindowPermission();
                        }
                    })
                    .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                        @Override
                        public void onClick(EMobileDialog sweetAlertDialog, boolean cancelButton) {
                            sweetAlertDialog.dismiss();
                            overlayPermissionDialog = null;
                        }
                    });
                overlayPermissionDialog.show();
            }
        }
    }

    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // Without an activity the settings screen opens with no package set, so the user gets the
        // general overlay list.
        if (getActivity() != null) {
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (conversationFragment != null) {
            conversationFragment.onDestroyView();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackClick() {
        if (conversationFragment != null) {
            if (activityFilterHelper != null && activityFilterHelper.isMenuShowing()) {
                activityFilterHelper.closeMenu();
                return true;
            } else if (conversationFragment.onBackClick()) {
                //会话页已处理返回
            } else {
                if (!conversationFragment.isOnlySelectChatHistory() && conversationFragment.messageSelectMode) {
                    //退出选择状态
                    conversationFragment.exitSelectMode();
                } else {
                    if (ConvenientReplyManager.getInstance().isConvenientReplyVisible() && ConvenientReplyManager.getInstance().isConvenientReplyOnTop()) {
                        if (isFromShareConfirmDialog()) {
                            if (mOnBackListener != null) {
                                mOnBackListener.onBack();
                            }
                        }
                    } else {
                        finish();
                    }
                }
            }
        } else {
            finish();
        }

        return true;
    }

    public void setOnBackListener(OnBackListener l) {
        mOnBackListener = l;
    }

    private void getDisturbStatus() {
        WeaverIMClient.getInstance().getConversationItem(chatTarget)
                .compose(RxThreadUtils.singleToMain())
                .as(autoBindLifecycle())
                .subscribe(conversationItem -> {
                    // The share-confirm dialog never shows the do-not-disturb icon. The title
                    // width is recomputed because the icon's visibility changes the room left for
                    // the title.
                    if (isFromShareConfirmDialog()) {
                        ivDisturb.setVisibility(View.GONE);
                    } else {
                        ivDisturb.setVisibility(conversationItem.disturb ? View.GONE : View.VISIBLE);
                    }
                    //重新设置标题的最大宽度
                    refreshTitleMaxWidth();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Helper and file-assistant chats, and users not in cache, count as allowed to send.
     */
    private boolean isSingleChatSendPermission() {
        if (chatTarget != null && !chatTarget.isEteamsHelper() && !chatTarget.isEteamsFileAssistant()) {
            UserInfo userInfo = AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid());
            if (userInfo != null) {
                return userInfo.hasSendPermission();
            }
        }
        return true;
    }

    private void cacheGroupMemberCount(int memberCount) {
        // An empty key or a count of 0 or less is never cached, so an unknown count cannot
        // overwrite a real one.
        if (!TextUtils.isEmpty(CACHE_GROUP_MEMBER_COUNT_KEY) && memberCount > 0) {
            AppCacheUtils.putIntCustom("member_count_cache_name", CACHE_GROUP_MEMBER_COUNT_KEY, memberCount);
        }
    }

    /**
     * A count of 0 or less gives an empty string, otherwise it gives, for example, "(12)".
     */
    public String getTempMemberCountStr() {
        if (mTempMemberCount > 0) {
            return "(" + mTempMemberCount + ")";
        } else {
            return "";
        }
    }

    private boolean isGroupInfoShare() {
        if (mService != null) {
            return mService.isGroupInfoShare();
        }

        return false;
    }

    private void showAddOneRevokeDialog(final boolean hasRevokeSelf, final UIMessage uiMessage) {
        ArrayList<String> listData = new ArrayList<>();
        if (hasRevokeSelf) {
            listData.add(LanguageUtil.getTextFromId(getActivity(), "144782", "仅撤回自己的消息"));
        }
        listData.add(LanguageUtil.getTextFromId(getActivity(), "144783", "撤回聚合卡片消息"));

        EMobileDialog dialog = new EMobileDialog(getContext(), 8)
                .setListData(listData)
                .setListItemSize(16f)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String civ) {
                        int opType;
                        // The "only my messages" item is added first only when hasRevokeSelf is
                        // true, so position 0 means type 2 only in that case. Every other choice
                        // is type 3, which revokes the whole card.
                        boolean revokerOnlySelf = hasRevokeSelf && position == 0;
                        if (revokerOnlySelf) {
                            opType = 2;
                        } else {
                            //撤回所有叠加
                            opType = 3;
                        }

                        showSureDialog(uiMessage, opType);
                    }
                });

        dialog.show();
    }

    private void showSureDialog(UIMessage message, final int opType) {
        String content;
        if (opType == 3) {
            content = LanguageUtil.getTextFromId(mContext, "149190", "撤回后所有人都看不到该聚合卡片消息，确定撤回？");
        } else {
            content = LanguageUtil.getTextFromId(mContext, "144784", "仅撤回自己的消息，确定撤回？");
        }
        new EMobileDialog(mContext)
                .setTitleText(LanguageUtil.getTextFromId(mContext, "56799", "温馨提示"))
                .setContentText(content)
                .setTitleContentGravity(Gravity.START)
                .setButtonGravity(Gravity.END)
                .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        conversationFragment.setRepeatMessage(message, opType);
                    }
                })
                .setCancelText(LanguageUtil.getTextFromId(mContext, "40290", "取消"))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog sweetAlertDialog, boolean cancelButton) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    public int getGroupInfoRoleType() {
        if (conversationFragment != null) {
            GroupInfo groupInfo = conversationFragment.getGroupInfo();
            if (groupInfo != null) {
                return groupInfo.roleType;
            }
        }
        // Returns 0 when the inner page or its group info is not available.
        return 0;
    }

    /**
     * The result only flips voiceRed locally. A failed request sets it back to false, so the
     * message shows as unread again.
     */
    private void markVoiceMsgRead(UIMessage message) {
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().MarkVoiceRequest(message, chatTarget, new com.zalmevel.app.imlib.callback.Callback() {
            @Override
            public void onSuccess() {
                message.voiceRed = true;
            }

            @Override
            public void onError(ErrorMsg msg) {
                message.voiceRed = false;
            }
        }));
    }

    /**
     * translation_state as used here: -1 means not started, 0 means converting, 1 means done and 2
     * means failed. Both branches below do the same thing: they move -1 to 0 and show the
     * converting state before any lookup.
     */
    private void voiceToText(UIMessage message) {
        if (!message.sender.isLoginUser() && message.translation_state == -1) {
            message.translation_state = 0;
            conversationFragment.setVoiceToTextView(message);
        } else if (message.translation_state == -1) {
            message.translation_state = 0;
            conversationFragment.setVoiceToTextView(message);
        }

        String v = null;
        //优先获取MsgO中的,没有的话从服务器拉取
        try {
            v = message.message.getMsgO().getDt().get(0).getVideo().getV();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text from the body is applied only once. If the state is already 1 nothing happens
        // again, so the record is not re-inserted.
        if (!TextUtils.isEmpty(v) && message.translation_state != 1) {
            message.translation_str = v;
            message.translation_state = 1;
            message.voiceRed = true;

            markVoiceMsgRead(message);

            IMTranslateDao.getInstance(mContext).asyncInsertUsageRecord(
                    message.id,
                    v,
                    isGroup() ? chatTarget.getGroupId() + "" : chatTarget.getUid(),
                    true, isGroup());
            conversationFragment.setVoiceToTextView(message);
        } else if (TextUtils.isEmpty(v)) {
            // The download below saves the voice under its file id.
            File file = new File(AppUtils.getVoiceDirectory(), message.fileId);

            // A zero-length file is treated as missing and downloaded again, so empty audio is
            // never sent to recognition.
            if (file.exists() && file.length() > 0) {
                Uri uri = Uri.parse("file://" + file.getPath());
                message.file = uri.getPath();
                // The map is keyed by local path, so asking twice for the same file queues it
                // once. A conversion is started only when none is running, otherwise the file
                // waits in the queue.
                if (!voiceMap.containsKey(message.file)) {
                    voiceMap.put(message.file, message);
                }
                if (!voiceMap.isEmpty() && !isRuning) {
                    isRuning = true;
                    xft(message.file);
                }
            } else {
                EmOkHttp.get()
                        .url(NewAPIConst.getVoiceUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message)))
                        .build()
                        .enqueue(new FileCallBack(AppUtils.getVoiceDirectory(), message.fileId) {

                            @Override
                            public void onError(NetException e) {
                                message.translation_state = 2;
                                conversationFragment.setVoiceToTextView(message);
                                AppToast.toastShort(LanguageUtil.getTextFromId("208449", "下载失败"));
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                Uri uri = Uri.parse("file://" + file.getPath());
                                // The same queueing as for a local file, run once the download has
                                // finished.
                                if (message != null) {
                                    message.file = uri.getPath();
                                    if (!voiceMap.containsKey(message.file)) {
                                        voiceMap.put(message.file, message);
                                    }
                                    if (!voiceMap.isEmpty() && !isRuning) {
                                        isRuning = true;
                                        xft(message.file);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs one voice file through speech-to-text. voiceMap queues the files by path, and isRuning
     * marks that a conversion is in progress. Each completion removes its own key and starts the
     * next queued key, so only one conversion runs at a time. When nothing is left, the queue is
     * cleared and isRuning drops back to false.
     */
    private synchronized void xft(final String uri) {
        VoiceToTextUtils.getInstance().startListening(uri, new VoiceToTextUtils.VoiceToTextCallBack() {
            @Override
            public void onResult(String url, String result) {
                // Partial results arrive here while listening. An empty result is ignored so it
                // does not wipe text already shown.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UIMessage uiMessage = voiceMap.get(url);
                if (uiMessage != null) {
                    uiMessage.translation_str = result;
                    uiMessage.translation_state = 1;
                    uiMessage.voiceRed = true;
                    conversationFragment.setVoiceToTextView(uiMessage);
                }
            }

            @Override
            public void onCompelte(String url, String result, int code) {
                UIMessage uiMessage = voiceMap.get(url);
                String nextUrl = null;
                boolean is = true;
                if (uiMessage != null) {
                    // Code 1 carries a recognised text result. Code 3 means nothing was recognised
                    // and shows a placeholder instead. Both count as done, so the message is
                    // marked read and a usage record is saved. Only code 1 writes the text back to
                    // the server message.
                    if (code == 1 || code == 3) {
                        if (code == 3) {
                            uiMessage.translation_str = LanguageUtil.getTextFromId("230129", "「无内容」");
                        } else {
                            uiMessage.translation_str = result;
                        }
                        uiMessage.translation_state = 1;
                        uiMessage.voiceRed = true;
                        conversationFragment.setVoiceToTextView(uiMessage);

                        markVoiceMsgRead(uiMessage);

                        if (code == 1) {
                            EditMsgVoiceContent(uiMessage);
                        }

                        IMTranslateDao.getInstance(mContext).asyncInsertUsageRecord(
                                uiMessage.id,
                                uiMessage.translation_str,
                                isGroup() ? chatTarget.getGroupId() + "" : chatTarget.getUid(),
                                true, isGroup());
                    } else if (code == 2) {
                        uiMessage.translation_state = 2;
                        uiMessage.voiceRed = false;
                        conversationFragment.setVoiceToTextView(uiMessage);
                        AppToast.toastShort(LanguageUtil.getTextFromId("182663", "转换失败或没有识别到内容"));
                    }
                }
                // Removes the finished url from the queue and keeps the first other key met as the
                // next one to convert. HashMap keys have no order, so which queued file runs next
                // is not the order they were added.
                Iterator<String> iterator = voiceMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equals(url)) {
                        iterator.remove();
                    } else {
                        if (is) {
                            is = false;
                            nextUrl = key;
                        }
                    }
                }
                // If the queue is empty or no other key was found, the chain stops here. isRuning
                // must be reset, or later voiceToText calls would queue files that never start.
                if (voiceMap.size() > 0 && !TextUtils.isEmpty(nextUrl)) {
                    xft(nextUrl);
                } else {
                    isRuning = false;
                    voiceMap.clear();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReStartVoiceToTex(ReStartVoiceToTexEvent event) {
        if (voiceMap != null && voiceMap.size() > 0) {
            for (String key : voiceMap.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    xft(key);
                    return;
                }
            }
            isRuning = false;
            voiceMap.clear();
        }
    }

    /**
     * 将语音转文字结果写回消息并发送编辑请求
     */
    private void EditMsgVoiceContent(final UIMessage uiMessage) {
        ThreadUtils.getCachedPool().submit(new Runnable() {
            @Override
            public void run() {
                String voiceStr = uiMessage.translation_str;
                Msg msg = uiMessage.message.getMsgO();
                MsgDataValue msgDataValue = msg.getDt().get(0);
                msgDataValue.getVideo().setV(voiceStr);
                String s = GsonUtil.toJson(msg);
                WeaverIMClient.getInstance().EditMsgRequest(
                        uiMessage,
                        null,
                        chatTarget,
                        s, s,
                        3001,
                        null,
                        2);
            }
        });
    }
}
