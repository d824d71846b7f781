/*
 * Declares one service contract that shared utility code uses to reach app-level features without
 * depending on their implementations. It covers configuration flags returned as booleans, ints or
 * strings, UI and navigation actions that take an Activity, Fragment or Context, and asynchronous
 * work returned as RxJava Single values or delivered through Callback arguments. As an interface
 * it holds no state and declares no required call order, so each caller obtains an implementation
 * and calls whichever methods it needs.
 */
package com.zalmevel.app.util.autoservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.zalmevel.app.util.bean.DownItem;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.bean.LoginBeforeVpnInfo;
import com.zalmevel.app.util.callback.ChatRecordLongMenuOperationBack;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.task.Callback;

import io.reactivex.Single;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IGetBusinessKitService {
    void setRTlLayout(boolean value);

    void gotoLoginPageAutoLogin(Activity activity);

    boolean getAppVoiceToText();

    /**
     * selectPeoplePlugin is typed Object, so any implementation must cast it to the concrete
     * plugin type it expects, and a mismatch fails only at run time.
     */
    void jsSelectCallbackNextMethod(FragmentActivity activity, JSONObject object, Object selectPeoplePlugin);

    int getVideoLimit();

    boolean getAppVoiceToTextEnable();

    void startNetworkDiagnostics(Activity mContext, int type, String ip);

    boolean isShowBurnTimes(String mSessionId);

    boolean isUrlNeedCache(String url);

    void cacheInterfaceInfo(String interfaceName, String info);

    /**
     * Keyed by the same interfaceName parameter as cacheInterfaceInfo; the second argument is a
     * String rather than a boolean, so its accepted values are up to the implementation.
     */
    String getInterfaceInfo(String interfaceName, String removeToday);

    void setJSLogin(boolean value);

    int getMergeForwardMax();

    /**
     * Takes a concrete HashMap rather than Map, so callers holding another Map type must copy it
     * into a HashMap first.
     */
    void syncUnreadCount(HashMap<String, Integer> hashMap);

    /**
     * Returns a raw List and takes trailing Object varargs, so element types and the meaning of
     * each extra argument are not checked by the compiler; the callback is typed to Boolean.
     */
    List getChatRecodeLongMenus(ChatRecordLongMenuOperationBack<Boolean> chatRecordLongMenuOperationBack, View clickView, String showText, Object... params);

    String getGroupMessageListJson(String sessionId);

    boolean isNeedUpdateUrlCache(String url);

    void toggleHomeSideMenu(int tag);

    boolean isSupportToCooperateDoc(String id);

    int getTopBarTextColor();

    boolean enableGroupRulesPression();

    void hideMainActivityTopBar(Activity activity, String tag);

    boolean isRobotOpen();

    void setGroupSessionMenuEnable(boolean enable);

    boolean hasMergeForward();

    void adapterUi(Fragment fragment);

    String getCId();

    int getRevokeMemMsg();

    boolean isH5LoginActivity(FragmentActivity activity);

    boolean isH5LoginAutoLogin(FragmentActivity activity);

    /**
     * Returns a String array whose length and slot meaning the contract does not fix, so callers
     * must check length before indexing.
     */
    String[] getTranslationContent(Context context, String srcStr, String lang, boolean isError, boolean isOnline);

    void getOnlineId18nDatas(String lang);

    boolean isQuickReplyOpen();

    int getColorPrimary(Context ctx);

    Drawable getActionBackIcon(Context ctx);

    long getRevokeNewMemberMsgTime();

    void setSessionGroupDataToSessionFilterHelper(String sessionId);

    String getAppLanguageType(Context ctx);

    String getSessionId();

    void setConversationListFragmentToSessionFilterHelper(Fragment fm);

    int getChatBgColor(Context ctx);

    boolean isOpenCrossEntityMsg();

    String getMimeType(String dir);

    boolean isImConnectEd();

    int getCreateIcon();

    int getCloseIcon();

    String getCommonTips();

    boolean isShowCommonTips(boolean value);

    String getCurrentLanguageType(Context ctx);

    String getAlertText(Context ctx);

    String getSettingText(Context ctx);

    void startQuickReplyList(Activity activity, String sessionId);

    String getCurrentFontScale();

    Map<String,String> getRenctAccount(Context context);

    /**
     * Both inputs and the emitted value are Object, so callers must cast whatever the Single
     * emits; a Single emits exactly one value or one error.
     */
    Single<Object> addCrossEntityShare(Object o, Object o1, String s);

    boolean isNeedOpenApp();

    Intent getEmptyActivityIntent(Context ctx);

    void showTopBarForRestJsapi(Activity activity, String tag);

    Map<String, String> getMsgTypeMap();

    void dealStrongRemindVideoMeeting(String s);

    void voipRemindVideoMeeting(String uuid, int action);

    int getGroupInfoMemberLimit();

    void checkLocalImage();

    MediaPlayer getAudioCallRingtone();

    Intent getStartActivityIntent(Context ctx);

    boolean isDealLaterOpen();

    int getInputLimit();

    String getDownloadFoldName();

    boolean hasDingPermission();

    boolean hasSmsRemindPermission();

    boolean isHasTopic();

    boolean isTopicNotNotice();

    String getJsApiWhite();

    boolean isInstructOpen();

    boolean isGroupIdentityOpen();

    int getNewMemberMsgLimit();

    boolean isTopicEndReminderOn();

    void changeTeam(Activity activity, String tag, String value);

    boolean isSysCross();

    String getLoginName();

    String getLoginId();

    void dealTask(int type);

    LoginBeforeVpnInfo getVpnInfo();

    boolean isGroupInfoCreate();

    boolean isChatInfoE9OperationOpen();

    boolean hasCreateDingPermission();

    String getGroupShowOut();

    boolean isXiaoEAssistantOpen();

    boolean isGroupHostOrAdmin(Context ctx);

    /**
     * Callback is used as a raw type here, so the value it receives is unchecked; the
     * LifecycleOwner lets an implementation tie the work to the caller's lifecycle.
     */
    void getGroupTypes(LifecycleOwner lifecycleOwner, boolean value, Callback back);

    String getSysMsgPositiveOrder();

    /**
     * Returns a boxed Integer, so assigning the result directly to an int throws
     * NullPointerException if an implementation returns null.
     */
    Integer isNeedFullInPad();

    boolean isWxEmojiCopyOpen();

    boolean isCanEditGroupAvatar();

    void showMainTopBar(Activity activity);

    boolean isAvatarSquare();

    boolean isAiGen();

    void downMoreSelectImages(Activity mContext, List<DownItem> items, Callback<Boolean> backs);

    void syncSessionFilterSelect(String value);

    /**
     * Both this method and the next return Single<JSONObject>, so nothing runs or arrives until
     * subscribed, and failures come through the error path instead of a thrown exception.
     */
    Single<JSONObject> getSessionMenuConfig();

    Single<JSONObject> getAllExpressionDatas(boolean value);

    boolean isConversationListShowOnlineDevice();

    boolean isShareAndOperateUpdate();

    boolean isExternalSafetyOpen();

    boolean isOpenSecretChat();

    /**
     * Argument order is start latitude, start longitude, end latitude, end longitude; all four are
     * doubles, so a swapped pair compiles but gives a different distance.
     */
    double calculateDistance(double latStart, double lngStart, double latEnd, double lngEnd);

    boolean isFromAccountManage(FragmentActivity act);

    boolean isDelUnReadSession();

    boolean isCurrentConversation(Fragment mFragmentState);

    String getAuthCacheToken();

    boolean isSysChatOpen();

    /**
     * sentTimestamp is an int, which cannot hold epoch milliseconds (they exceed 2,147,483,647),
     * so only a coarser unit fits this parameter.
     */
    void dealStrongRemind(FragmentActivity activity, String aps, String sessionName, String creatorJobnumber, int sentTimestamp, int sessionType, String priority, String category, String sessionId);

    String getDingSMSTitle(Context context);

    String getDingInAppTitle(Context context);

    void dealCameraImage(Context activity, String result);

    boolean isFileInfoDownloadImage();

    boolean isRelateEnable();

    boolean isMultiMsgAsstOpen();

    boolean isMergeRepetitiveReplyOpen();

    boolean isGroupInfoSearch();

    String getConfirmText(Context ctx);

    int getConfirmIcon();

    boolean isLightTheme();

    boolean isChatInfoAllowEmoji();

    String onLineNotification();

    boolean isChatInfoDelMsg();

    void startSearchDetailFragment(Activity activity, String keyWords, String sessionId, int searchType, int hasSearchMsg);

    String getCancelText(Context ctx);

    void startSelectConversationForGroupShare(Activity activity, int uid, String sessionId, String itemdata, String orgdata, String imgUrl);

    boolean isGroupInfoAnon();

    boolean isInMainActivity(Activity ctx);

    boolean hasAllFilePermission();

    String getCurrentLanguageId(Activity ctx);

    void onAppStatusChange(boolean value);

    boolean isNoHuaweiBadgeNumber();

    void startSelectConversation(Activity actx, String mSessionId);

    /**
     * Seven parameters, five of them Strings, so argument order is not checked by type; result is
     * a boolean passed in, not returned.
     */
    void saveFile(Context mContext, String affixTitle, String mimeTypeFromExtension, String affixTypeExtra, File file, boolean result, String dir);

    void sendRefreshDingNumber();

    void requestDingCount();

    void sendEventBusEvent(Object event);

    Application getApplicationInstance();

    void asyncInsertUsageRecord(String loginId, String requestPadContent, Context context);

    Single<List<String>> uploadFileMethod(List<String> uploadFiles);

    /**
     * Same as the one-argument overload plus a download permission type; both emit the uploaded
     * list as a Single<List<String>>.
     */
    Single<List<String>> uploadFileMethod(List<String> uploadFiles, FileDownLoadConfig.DownLoadPermissionType downLoadPermissionType);

    /**
     * startTime is a long while sessionType is a String, unlike the int session types used by
     * isShowComplainEntrance and dealStrongRemind.
     */
    Single<List<String>> uploadFileForFullInput(List<String> mFilePath, long startTime, String sessionId, String sessionType, FileDownLoadConfig.DownLoadPermissionType downLoadPermissionType);

    String getAppName();

    void groupQRShareForwardImg(Activity activity, String imagePath);

    void openWebViewByInst(String urlfrom, boolean b, InstructOpenExt ext);

    Context getApplicationContext();

    boolean isChatInfoConGroup();

    void toPreviewFile(Activity activity, View view, String previewObj);

    /**
     * Overload without an Activity; item is Object, so the implementation must decide what it can
     * preview from its run-time type.
     */
    void toPreviewFile(View view, Object item);

    int getChatInfoDelMsgType();

    void formatLocationDataWithMock(JSONObject result, Context ctx);

    void openStartActivity();

    void saveLogToFile(String logPath);

    String getSupportH5Method();

    boolean isPad();

    boolean isGroupTopMsg();

    int getLinkMsgPreview();

    String getHomeLoadPre();

    void openWebView(Activity activity, String msgFrom);

    /**
     * Overload that adds a title before msgFrom; both are Strings, so swapping them compiles.
     */
    void openWebView(Activity activity, String titleName, String msgFrom);

    boolean registerImNoticeListener(Activity activity);

    void onMessageClick(View view, Object item, Object itemData);

    void saveFWMapCount(int tag, String sessionId);

    void onFileDownloadClick(View view, Object item);

    String onLineNoticationSound();

    boolean isShowNormalChat();

    boolean isShowMsgFrom();

    boolean isShowImBannerViews();

    boolean isDisappearSysMsg();

    boolean isChatInfoOnlineStateOpen();

    boolean isFileInfoSendImage();

    /**
     * Unlike registerImNoticeListener, this takes the listener as Object and returns a boolean, so
     * callers must keep the listener instance they registered to pass it back here.
     */
    boolean unRegisterImNoticeListener(Activity activity, Object iImNoticeListener);

    void onLongClickImage(Activity activity, String imageURL);

    String getFileInfoPreviewTypeLimit();

    boolean isFileInfoPreviewFile();

    /**
     * The password travels as a plain String parameter.
     */
    void insertAccountHistory(Activity act, String account, String password);

    boolean isChatInfoOpen();

    boolean isFileInfoDownloadFile();

    String getFileInfoDownloadTypeLimit();

    boolean isGroupInfoEnable();

    boolean isCanShareFile();

    boolean isGroupInfoShare();

    boolean isChatInfoCopyMsg();

    void startSelectImBg(Activity activity, String mSessionId, String sessionLoadImg);

    boolean isShowComplainEntrance(int mCurrentSessionType);

    void openServerActivity(Context mContext);

    void hideTopBarForRestJsapi(Activity activity, String tag);

    /**
     * Returns the colour as a String, whereas getTopBarTextColor and getChatBgColor return int, so
     * callers must parse this one before use.
     */
    String getChatBubbleColor();
}
