/*
 * Coordinates startup and login work: it fetches the business and IM language packs, the theme
 * config and the welcome info in sequence, applies and caches the language labels, and starts the
 * IM client and its login. requestDatas runs the four requests one after another on an IO thread
 * and reports to the callback, or, without one, may restart the app at MainActivity when the
 * language direction changed. initImSdk initializes the IM client and logs in only when a user is
 * already logged in. gotoLoginIm then registers vendor push tags. The static flags isJSLogin,
 * isStrongLogin and isReLauncherApp are shared state read and reset across these calls.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.basekit.base.PlaceholderActivity;
import com.zalmevel.app.basekit.util.SplitConfigHelper;
import com.zalmevel.app.businesskit.activity.SplashActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.language.cache.ImMultiLanguageCacheManager;
import com.zalmevel.app.businesskit.module.language.model.LanguageDataBean;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.message.IMInterceptor;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.ShareEventHelper;
import com.zalmevel.app.businesslib.BusinessContext;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.utils.AppLifecycleTracker;
import com.zalmevel.app.imkit.event.StickFreshConversations;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetGooglePushInfoService;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetHuaweiPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetXiaomiPushInfoService;
import com.zalmevel.app.util.bean.WelcomeInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseSubscriber;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.app.util.utils.PhoneManufacturerUtils;
import com.zalmevel.app.util.utils.PushUtils;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JsLoginHelper {
    /**
     * The three tags are fully qualified class names, so they equal getClass().getName() of the
     * items the request flows emit.
     */
    public final static String WELCOME_TAG = "com.zalmevel.app.util.bean.WelcomeInfo";
    public final static String LANGUAGE_TAG = "com.zalmevel.app.businesskit.module.language.model.LanguageDataBean";
    public final static String THEME_TAG = "com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo";
    /**
     * Set by startSplashActivity. requestDatas(callback) does not read it and passes false.
     */
    public static boolean isJSLogin = false;
    public static boolean isStrongLogin = false;
    /**
     * Set by the language request when the Arabic state changes, and cleared by
     * reLauncherAppIfNeeded before it restarts.
     */
    public static boolean isReLauncherApp = false;

    public static void requestDatas(CommonCallback<Boolean, Throwable> callback) {
        requestDatas(false, callback);
    }

    /**
     * A null callback marks the background path: cached IM labels are loaded into memory first,
     * and on finish the app may restart instead of reporting a result.
     */
    public static void requestDatas(boolean isJSLogin, CommonCallback<Boolean, Throwable> callback) {
        //加载im多语言
        if (callback == null) {
            try {
                // The key is scoped by company id and user id, so each logged-in account keeps its
                // own IM language choice.
                String imLastSelectLanguageId = SharedPreferencesUtil.getString(UtilContext.getApp(), "im_language_ID" + LoginClient.getLoginCid() + LoginClient.getLoginUid());
                if(!TextUtils.isEmpty(imLastSelectLanguageId)){
                    LanguageDataBean dataBean = ImMultiLanguageCacheManager.getInstance().getCacheFromLocal(imLastSelectLanguageId);
                    if(dataBean!=null){
                        ImMultiLanguageCacheManager.getInstance().cache2Memory(dataBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The stored version and language id are read before the request and sent with it, and
        // later compared with the reply in saveMultiLanguageData.
        String lastVersion = SharedPreferencesUtil.getString(UtilContext.getApp(), "language_version");
        String lastSelectLanguageId = SharedPreferencesUtil.getString(UtilContext.getApp(), "languageID");
        Flowable languageFlowable = AppRxTask.doWorkSingle(new AppCommonCallback<LanguageDataBean>() {

            @Override
            public LanguageDataBean doWork() throws Exception {
                // Loads the locally cached labels into the in-memory map first, so text is
                // available even if the request below fails.
                if(!TextUtils.isEmpty(lastSelectLanguageId)){
                    LanguageUtil.setMultiLanguageCacheDataToHashMap(UtilContext.getApp(),lastSelectLanguageId);
                }
                LanguageDataBean object = null;
                String getLableUrl = NewAPIConst.getModuleLabelsApi;
                try {
                    object = EmOkHttp.get().url(getLableUrl).addParams("module", "em").addParams("secmodule", "em-app").addParams("langId", lastSelectLanguageId)
                            .addParams("version", lastVersion).build().executeReturnBean(LanguageDataBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a failed or empty reply, a blank bean is returned only if local label data
                // exists for the last language id; otherwise null is returned.
                if (object == null) {
                    if (!TextUtils.isEmpty(LanguageUtil.getLangDetailListData(lastSelectLanguageId))) {
                        object = new LanguageDataBean();
                    }
                } else {
                    if(object.data!=null){
                        // Flags a restart when the app's current Arabic state differs from whether
                        // the returned langtype is "ar_AE", ignoring case. For example, current
                        // non-Arabic with a reply of "ar_ae" gives false != true, which sets the
                        // flag.
                        if(LanguageUtil.isArab()!="ar_AE".equalsIgnoreCase(object.data.langtype)){
                            isReLauncherApp = true;
                            Utils.updataLocalLanguage(null,object.data.langtype);
                        }
                        // The language type is stored both in SharedPreferences and in the default
                        // cache, under two different keys.
                        SharedPreferencesUtil.putString(com.blankj.utilcode.util.Utils.getApp(), "languageType", object.data.langtype);
                        AppCacheUtils.putString(CacheType.DEFAULT,"languageTypeNew",object.data.langtype);
                    }
                    saveMultiLanguageData(object,lastVersion,lastSelectLanguageId);
                }

                return object;
            }
        }).compose(RxThreadUtils.singleToMain()).toFlowable().doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.e("requestDatas", "doOnError");
            }
        });
        Flowable<ThemeConfigInfo> themeFlowable = ThemeManager.getInstance().getThemeConfig().toFlowable();
        Flowable<WelcomeInfo> welcomeFlowable = SplashActivity.getWelcome().toFlowable();
        //加载im多语言
        String imLanguageLastVersion = SharedPreferencesUtil.getString(UtilContext.getApp(), "im_language_version"+LoginClient.getLoginCid() + LoginClient.getLoginUid());
        String imLastSelectLanguageId = SharedPreferencesUtil.getString(UtilContext.getApp(), "im_language_ID"+LoginClient.getLoginCid() + LoginClient.getLoginUid());
        // Unlike the business request, this request has no try block, so a network exception
        // reaches doOnError below, which falls back to the local IM cache.
        Flowable imLanguageFlowable = AppRxTask.doWorkSingle(new AppCommonCallback<LanguageDataBean>() {
            @Override
            public LanguageDataBean doWork() throws Exception {
                if(!TextUtils.isEmpty(imLastSelectLanguageId)){
                    LanguageDataBean dataBean = ImMultiLanguageCacheManager.getInstance().getCacheFromLocal(imLastSelectLanguageId);
                    if(dataBean!=null){
                        ImMultiLanguageCacheManager.getInstance().cache2Memory(dataBean);
                    }
                }
                LanguageDataBean object = null;
                String getLableUrl = NewAPIConst.getModuleLabelsApi;
                object = EmOkHttp.get().url(getLableUrl).addParams("module", "im").addParams("langId", imLastSelectLanguageId)
                        .addParams("version", imLanguageLastVersion).build().executeReturnBean(LanguageDataBean.class);
                // Only a code-200 reply replaces the memory and local IM cache. A null reply
                // becomes an empty bean so the flow still emits an item.
                if (object != null && object.code == 200) {
                    ImMultiLanguageCacheManager.getInstance().cache2MemoryAndLocal(object,imLanguageLastVersion,imLastSelectLanguageId);
                }
                if(object==null){
                    object = new LanguageDataBean();
                }
                return object;
            }
        }).compose(RxThreadUtils.singleToMain()).toFlowable().doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(!TextUtils.isEmpty(imLastSelectLanguageId)){
                    try {
                        LanguageDataBean dataBean = ImMultiLanguageCacheManager.getInstance().getCacheFromLocal(imLastSelectLanguageId);
                        if(dataBean!=null){
                            ImMultiLanguageCacheManager.getInstance().cache2Memory(dataBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each tag is removed when an item of that class arrives. The first tag left in the list
        // marks the request that failed. LANGUAGE_TAG appears twice because both language flows
        // emit LanguageDataBean.
        List<String> tempList = new ArrayList<>();
        // 2是im的，1是业务的
        tempList.add(LANGUAGE_TAG);
        tempList.add(LANGUAGE_TAG);
        tempList.add(THEME_TAG);
        tempList.add(WELCOME_TAG);
        // concatArrayDelayError subscribes to the sources in this order, one after another, and
        // holds back any error until all four have run. So on failure tempList still holds the
        // tags of the items that never arrived. For example, if only the theme fails, both
        // language tags and the welcome tag are removed and THEME_TAG is reported.
        Flowable.concatArrayDelayError(imLanguageFlowable, languageFlowable, themeFlowable, welcomeFlowable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        // List.remove(Object) drops only the first matching entry, so two
                        // LanguageDataBean items are needed to clear both language tags.
                        tempList.remove(object.getClass().getName());
                        AppLog.e("JsLoginHelper", "onSuccess " + object.getClass().getName());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppLog.e("JsLoginHelper", "onComplete()");
                        // With a callback the result goes to the caller. Without one, the only
                        // follow-up is a possible restart for a language change.
                        if (callback != null) {
                            callback.onSuccess(true);
                        } else {
                            reLauncherAppIfNeeded();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        AppLog.e("JsLoginHelper", "onFail");
                        // After a JS login the failure is shown to the user as a long toast.
                        // Otherwise it is written to the network error log with the failing API
                        // address.
                        if (isJSLogin) {
                            if (tempList.size() > 0) {
                                String errorType = tempList.get(0);
                                if (LANGUAGE_TAG.equals(errorType)) {
                                    String msg = "多语言接口请求报错，报错原因：" + e.getMessage();
                                    toastErrorMsg(msg);
                                } else if (THEME_TAG.equals(errorType)) {
                                    String msg = "主题接口请求报错，报错原因：" + e.getMessage();
                                    toastErrorMsg(msg);
                                } else if (WELCOME_TAG.equals(errorType)) {
                                    String msg = "欢迎页接口请求报错，报错原因：" + e.getMessage();
                                    toastErrorMsg(msg);
                                }
                            }
                        } else {
                            if (tempList.size() > 0) {
                                String errorType = tempList.get(0);
                                if (LANGUAGE_TAG.equals(errorType)) {
                                    String temp = "jsLoginHelper-报错地址:" + NewAPIConst.getModuleLabelsApi + ":" + e.getMessage();
                                    EmLogFileUtils.writeNetErrorLog(temp);
                                } else if (THEME_TAG.equals(errorType)) {
                                    String temp = "jsLoginHelper-报错地址:" + NewAPIConst.themeConfigApi + ":" + e.getMessage();
                                    EmLogFileUtils.writeNetErrorLog(temp);
                                } else if (WELCOME_TAG.equals(errorType)) {
                                    String temp = "jsLoginHelper-报错地址:" + NewAPIConst.welcomeInfoAPI + ":" + e.getMessage();
                                    EmLogFileUtils.writeNetErrorLog(temp);
                                }
                            }
                        }
                        // Failure ends the same way as success: the callback is told, or the app
                        // restarts if needed.
                        if (callback != null) {
                            callback.onFail(e);
                        } else {
                            reLauncherAppIfNeeded();
                        }
                    }
                });

    }

    /**
     * Acts only once per flag: the flag is cleared before restarting, so a later completion does
     * not restart again.
     */
    private static void reLauncherAppIfNeeded() {
        try {
            if(isReLauncherApp){
                isReLauncherApp = false;
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                // makeRestartActivityTask starts MainActivity as the root of a new task.
                // finishAllActivity then closes the remaining activities so the new language
                // direction is applied throughout. Exceptions, such as having no current activity,
                // are caught and printed.
                Intent intent = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                AppActivityManager.getInstance().finishAllActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示错误日志
     *
     * @param msg
     */
    private static void toastErrorMsg(String msg) {
        // The toast is posted to the main thread, so this can be called from any thread.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                AppToast.toastLong(msg);
            }
        });
    }

    /**
     * Only a code-200 reply is handled. The version and id strings are joined and compared with
     * the stored pair. For example, stored "12"+"7" and reply labelv "12", langid "7" both give
     * "127", so the cached labels are reused and nothing is saved.
     */
    private static void saveMultiLanguageData(LanguageDataBean object, String languageVersion, String languageId) {
        if (object != null) {
            if (200 == object.code) {
                LanguageDataBean.LanguageData data = object.data;
                String netVersion = data.labelv;
                String netlanguageId = data.langid;
                String oldString = languageVersion + languageId;
                String newString = netVersion + netlanguageId;
                if (!TextUtils.isEmpty(oldString) && oldString.equals(newString)) {
                    LanguageUtil.setMultiLanguageCacheDataToHashMap(UtilContext.getApp(), netlanguageId);
                    initClassicsHeaderData();
                    return;
                }
                JsonObject label = data.label;
                // Version, id and labels are persisted only when the reply carries a non-empty
                // label object. Otherwise the previous stored version is kept.
                if (label != null && !label.entrySet().isEmpty()) {
                    // 保存多语言版本号
                    // 保存多语言缓存数据
                    SharedPreferencesUtil.saveData(UtilContext.getApp(), "language_version", netVersion);
                    SharedPreferencesUtil.saveData(UtilContext.getApp(), "languageID", netlanguageId);
                    SharedPreferencesUtil.saveData(UtilContext.getApp(), "KEY_MULTI_LAN_ATTEND_DATA", label.toString());
                    LanguageUtil.saveMultiLanguageCacheData(label.toString(), netlanguageId);
                }
                // Runs whether or not labels were saved, so the refresh-header strings follow the
                // current language map.
                initClassicsHeaderData();
            }
        }
    }

    public static void initClassicsHeaderData() {
        // These static header strings come from label ids, with the Chinese defaults used when a
        // label is missing.
        ClassicsHeader.REFRESH_HEADER_PULLING = LanguageUtil.getTextFromId("57055", "下拉可以刷新");
        ClassicsHeader.REFRESH_HEADER_REFRESHING = LanguageUtil.getTextFromId("67264", "正在刷新数据中...");
        ClassicsHeader.REFRESH_HEADER_LOADING = LanguageUtil.getTextFromId("57057", "正在加载...");
        ClassicsHeader.REFRESH_HEADER_RELEASE = LanguageUtil.getTextFromId("67265", "松开立即刷新");
        ClassicsHeader.REFRESH_HEADER_FINISH = LanguageUtil.getTextFromId("57059", "刷新完成");
        ClassicsHeader.REFRESH_HEADER_FAILED = LanguageUtil.getTextFromId("57060", "刷新失败");
        ClassicsHeader.REFRESH_HEADER_SECONDARY = LanguageUtil.getTextFromId("57061", "释放进入二楼");
        // The quotes keep the translated label literal when the string is used as a date pattern,
        // leaving only HH:mm to be formatted as the time.
        ClassicsHeader.REFRESH_HEADER_UPDATE = "'" + LanguageUtil.getTextFromId("67266", "最后更新") + "' HH:mm";
    }

    public static void initImSdk() {
        String cid = null;
        String uid = null;
        boolean reLogin = false;
        // When nobody is logged in, cid and uid stay null and reLogin stays false, so the client
        // is initialized without logging in.
        if (LoginClient.hasLogin()) {
            cid = LoginClient.getLoginCid();
            uid = LoginClient.getLoginUid();
            String host = AppCacheUtils.get(CacheType.DEFAULT, "host", Utils.getDefaultHost());
            // A cached host is restored only when the API host is still empty, and never
            // overwrites one already set.
            if (TextUtils.isEmpty(NewAPIConst.HOST) && !TextUtils.isEmpty(host)) {
                NewAPIConst.HOST = host;
            }
            reLogin = true;
        }
        initImClient(cid, uid, reLogin);

    }

    private static void initImClient(final String cid, final String uid, final boolean reLogin) {
        String deviceId = KeyUtils.getSavedDeviceId();
        // A generated unique device id is used only for test accounts that have no saved id.
        if (TextUtils.isEmpty(deviceId) && Utils.isTestAccount()) {
            deviceId = DeviceUtils.getUniqueDeviceId();
        }
        Context context = BusinessContext.sContext;
        if (context == null) {
            context = AppApplication.getInstance();
        }
        File file = context.getFilesDir();
        if (file != null) {
            // The device type argument is 1 unless isPadForIm reports a pad, in which case it is
            // 11. The files directory path is passed to the client.
            WeaverIMClient.getInstance().init(Utils.getVersion(), deviceId, context.getFilesDir().getAbsolutePath(),
                    !BaseUIActivity.isPadForIm(BusinessContext.sContext) ? 1 : 11, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After a successful init, IM login follows only for an already
                            // logged-in user.
                            if (reLogin) {
                                gotoLoginIm(cid, uid, reLogin);
                            }
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("208406","消息服务初始化失败!"));
                        }
                    }, reLogin, cid, uid);
        }

    }

    public static void gotoLoginIm(String cid, String uid, final boolean isReLogin) {
        // A non-relogin is a strong login. The flag stays true until the login succeeds.
        isStrongLogin = !isReLogin;
        WeaverIMClient.getInstance().loginIm(isReLogin, new LoginCallback() {
            @Override
            public void onLoginWarning(OtherDeviceLoginInfo otherDeviceLoginInfo) {
                // Login status goes to the share helper: "2" here, "3" on error and "1" on
                // success.
                ShareEventHelper.getInstance().setLoginStatus("2");
                if (isReLogin) {
                    //被踢,kick out
                    Activity activity = AppLifecycleTracker.getTopActivity();
                    // This check runs only on a relogin, and only when the top activity is a
                    // placeholder or is shown in split or magic-window mode without always
                    // expanding.
                    if (activity instanceof PlaceholderActivity || ((Constants.isOpenSplit || SplitConfigHelper.getDefault().isHwMagicWindow(activity)) && !SplitConfigHelper.getDefault().isActivityAlwaysExpand(activity.getClass().getSimpleName()))) {
                        AppLifecycleTracker.getActivityFromName("MainActivity");
                    }
                }

            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                //消息服务登录失败
                ShareEventHelper.getInstance().setLoginStatus("3");
                AppToast.toastShort(LanguageUtil.getTextFromId("68250", "消息服务登录失败！"));
            }

            @Override
            public void onSuccess(User user) {
                //消息服务登陆成功(Message service login success)
                ShareEventHelper.getInstance().setLoginStatus("1");
                //首次加载会话列表
                if (!isReLogin) {
                    // Only on the first login is a sticky event posted, so a conversation list
                    // that registers later still receives the request to load its list.
                    EventBus.getDefault().postSticky(new StickFreshConversations());
                }
                isStrongLogin = false;
                // Replaces a stored company id of "0" with the real one from the server.
                if ("0".equals(cid) && !user.getCid().equals("0")) {
                    LoginClient.saveLoginCid(user.getCid());
                }

                // Each push service comes from the service loader and is used only when it is
                // loaded and the device maker matches. Xiaomi, Huawei and Google get the uid as a
                // tag, while Oppo, Vivo and Honor only refresh their push config.
                IGetXiaomiPushInfoService getXiaomiPushInfoService = EmobileServiceLoader.load(IGetXiaomiPushInfoService.class);
                IGetHuaweiPushInfoService getHuaweiPushInfoService = EmobileServiceLoader
                        .load(IGetHuaweiPushInfoService.class);

                if (getXiaomiPushInfoService != null && PushUtils.isXiaoMiPhone()) {
                    getXiaomiPushInfoService.setTag(WeaverIMClient.getContext(), uid);
                    getXiaomiPushInfoService.updatePushConfig(WeaverIMClient.getContext());
                }
                if (getHuaweiPushInfoService != null && PushUtils.isHuaWeiDevice()) {
                    getHuaweiPushInfoService.setTag(WeaverIMClient.getContext(), uid);
                }
                IGetGooglePushInfoService getGooglePushInfoService = EmobileServiceLoader.load(IGetGooglePushInfoService.class);
                if (getGooglePushInfoService != null && PhoneManufacturerUtils.isGooglePhone()) {
                    getGooglePushInfoService.setTag(WeaverIMClient.getContext(), uid);
                }

                IGetOppoPushInfoService getOppoPushInfoService = EmobileServiceLoader.load(IGetOppoPushInfoService.class);
                if (getOppoPushInfoService != null && PhoneManufacturerUtils.isOppoPhone()) {
                    getOppoPushInfoService.updatePushConfig();
                }
                IGetVivoPushInfoService getVivoPushInfoService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
                if (getVivoPushInfoService != null && PhoneManufacturerUtils.isVivoPhone()) {
                    getVivoPushInfoService.updatePushConfig();
                }
                IGetHonorPushInfoService getHonorPushInfoService = EmobileServiceLoader.load(IGetHonorPushInfoService.class);
                if (getHonorPushInfoService != null && Utils.isNewHonorDevice()) {
                    getHonorPushInfoService.updatePushConfig();
                }
                IMInterceptor.getInstance().initPushConfig();
                CommonRequestHelper.getHelper().getNotificationConfig();

            }
        });
    }

    /**
     * Sets the login parameters on the client first; the IM login starts only from that call's
     * success callback.
     */
    public static void initLoginImParams(final String cid, final String uid, final boolean reLogin) {
        isStrongLogin = !reLogin;
        WeaverIMClient.getInstance().setDebug(true);
        WeaverIMClient.getInstance().setLoginParams(cid, uid, new Callback() {
            @Override
            public void onSuccess() {
                gotoLoginIm(cid, uid, reLogin);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {

            }
        });
    }

    public static void startSplashActivity() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        // 添加快捷方式
        initShorcut(activity);
        if (activity != null) {
            SplashActivity.launch(activity);
            isJSLogin = true;
        }
    }

    private static void initShorcut(Activity activity) {
        QuickSetFragment.addDefaultShortcutInfo(activity);
    }
}
