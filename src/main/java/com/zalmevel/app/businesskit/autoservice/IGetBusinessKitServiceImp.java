/*
 * Lower layers (utility, network, IM) call into the business module through this service. Most
 * switches and limits come from ChatInfoUtils, or from the chat and group sections of the
 * message-info config held by CommonRequestHelper; when that config is absent, fixed defaults
 * apply. Other methods cover theme and text resources, language settings, login session data, a
 * reply cache checked per process and per day, RxJava requests and file uploads, call actions, and
 * screen control through AppActivityManager. Methods for features with no screen here log through
 * notInBuild and return an empty or neutral value. The only instance state is the set of URLs
 * already refreshed in this process.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.SPUtils;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.account.cache.AccountHistorySqlHelper;
import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.model.H5LoginActivityParams;
import com.zalmevel.app.businesskit.module.ding.DingManager;
import com.zalmevel.app.businesskit.module.language.cache.ImMultiLanguageCacheManager;
import com.zalmevel.app.businesskit.module.language.model.LanguageDataBean;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.businesskit.module.me.ui.fragment.TextSizeSettingFragment;
import com.zalmevel.app.businesskit.module.message.CallHandler;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.InstHelper;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.UploadResult;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.businesslib.result.msginfo.ChatInfo;
import com.zalmevel.app.businesslib.result.msginfo.MsgGroupInfo;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.imkit.module.client.SessionMenuClient;
import com.zalmevel.app.imkit.utils.PermissionUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.constant.ConnectionStatus;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.bean.DownItem;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.bean.LoginBeforeVpnInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.ChatRecordLongMenuOperationBack;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.utils.InterfaceCacheManager;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.web.WebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements IGetBusinessKitService: the utility, network and IM layers reach the business
 * module through it. Switches come from the server's message-management config (ChatInfoUtils,
 * CommonRequestHelper), colours and icons from ThemeUtils, the session from LoginClient, screens
 * from AppLandModeManager / OfflineAppHelper. Features whose screens are not in this build log
 * the request and do nothing.
 */
public class IGetBusinessKitServiceImp implements IGetBusinessKitService {

    private static final String TAG = "IGetBusinessKitServiceImp";

    /**
     * Interface-cache keys are these prefixes plus the interface name: one holds the reply, the
     * other the yyyyMMdd day it was stored. For interface menu they are KEY_INTERFACE_INFO_menu
     * and KEY_INTERFACE_INFO_DAY_menu.
     */
    private static final String KEY_INTERFACE_INFO = "KEY_INTERFACE_INFO_";
    private static final String KEY_INTERFACE_INFO_DAY = "KEY_INTERFACE_INFO_DAY_";
    private static final String KEY_MEMBER_ROLE_TYPE = "MEMBER_ROLE_TYPE";
    private static final String KEY_LANGUAGE_ID = "languageID";
    private static final String KEY_LANGUAGE_TYPE = "languageType";
    /**
     * languageTypeNew, in the app cache, takes precedence over languageType in shared preferences;
     * see getCurrentLanguageType.
     */
    private static final String KEY_LANGUAGE_TYPE_NEW = "languageTypeNew";
    private static final String KEY_SCHEME_LINK_URL = "schemeLinkUrl";
    /**
     * Same extra name that ServerActivity puts on the login intent when an account is added, so
     * isFromAccountManage reads exactly that flag.
     */
    private static final String EXTRA_FROM_ACCOUNT_MANAGE = ServerActivity.IS_FROM_ACCOUNT_MANAGE;
    private static final String EXTRA_H5_LOGIN_PARAMS = "EXTRA_H5_LOGIN_PARAMS";
    /**
     * Given as a class-name string; setClassName with a context resolves it inside that context's
     * package.
     */
    private static final String START_ACTIVITY = "com.zalmevel.app.businesskit.module.login.StartActivity";

    /** GET interfaces whose cached reply was already refreshed from the server in this process. */
    private final Set<String> refreshedUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    // ---------------------------------------------------------------- server config

    private static GetMsgInfo msgInfo() {
        // The message-info config can be null before it has been fetched. chatInfo and groupInfo
        // pass that null on, and each caller below picks its own default.
        return CommonRequestHelper.getHelper().getMsgInfoData();
    }

    private static ChatInfo chatInfo() {
        GetMsgInfo info = msgInfo();
        return info == null ? null : info.getChatInfo();
    }

    private static MsgGroupInfo groupInfo() {
        GetMsgInfo info = msgInfo();
        return info == null ? null : info.getGroupInfo();
    }

    /**
     * Every method without a feature behind it funnels through here, so each call leaves one
     * warning that names the interface method hit.
     */
    private static void notInBuild(String method) {
        AppLog.w(TAG, method + ": the screen or feature behind it is not in this build");
    }

    @Override
    public boolean getAppVoiceToText() {
        ChatInfo info = chatInfo();
        // On only when the config exists and the value is exactly 1; any other number, or a
        // missing config, means off.
        return info != null && info.getAppVoiceToText() == 1;
    }

    @Override
    public boolean getAppVoiceToTextEnable() {
        ChatInfo info = chatInfo();
        // Unlike getAppVoiceToText, this value is compared as the string "1"; null, "0" or any
        // other text means off.
        return info != null && "1".equals(info.getAppVoiceToTextEnable());
    }

    @Override
    public int getVideoLimit() {
        return ChatInfoUtils.getVideoLimit();
    }

    @Override
    public boolean isShowBurnTimes(String mSessionId) {
        return ChatInfoUtils.isEnableBurnMsg();
    }

    @Override
    public int getMergeForwardMax() {
        return ChatInfoUtils.getMergeForwardMax();
    }

    @Override
    public boolean enableGroupRulesPression() {
        return ChatInfoUtils.isGroupSetRule();
    }

    @Override
    public boolean isRobotOpen() {
        return ChatInfoUtils.isRobotOpen();
    }

    @Override
    public boolean hasMergeForward() {
        return ChatInfoUtils.isHasMergeForward();
    }

    @Override
    public int getRevokeMemMsg() {
        // Without group config the callers treat revoking members' messages as allowed (1).
        MsgGroupInfo info = groupInfo();
        return info == null ? 1 : info.getRevokeMemMsg();
    }

    @Override
    public long getRevokeNewMemberMsgTime() {
        // Without group config this and getNewMemberMsgLimit both return 0; how 0 is read is up to
        // the callers.
        MsgGroupInfo info = groupInfo();
        return info == null ? 0L : info.getRevokeNewMemberMsgTime();
    }

    @Override
    public int getNewMemberMsgLimit() {
        MsgGroupInfo info = groupInfo();
        return info == null ? 0 : info.getNewMemberMsgLimit();
    }

    @Override
    public boolean isQuickReplyOpen() {
        return ChatInfoUtils.isQuickReplyOpen();
    }

    @Override
    public int getChatBgColor(Context ctx) {
        return ChatInfoUtils.getChatBgColor(ctx);
    }

    @Override
    public boolean isOpenCrossEntityMsg() {
        return ChatInfoUtils.isOpenCrossEntityMsg();
    }

    @Override
    public String getCommonTips() {
        return ChatInfoUtils.getCommonShowTips();
    }

    /**
     * @param value true for the conversation list, false for the conversation screen
     */
    @Override
    public boolean isShowCommonTips(boolean value) {
        return value ? ChatInfoUtils.isConversationListShowTips() : ChatInfoUtils.isConversationShowTips();
    }

    @Override
    public int getGroupInfoMemberLimit() {
        return ChatInfoUtils.getGroupInfoMemberLimit();
    }

    @Override
    public boolean isDealLaterOpen() {
        return ChatInfoUtils.isDealLaterOpen();
    }

    @Override
    public int getInputLimit() {
        return ChatInfoUtils.getInputLimit();
    }

    @Override
    public boolean hasDingPermission() {
        return ChatInfoUtils.isDing();
    }

    @Override
    public boolean hasCreateDingPermission() {
        // The right to create a Ding comes from CommonRequestHelper, separately from the right to
        // use Ding in hasDingPermission.
        return CommonRequestHelper.getHelper().hasCreateDingPermission();
    }

    @Override
    public boolean hasSmsRemindPermission() {
        // The Ding config carries no SMS switch: SMS reminders go with the Ding permission.
        return ChatInfoUtils.isDing();
    }

    @Override
    public boolean isHasTopic() {
        return ChatInfoUtils.isGroupInfoTopic();
    }

    @Override
    public boolean isTopicNotNotice() {
        // Inverted: true when the topic-notice switch is off.
        return !ChatInfoUtils.isTopicNotice();
    }

    @Override
    public boolean isTopicEndReminderOn() {
        return ChatInfoUtils.isTopicEndReminderOn();
    }

    @Override
    public boolean isInstructOpen() {
        return ChatInfoUtils.isInstructOpen();
    }

    @Override
    public boolean isGroupIdentityOpen() {
        return ChatInfoUtils.isGroupIdentityOpen();
    }

    @Override
    public boolean isSysCross() {
        // The cross-system flag is numeric; only 1 counts as on.
        return ChatInfoUtils.getSysCross() == 1;
    }

    @Override
    public boolean isGroupInfoCreate() {
        return ChatInfoUtils.isGroupInfoCreate();
    }

    @Override
    public boolean isChatInfoE9OperationOpen() {
        return ChatInfoUtils.isChatInfoE9OperationOpen();
    }

    @Override
    public String getGroupShowOut() {
        return ChatInfoUtils.getShowOut();
    }

    @Override
    public boolean isXiaoEAssistantOpen() {
        return ChatInfoUtils.isXiaoEAssistantOpen();
    }

    @Override
    public String getSysMsgPositiveOrder() {
        return ChatInfoUtils.getSysMsgPositiveOrder();
    }

    @Override
    public boolean isWxEmojiCopyOpen() {
        return ChatInfoUtils.isWxEmojiCopyOpen();
    }

    @Override
    public boolean isCanEditGroupAvatar() {
        return ChatInfoUtils.isCanEditGroupAvatar();
    }

    @Override
    public boolean isAvatarSquare() {
        return ChatInfoUtils.isAvatarSquare();
    }

    @Override
    public boolean isAiGen() {
        return ChatInfoUtils.isAiGen();
    }

    @Override
    public boolean isConversationListShowOnlineDevice() {
        return ChatInfoUtils.isOnlineDeviceOpen();
    }

    @Override
    public boolean isExternalSafetyOpen() {
        return ChatInfoUtils.isExternalSafetyOpen();
    }

    @Override
    public boolean isOpenSecretChat() {
        return ChatInfoUtils.isOpenSecrestChat();
    }

    @Override
    public boolean isDelUnReadSession() {
        return ChatInfoUtils.isDelUnReadSession();
    }

    @Override
    public boolean isSysChatOpen() {
        return ChatInfoUtils.isSysChatOpen();
    }

    @Override
    public boolean isFileInfoDownloadImage() {
        return ChatInfoUtils.isFileInfoDownloadImage();
    }

    @Override
    public boolean isRelateEnable() {
        return ChatInfoUtils.isRelateEnable();
    }

    @Override
    public boolean isMultiMsgAsstOpen() {
        return ChatInfoUtils.isMultiMsgAsstOpen();
    }

    @Override
    public boolean isMergeRepetitiveReplyOpen() {
        return ChatInfoUtils.isMergeRepetitiveReplyOpen();
    }

    @Override
    public boolean isGroupInfoSearch() {
        return ChatInfoUtils.isGroupInfoSearch();
    }

    @Override
    public boolean isChatInfoAllowEmoji() {
        return ChatInfoUtils.isChatInfoAllowEmoji();
    }

    @Override
    public String onLineNotification() {
        // Returned as the helper's string rather than a boolean; the value's meaning is left to
        // the caller, as in onLineNoticationSound below.
        return ChatInfoUtils.OpenNotifBanner();
    }

    @Override
    public String onLineNoticationSound() {
        return ChatInfoUtils.OpenAlertTone();
    }

    @Override
    public boolean isChatInfoDelMsg() {
        return ChatInfoUtils.isChatInfoDelMsg();
    }

    @Override
    public boolean isGroupInfoAnon() {
        return ChatInfoUtils.isGroupInfoAnon();
    }

    @Override
    public boolean isChatInfoConGroup() {
        return ChatInfoUtils.isChatInfoConGroup();
    }

    @Override
    public int getChatInfoDelMsgType() {
        return ChatInfoUtils.getChatInfoDelMsgType();
    }

    @Override
    public boolean isGroupTopMsg() {
        return ChatInfoUtils.isGroupTopMsg();
    }

    @Override
    public int getLinkMsgPreview() {
        return ChatInfoUtils.getLinkMsgPreview();
    }

    @Override
    public boolean isShowNormalChat() {
        // Inverted from the helper's not-show flag, so true means normal chats are shown.
        return !ChatInfoUtils.isNotShowNormalChat();
    }

    @Override
    public boolean isShowMsgFrom() {
        return ChatInfoUtils.isShowMsgFrom();
    }

    @Override
    public boolean isShowImBannerViews() {
        return ChatInfoUtils.isShowBannerIcon();
    }

    @Override
    public boolean isDisappearSysMsg() {
        return ChatInfoUtils.isDisappearSysMsg();
    }

    @Override
    public boolean isChatInfoOnlineStateOpen() {
        return ChatInfoUtils.isChatInfoOnlineStateOpen();
    }

    @Override
    public boolean isFileInfoSendImage() {
        return ChatInfoUtils.isFileInfoSendImage();
    }

    @Override
    public String getFileInfoPreviewTypeLimit() {
        return ChatInfoUtils.getFileInfoPreviewTypeLimit();
    }

    @Override
    public boolean isFileInfoPreviewFile() {
        return ChatInfoUtils.isFileInfoPreviewFile();
    }

    @Override
    public boolean isChatInfoOpen() {
        return ChatInfoUtils.isChatInfoOpen();
    }

    @Override
    public boolean isFileInfoDownloadFile() {
        return ChatInfoUtils.isFileInfoDownloadFile();
    }

    @Override
    public String getFileInfoDownloadTypeLimit() {
        return ChatInfoUtils.getFileInfoDownloadTypeLimit();
    }

    @Override
    public boolean isGroupInfoEnable() {
        return ChatInfoUtils.isGroupInfoEnable();
    }

    @Override
    public boolean isCanShareFile() {
        // Sharing a file into a chat is sending a file there.
        return ChatInfoUtils.isFileInfoSendFile();
    }

    @Override
    public boolean isGroupInfoShare() {
        return ChatInfoUtils.isGroupInfoShare();
    }

    @Override
    public boolean isChatInfoCopyMsg() {
        return ChatInfoUtils.isChatInfoCopyMsg();
    }

    @Override
    public boolean isShowComplainEntrance(int mCurrentSessionType) {
        return ChatInfoUtils.isComplainOpen(mCurrentSessionType);
    }

    @Override
    public String getChatBubbleColor() {
        return ChatInfoUtils.getChatBubbleColor();
    }

    @Override
    public boolean isShareAndOperateUpdate() {
        // The server config carries no such switch yet: the callers' default (off).
        return false;
    }

    @Override
    public boolean isNoHuaweiBadgeNumber() {
        // The server config carries no such switch yet: the badge number is shown.
        return false;
    }

    @Override
    public Integer isNeedFullInPad() {
        // No config value: callers treat null as "not set".
        return null;
    }

    @Override
    public String getJsApiWhite() {
        // No JS API white list is configured in this build.
        return "";
    }

    @Override
    public String getSupportH5Method() {
        return "";
    }

    @Override
    public String getHomeLoadPre() {
        return "";
    }

    @Override
    public boolean isSupportToCooperateDoc(String id) {
        // Collaborative documents are not in this build.
        return false;
    }

    // ---------------------------------------------------------------- theme and texts

    @Override
    public int getColorPrimary(Context ctx) {
        // Theme values pass straight through from ThemeUtils; no defaults are applied here.
        return ThemeUtils.getColorPrimary(ctx);
    }

    @Override
    public Drawable getActionBackIcon(Context ctx) {
        return ThemeUtils.getActionBackIcon(ctx);
    }

    @Override
    public int getTopBarTextColor() {
        return ThemeUtils.getTopBarTextColor();
    }

    @Override
    public boolean isLightTheme() {
        return ThemeUtils.isLightTheme();
    }

    @Override
    public int getCreateIcon() {
        return ThemeUtils.getCreateIcon();
    }

    @Override
    public int getCloseIcon() {
        return ThemeUtils.getCloseIcon();
    }

    @Override
    public int getConfirmIcon() {
        return ThemeUtils.getConfirmIcon();
    }

    @Override
    public String getAlertText(Context ctx) {
        // A null context gives an empty string instead of a resource lookup; the other text
        // getters below follow the same rule.
        return ctx == null ? "" : ctx.getString(R.string.businesskit_service_permission_alert);
    }

    @Override
    public String getSettingText(Context ctx) {
        return ctx == null ? "" : ctx.getString(R.string.businesskit_service_permission_settings);
    }

    @Override
    public String getCancelText(Context ctx) {
        return ctx == null ? "" : ctx.getString(R.string.businesskit_service_cancel);
    }

    @Override
    public String getConfirmText(Context ctx) {
        return ctx == null ? "" : ctx.getString(R.string.businesskit_service_confirm);
    }

    @Override
    public String getDingSMSTitle(Context context) {
        return context == null ? "" : context.getString(R.string.businesskit_service_ding_sms);
    }

    @Override
    public String getDingInAppTitle(Context context) {
        return context == null ? "" : context.getString(R.string.businesskit_service_ding_in_app);
    }

    @Override
    public String getCurrentFontScale() {
        // The stored index picks an entry of FONT_SCALES, and the number is returned as text; a
        // scale of 1.0 gives "1.0".
        return String.valueOf(TextSizeSettingFragment.FONT_SCALES[TextSizeSettingFragment.getCurrentIndex()]);
    }

    @Override
    public String getAppName() {
        // Uses the application from UtilContext, or else the IM client's context; the label comes
        // from the application info through the package manager.
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    @Override
    public String getDownloadFoldName() {
        // Downloads go to a folder named after the app.
        return getAppName();
    }

    // ---------------------------------------------------------------- languages

    @Override
    public String getAppLanguageType(Context ctx) {
        // Returns the same value as getCurrentLanguageType.
        return getCurrentLanguageType(ctx);
    }

    @Override
    public String getCurrentLanguageType(Context ctx) {
        // The newer cache key wins. The older preference is read only when that key is empty and a
        // context was given, and null from either source becomes an empty string.
        String type = AppCacheUtils.get(CacheType.DEFAULT, KEY_LANGUAGE_TYPE_NEW, "");
        if (TextUtils.isEmpty(type) && ctx != null) {
            type = SharedPreferencesUtil.getString(ctx, KEY_LANGUAGE_TYPE);
        }
        return type == null ? "" : type;
    }

    @Override
    public String getCurrentLanguageId(Activity ctx) {
        // With no activity the application context is used; if neither exists, the result is
        // empty.
        Context context = ctx != null ? ctx : getApplicationContext();
        String id = context == null ? null : SharedPreferencesUtil.getString(context, KEY_LANGUAGE_ID);
        return id == null ? "" : id;
    }

    /**
     * A text template (id18n) missing in memory: the IM labels of the user's IM language are fetched
     * from the server and put into memory, so that later lookups of the id find it.
     */
    @Override
    public void getOnlineId18nDatas(String lang) {
        // The IM language id is stored per account under im_language_ID followed by cid and uid,
        // so the request follows the logged-in user.
        String languageId = SharedPreferencesUtil.getString(UtilContext.getApp(),
                "im_language_ID" + LoginClient.getLoginCid() + LoginClient.getLoginUid());
        // Runs in the background on the io scheduler. A reply is put into memory, and a failure is
        // only logged. The lookup that triggered this still misses; lookups made after the reply
        // arrives find the id.
        EmOkHttp.get().url(NewAPIConst.getModuleLabelsApi).addParams("module", "im").addParams("langId", languageId)
                .build().toSingle(LanguageDataBean.class)
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> ImMultiLanguageCacheManager.getInstance().cache2Memory(bean),
                        e -> AppLog.w(TAG, "getOnlineId18nDatas " + lang + ": " + e.getMessage()));
    }

    @Override
    public String[] getTranslationContent(Context context, String srcStr, String lang, boolean isError, boolean isOnline) {
        // Callers get null, not an empty array.
        notInBuild("getTranslationContent");
        return null;
    }

    // ---------------------------------------------------------------- session and login

    @Override
    public String getSessionId() {
        // The session id is LoginClient's login key.
        return LoginClient.getLoginKey();
    }

    @Override
    public String getCId() {
        return LoginClient.getLoginCid();
    }

    @Override
    public String getLoginId() {
        return LoginClient.getLoginUid();
    }

    @Override
    public String getLoginName() {
        // The login name stored by the IM library comes first; the login result's username is the
        // fallback, and when both are missing the result is an empty string.
        String name = com.zalmevel.app.imlib.utils.SharedPreferencesUtil.getLoginName();
        if (TextUtils.isEmpty(name)) {
            LoginResult result = LoginClient.getLoginInfo();
            name = result == null ? "" : result.username;
        }
        return name == null ? "" : name;
    }

    @Override
    public String getAuthCacheToken() {
        return WeaverIMClient.getDefaultAuthToken();
    }

    @Override
    public LoginBeforeVpnInfo getVpnInfo() {
        return InitDataManager.getInstance().getVpnInfo();
    }

    @Override
    public void setJSLogin(boolean value) {
        // Sets a static flag on JsLoginHelper that the whole process shares.
        JsLoginHelper.isJSLogin = value;
    }

    @Override
    public boolean isH5LoginActivity(FragmentActivity activity) {
        return activity instanceof H5LoginActivity;
    }

    @Override
    public boolean isH5LoginAutoLogin(FragmentActivity activity) {
        // True only for an H5LoginActivity whose intent carries H5LoginActivityParams with
        // autoLogin set; any other activity, a missing intent or an extra of another type gives
        // false.
        if (!(activity instanceof H5LoginActivity) || activity.getIntent() == null) {
            return false;
        }
        Object params = activity.getIntent().getSerializableExtra(EXTRA_H5_LOGIN_PARAMS);
        return params instanceof H5LoginActivityParams && ((H5LoginActivityParams) params).isAutoLogin();
    }

    @Override
    public boolean isFromAccountManage(FragmentActivity act) {
        return act != null && act.getIntent() != null
                && act.getIntent().getBooleanExtra(EXTRA_FROM_ACCOUNT_MANAGE, false);
    }

    /**
     * The latest stored account: fjdsaikgj the account, hgjaognm the stored password, encrypted
     * (the login page's getLastLoginInfo decrypts it),
     * ngidasgh the server it logged in to. Null when no account is stored.
     */
    @Override
    public Map<String, String> getRenctAccount(Context context) {
        // The first row of queryAll is taken as the latest account; null or no rows give null.
        List<AccountVo> accounts = AccountHistorySqlHelper.getHelper().queryAll(context);
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        AccountVo latest = accounts.get(0);
        Map<String, String> map = new HashMap<>();
        map.put("fjdsaikgj", latest.getAccount());
        // An empty stored value is passed on as it is; a non-empty one is encrypted with
        // AppEncrptyUtils before it goes into the map.
        map.put("hgjaognm", TextUtils.isEmpty(latest.getTtt()) ? latest.getTtt() : AppEncrptyUtils.setEncrpty(latest.getTtt()));
        // The real host is preferred; the plain host is used only when the real one is empty.
        map.put("ngidasgh", TextUtils.isEmpty(latest.getRealHost()) ? latest.getHost() : latest.getRealHost());
        return map;
    }

    @Override
    public void insertAccountHistory(Activity act, String account, String password) {
        // Stores the account against the current NewAPIConst.HOST, so it belongs after the server
        // has been chosen, as ServerActivity does before login.
        AccountHistorySqlHelper.getHelper().insertAccountHistory(act, NewAPIConst.HOST, account, password);
    }

    @Override
    public void gotoLoginPageAutoLogin(Activity activity) {
        // Opens the H5 login page with autoLogin set on its parameters.
        H5LoginActivityParams params = new H5LoginActivityParams();
        params.setAutoLogin(true);
        H5LoginActivity.openLoginApp(activity, params);
    }

    @Override
    public void openStartActivity() {
        Context context = getApplicationContext();
        // Without any application context, nothing is started.
        if (context == null) {
            return;
        }
        Intent intent = getStartActivityIntent(context);
        // NEW_TASK is required to start an activity from an application context. CLEAR_TASK
        // empties the task, so the start screen is left as its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public Intent getStartActivityIntent(Context ctx) {
        return new Intent().setClassName(ctx, START_ACTIVITY);
    }

    @Override
    public Intent getEmptyActivityIntent(Context ctx) {
        return new Intent(ctx, EmptyActivity.class);
    }

    @Override
    public void openServerActivity(Context mContext) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, ServerActivity.class);
        // Only a context that is not an activity needs NEW_TASK; started from an activity, the
        // page joins that activity's task.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Whether a deep link (saved by the start screen) waits to be opened in the app.
     */
    @Override
    public boolean isNeedOpenApp() {
        return !TextUtils.isEmpty(SPUtils.getInstance().getString(KEY_SCHEME_LINK_URL));
    }

    // ---------------------------------------------------------------- app and IM state

    @Override
    public Application getApplicationInstance() {
        return UtilContext.getApp();
    }

    @Override
    public Context getApplicationContext() {
        Application app = UtilContext.getApp();
        // UtilContext's application comes first; WeaverIMClient's context is the fallback when it
        // is not set, and both can be null.
        return app != null ? app : WeaverIMClient.getContext();
    }

    @Override
    public boolean isPad() {
        Context context = getApplicationContext();
        return context != null && ScreenViewHelper.isPad(context);
    }

    @Override
    public boolean isImConnectEd() {
        // Only CONNECTED counts; connecting and every other status give false.
        return WeaverIMClient.getInstance().getConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    @Override
    public void onAppStatusChange(boolean value) {
        WeaverIMClient.getInstance().onAppStatusChange(value);
    }

    @Override
    public void sendEventBusEvent(Object event) {
        // Null events are dropped before they reach EventBus.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public boolean hasAllFilePermission() {
        return PermissionUtils.hasAllFilePermission();
    }

    /**
     * The user's role in the group whose screens are open (stored as MEMBER_ROLE_TYPE).
     */
    @Override
    public boolean isGroupHostOrAdmin(Context ctx) {
        // The role is read from the default cache, with 0 when it is not set.
        return GroupMemberRoleHelper.isGroupHostOrAdmin(AppCacheUtils.get(KEY_MEMBER_ROLE_TYPE, 0));
    }

    @Override
    public boolean isInMainActivity(Activity ctx) {
        return ctx instanceof MainActivity;
    }

    @Override
    public String getMimeType(String dir) {
        // An empty path gives null without touching the file system.
        return TextUtils.isEmpty(dir) ? null : AppFileUtils.getMimeType(new File(dir));
    }

    @Override
    public double calculateDistance(double latStart, double lngStart, double latEnd, double lngEnd) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0]; the float is returned
        // widened to double.
        Location.distanceBetween(latStart, lngStart, latEnd, lngEnd, result);
        return result[0];
    }

    @Override
    public MediaPlayer getAudioCallRingtone() {
        Context context = getApplicationContext();
        // The system's default ringtone; when none is set, the method returns null before creating
        // a player.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (context == null || uri == null) {
            return null;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            // The ringtone usage has to be set before prepare for the stream to play as a
            // ringtone.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(context, uri);
            // Looping rings until the caller stops it; the caller owns the returned player and
            // must release it.
            player.setLooping(true);
            // prepare is synchronous and can block while the source loads. On any failure the
            // half-built player is released, and null is returned.
            player.prepare();
            return player;
        } catch (Exception e) {
            AppLog.e(TAG, "getAudioCallRingtone: " + e.getMessage());
            if (player != null) {
                player.release();
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- interface cache

    @Override
    public boolean isUrlNeedCache(String url) {
        // A URL needs caching only when InterfaceCacheManager has a config entry for it.
        return InterfaceCacheManager.getInstance().getInterfaceCacheVoByUrl(url) != null;
    }

    /**
     * A cached reply is served first; it is refreshed from the server once per process.
     */
    @Override
    public boolean isNeedUpdateUrlCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Set.add is true only the first time a URL is seen in this process: the first call for a
        // URL gives true, later ones false. The concurrent set keeps this correct across threads.
        return refreshedUrls.add(url);
    }

    @Override
    public void cacheInterfaceInfo(String interfaceName, String info) {
        if (TextUtils.isEmpty(interfaceName)) {
            return;
        }
        // Stored under the server-and-user cache type, so entries are per server and user; null
        // info is stored as an empty string.
        AppCacheUtils.putString(CacheType.SERVER_USER_KEY, KEY_INTERFACE_INFO + interfaceName, info == null ? "" : info);
        // The day stamp is written next to the reply so that getInterfaceInfo can skip a reply
        // stored the same day.
        AppCacheUtils.putString(CacheType.SERVER_USER_KEY, KEY_INTERFACE_INFO_DAY + interfaceName, today());
    }

    /**
     * @param removeToday "1" or "true": info cached today is not returned (the caller wants a
     *                    fresh copy once a day)
     */
    @Override
    public String getInterfaceInfo(String interfaceName, String removeToday) {
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }
        // With removeToday set, a stamp equal to today() gives an empty result and the caller
        // fetches again; an older stamp, or none, gives the cached text.
        if ("1".equals(removeToday) || "true".equalsIgnoreCase(removeToday)) {
            String day = AppCacheUtils.get(CacheType.SERVER_USER_KEY, KEY_INTERFACE_INFO_DAY + interfaceName, "");
            if (today().equals(day)) {
                return "";
            }
        }
        return AppCacheUtils.get(CacheType.SERVER_USER_KEY, KEY_INTERFACE_INFO + interfaceName, "");
    }

    private static String today() {
        // Formats the local date as eight digits, using Locale.US digits. A new formatter is made
        // on each call, since SimpleDateFormat must not be shared across threads.
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    // ---------------------------------------------------------------- requests

    @Override
    public Single<JSONObject> getSessionMenuConfig() {
        return SessionMenuClient.getInstance().getSessionMenuConfig()
                .map(result -> {
                    // A conversion that yields null becomes an empty JSONObject, so subscribers
                    // never receive null.
                    JSONObject json = GsonUtil.toJSONObject(result);
                    return json == null ? new JSONObject() : json;
                });
    }

    @Override
    public Single<JSONObject> getAllExpressionDatas(boolean value) {
        return Single.fromCallable(() -> {
            // The blocking execute runs inside fromCallable on the io scheduler, and the result is
            // delivered on the main thread; type=0 is part of the URL and translated=1 is added as
            // a parameter.
            String result = EmOkHttp.get().url(NewAPIConst.getMsgExpressionUrl + "?type=0")
                    .addParams("translated", "1")
                    .build()
                    .execute();
            // An empty reply gives an empty object; malformed JSON throws JSONException, which
            // reaches the subscriber as an error.
            return TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<String>> uploadFileMethod(List<String> uploadFiles) {
        // With no type given, PERMISSION_DOWNLOAD is used.
        return uploadFileMethod(uploadFiles, FileDownLoadConfig.DownLoadPermissionType.PERMISSION_DOWNLOAD);
    }

    @Override
    public Single<List<String>> uploadFileMethod(List<String> uploadFiles, FileDownLoadConfig.DownLoadPermissionType downLoadPermissionType) {
        // Plain uploads pass isImMessage "0"; uploadFileForFullInput passes "1".
        return uploadFiles(uploadFiles, downLoadPermissionType, "0");
    }

    @Override
    public Single<List<String>> uploadFileForFullInput(List<String> mFilePath, long startTime, String sessionId, String sessionType, FileDownLoadConfig.DownLoadPermissionType downLoadPermissionType) {
        AppLog.i(TAG, "uploadFileForFullInput session " + sessionId + " type " + sessionType + " started " + startTime);
        return uploadFiles(mFilePath, downLoadPermissionType, "1");
    }

    /**
     * Uploads the files one after the other to the "im" module and gives their file ids in order.
     */
    private static Single<List<String>> uploadFiles(List<String> paths, final FileDownLoadConfig.DownLoadPermissionType type,
                                                    final String isImMessage) {
        // A null or empty list completes at once with an empty list rather than an error.
        if (paths == null || paths.isEmpty()) {
            return Single.just((List<String>) new ArrayList<String>());
        }
        // concatMap uploads one file at a time in list order, so the ids line up with the paths:
        // [a, b] gives [idA, idB]. The first error ends the whole Single, and ids already received
        // are not delivered.
        return Flowable.fromIterable(paths)
                .concatMap(path -> {
                    // A null path becomes an empty-named File, which does not exist, so it fails
                    // with the same error as a missing file.
                    File file = new File(path == null ? "" : path);
                    if (!file.exists()) {
                        return Flowable.<String>error(new IllegalArgumentException("no such file: " + path));
                    }
                    // Progress events are skipped until the first complete one. take(1) then ends
                    // this file's stream, so the next upload can start.
                    return MessageClient.getInstance()
                            .upload(type, "im", file, null, null, null, true, null, isImMessage)
                            .filter(ProgressResult::isComplete)
                            .take(1)
                            .map(progress -> fileIdOf(progress, path));
                })
                .toList()
                .subscribeOn(Schedulers.io());
    }

    private static String fileIdOf(ProgressResult<UploadResult> progress, String path) {
        UploadResult result = progress.getData();
        // Each level of the reply must be present and the id non-empty. Otherwise the thrown
        // exception becomes an error of the whole upload Single.
        if (result != null && result.isSuccess() && result.getData() != null && result.getData().getFileObj() != null
                && !TextUtils.isEmpty(result.getData().getFileObj().getId())) {
            return result.getData().getFileObj().getId();
        }
        throw new IllegalStateException("upload refused: " + path);
    }

    @Override
    public void sendRefreshDingNumber() {
        // Does the same as requestDingCount: both refresh the Ding count with the flag false.
        DingManager.getInstance().getDingCount(false);
    }

    @Override
    public void requestDingCount() {
        DingManager.getInstance().getDingCount(false);
    }

    // ---------------------------------------------------------------- calls

    @Override
    public void dealStrongRemindVideoMeeting(String s) {
        // The raw payload goes to the call handler with action 0 and no activity.
        CallHandler.handleCall(WeaverIMClient.getContext(), null, s, 0);
    }

    /**
     * Action 7 with a call payload answers the call with a refuse message (call rejected from
     * the system call screen); other actions go to the call handler.
     */
    @Override
    public void voipRemindVideoMeeting(String uuid, int action) {
        // Only action 7 with a payload takes this path; action 7 with an empty payload goes to the
        // call handler like any other action.
        if (action == 7 && !TextUtils.isEmpty(uuid)) {
            // The payload is parsed as CallData JSON; if parsing gives null, the call is logged
            // and nothing is sent.
            CallData callData = GsonUtil.getObject(uuid, CallData.class);
            if (callData == null) {
                AppLog.e(TAG, "voipRemindVideoMeeting: no call data");
                return;
            }
            int callType;
            try {
                // The call type arrives as text and must parse as an integer; otherwise the
                // refusal is not sent.
                callType = Integer.parseInt(callData.type);
            } catch (NumberFormatException e) {
                AppLog.e(TAG, "voipRemindVideoMeeting: call type " + callData.type);
                return;
            }
            // The first argument is true for every session type other than "1", null included.
            CallService.sendRefuseMsg(!"1".equals(callData.sessionType), callData.channelId, callData.memberList,
                    callData.sessionType, callType);
        } else {
            CallHandler.handleCall(WeaverIMClient.getContext(), null, uuid, action);
        }
    }

    // ---------------------------------------------------------------- screens

    @Override
    public void startNetworkDiagnostics(Activity mContext, int type, String ip) {
        AppLandModeManager.getInstance().startNetworkDiagnostics(mContext, type, ip);
    }

    @Override
    public void openWebView(Activity activity, String msgFrom) {
        OfflineAppHelper.openWebView(activity, msgFrom);
    }

    @Override
    public void openWebView(Activity activity, String titleName, String msgFrom) {
        OfflineAppHelper.openWebView(activity, msgFrom, titleName);
    }

    @Override
    public void openWebViewByInst(String urlfrom, boolean b, InstructOpenExt ext) {
        InstHelper.openWebViewByInst(urlfrom, b, ext);
    }

    @Override
    public void toggleHomeSideMenu(int tag) {
        // Only a MainActivity still in the stack and not finishing is toggled; without one, or
        // without its filter helper, nothing happens.
        MainActivity main = findMainActivity();
        if (main != null && main.getFilterHelper() != null) {
            main.getFilterHelper().toggleMenu();
        }
    }

    @Override
    public void hideMainActivityTopBar(Activity activity, String tag) {
        // The four top-bar methods all reduce to setTopBarVisible, with true or false; their tags
        // play no part in the result.
        setTopBarVisible(activity, false);
    }

    @Override
    public void showMainTopBar(Activity activity) {
        setTopBarVisible(activity, true);
    }

    @Override
    public void showTopBarForRestJsapi(Activity activity, String tag) {
        setTopBarVisible(activity, true);
    }

    @Override
    public void hideTopBarForRestJsapi(Activity activity, String tag) {
        setTopBarVisible(activity, false);
    }

    private static void setTopBarVisible(Activity activity, boolean visible) {
        // A null activity falls back to the current one; only a BaseActivity with a top bar
        // changes, and hidden means GONE, so the bar takes no space.
        Activity target = activity != null ? activity : AppActivityManager.getInstance().getCurrentActivity();
        if (target instanceof BaseActivity && ((BaseActivity) target).getTopBar() != null) {
            ((BaseActivity) target).getTopBar().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static MainActivity findMainActivity() {
        try {
            // The first live MainActivity in stack order is returned; any exception while walking
            // the stack is logged and gives null.
            for (Activity activity : AppActivityManager.getInstance().getActivityStack()) {
                if (activity instanceof MainActivity && !activity.isFinishing()) {
                    return (MainActivity) activity;
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, "findMainActivity: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void setRTlLayout(boolean value) {
        // Only the current activity's decor view changes; other open screens keep their layout
        // direction.
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setLayoutDirection(
                    value ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * The user picker page (opened by SelectUserHelper over the screen) hands its choice back:
     * selectedIds are uids of the login company, selectedEIds [{uid,cid}] users of other
     * companies. The result goes to whoever opened the picker, and the picker closes.
     */
    @Override
    public void jsSelectCallbackNextMethod(FragmentActivity activity, JSONObject object, Object selectPeoplePlugin) {
        if (activity == null || object == null) {
            return;
        }
        Fragment picker = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the last fragment backwards, so the most recently added WebViewFragment is
        // taken as the picker.
        for (int i = fragments.size() - 1; i >= 0 && picker == null; i--) {
            if (fragments.get(i) instanceof WebViewFragment) {
                picker = fragments.get(i);
            }
        }
        if (picker == null) {
            AppLog.e(TAG, "jsSelectCallbackNextMethod: no picker page");
            return;
        }
        ArrayList<String> selectedIds = new ArrayList<>();
        JSONArray ids = object.optJSONArray("selectedIds");
        // Missing arrays give empty lists, so the bundle always carries all three lists.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            selectedIds.add(ids.optString(i));
        }
        ArrayList<String> eUids = new ArrayList<>();
        ArrayList<String> eCids = new ArrayList<>();
        JSONArray eIds = object.optJSONArray("selectedEIds");
        for (int i = 0; eIds != null && i < eIds.length(); i++) {
            JSONObject user = eIds.optJSONObject(i);
            // Entries that are not objects are skipped, so the uid and cid lists stay the same
            // length; a missing key gives an empty string.
            if (user != null) {
                eUids.add(user.optString("uid"));
                eCids.add(user.optString("cid"));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedIds", selectedIds);
        bundle.putStringArrayList("newSelectedEIdsUids", eUids);
        bundle.putStringArrayList("newSelectedEIdsCids", eCids);
        // Missing flags read as false.
        bundle.putBoolean("isDirectReturn", object.optBoolean("isDirectReturn"));
        bundle.putBoolean("needCopyCreateNewGroup", object.optBoolean("needCopyCreateNewGroup"));
        // The bundle is delivered and the picker is finished in one call.
        AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(picker, bundle);
    }

    // ---------------------------------------------------------------- not in this build

    @Override
    public void syncUnreadCount(HashMap<String, Integer> hashMap) {
        notInBuild("syncUnreadCount");
    }

    @Override
    public List getChatRecodeLongMenus(ChatRecordLongMenuOperationBack<Boolean> chatRecordLongMenuOperationBack, View clickView, String showText, Object... params) {
        notInBuild("getChatRecodeLongMenus");
        // An empty mutable list, not null.
        return new ArrayList();
    }

    @Override
    public String getGroupMessageListJson(String sessionId) {
        notInBuild("getGroupMessageListJson");
        // Callers get null rather than an empty JSON text.
        return null;
    }

    @Override
    public void setGroupSessionMenuEnable(boolean enable) {
        notInBuild("setGroupSessionMenuEnable");
    }

    @Override
    public void adapterUi(Fragment fragment) {
        notInBuild("adapterUi");
    }

    @Override
    public void setSessionGroupDataToSessionFilterHelper(String sessionId) {
        notInBuild("setSessionGroupDataToSessionFilterHelper");
    }

    @Override
    public void setConversationListFragmentToSessionFilterHelper(Fragment fm) {
        notInBuild("setConversationListFragmentToSessionFilterHelper");
    }

    @Override
    public void syncSessionFilterSelect(String value) {
        notInBuild("syncSessionFilterSelect");
    }

    @Override
    public void startQuickReplyList(Activity activity, String sessionId) {
        // The common-words page, as the chat's "more" panel opens it; the picked phrase comes back
        // through CommandMessageDispatchUtils.
        OfflineAppHelper.openWebView(activity, NewAPIConst.COMMON_WORDS_URL);
    }

    @Override
    public Single<Object> addCrossEntityShare(Object o, Object o1, String s) {
        notInBuild("addCrossEntityShare");
        // The Single fails with UnsupportedOperationException, so subscribers get an error rather
        // than a value.
        return Single.error(new UnsupportedOperationException("addCrossEntityShare"));
    }

    @Override
    public Map<String, String> getMsgTypeMap() {
        notInBuild("getMsgTypeMap");
        // An empty mutable map, not null.
        return new HashMap<>();
    }

    @Override
    public void checkLocalImage() {
        notInBuild("checkLocalImage");
    }

    @Override
    public void changeTeam(Activity activity, String tag, String value) {
        notInBuild("changeTeam");
    }

    @Override
    public void dealTask(int type) {
        // Logged at info level, not as the warning that notInBuild writes.
        AppLog.i(TAG, "dealTask " + type + ": no task handler in this build");
    }

    @Override
    public void getGroupTypes(LifecycleOwner lifecycleOwner, boolean value, Callback back) {
        notInBuild("getGroupTypes");
        // The callback is still called, with null, so a waiting caller gets an answer.
        if (back != null) {
            back.onCallback(null);
        }
    }

    @Override
    public void downMoreSelectImages(Activity mContext, List<DownItem> items, Callback<Boolean> backs) {
        notInBuild("downMoreSelectImages");
        // The callback receives false.
        if (backs != null) {
            backs.onCallback(false);
        }
    }

    @Override
    public boolean isCurrentConversation(Fragment mFragmentState) {
        // Always false here.
        notInBuild("isCurrentConversation");
        return false;
    }

    @Override
    public void dealStrongRemind(FragmentActivity activity, String aps, String sessionName, String creatorJobnumber, int sentTimestamp, int sessionType, String priority, String category, String sessionId) {
        notInBuild("dealStrongRemind");
    }

    @Override
    public void dealCameraImage(Context activity, String result) {
        notInBuild("dealCameraImage");
    }

    @Override
    public void startSearchDetailFragment(Activity activity, String keyWords, String sessionId, int searchType, int hasSearchMsg) {
        notInBuild("startSearchDetailFragment");
    }

    @Override
    public void startSelectConversationForGroupShare(Activity activity, int uid, String sessionId, String itemdata, String orgdata, String imgUrl) {
        notInBuild("startSelectConversationForGroupShare");
    }

    @Override
    public void startSelectConversation(Activity actx, String mSessionId) {
        notInBuild("startSelectConversation");
    }

    @Override
    public void saveFile(Context mContext, String affixTitle, String mimeTypeFromExtension, String affixTypeExtra, File file, boolean result, String dir) {
        notInBuild("saveFile");
    }

    @Override
    public void asyncInsertUsageRecord(String loginId, String requestPadContent, Context context) {
        notInBuild("asyncInsertUsageRecord");
    }

    @Override
    public void groupQRShareForwardImg(Activity activity, String imagePath) {
        notInBuild("groupQRShareForwardImg");
    }

    @Override
    public void toPreviewFile(Activity activity, View view, String previewObj) {
        notInBuild("toPreviewFile");
    }

    @Override
    public void toPreviewFile(View view, Object item) {
        notInBuild("toPreviewFile");
    }

    @Override
    public void formatLocationDataWithMock(JSONObject result, Context ctx) {
        notInBuild("formatLocationDataWithMock");
    }

    @Override
    public void saveLogToFile(String logPath) {
        notInBuild("saveLogToFile");
    }

    @Override
    public boolean registerImNoticeListener(Activity activity) {
        notInBuild("registerImNoticeListener");
        // Always false here, as in unRegisterImNoticeListener.
        return false;
    }

    @Override
    public boolean unRegisterImNoticeListener(Activity activity, Object iImNoticeListener) {
        notInBuild("unRegisterImNoticeListener");
        return false;
    }

    @Override
    public void onMessageClick(View view, Object item, Object itemData) {
        notInBuild("onMessageClick");
    }

    @Override
    public void saveFWMapCount(int tag, String sessionId) {
        notInBuild("saveFWMapCount");
    }

    @Override
    public void onFileDownloadClick(View view, Object item) {
        notInBuild("onFileDownloadClick");
    }

    @Override
    public void onLongClickImage(Activity activity, String imageURL) {
        notInBuild("onLongClickImage");
    }

    @Override
    public void startSelectImBg(Activity activity, String mSessionId, String sessionLoadImg) {
        notInBuild("startSelectImBg");
    }
}
