/*
 * Sets up process-wide services for the app and reacts to it moving between foreground and
 * background. onCreate registers the activity manager and then either runs initThirdSDK at once
 * or, while the security dialog has not yet been shown, hands it to setOnThirdAction to run later.
 * initThirdSDK does the heavy setup through onCreateInit, and only in the main process. It also
 * registers a foreground/background listener that drives the IM connection. initActivityLifecycle
 * adds a second lifecycle callback that handles map key refresh, clipboard protection, screen-lock
 * checks and offline data updates. The callbacks share the static config, the Constants and
 * SecurityUtils flags, and values kept under fixed AppCacheUtils keys.
 */
package com.zalmevel.app.businesskit.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.amap.api.services.core.ServiceSettings;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.SPUtils;
import com.samuel.videomeetingjitsi.videocall.JitsiMeetActivity;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserDataManager;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.task.TaskInfoManager;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.MainWorkFlowUtil;
import com.zalmevel.app.businesskit.util.NetworkCallbackImpl;
import com.zalmevel.app.businesskit.util.NetworkUtil;
import com.zalmevel.app.businesskit.util.ScreenShotListenUtil;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.businesskit.util.WaterRefreshUtils;
import com.zalmevel.app.businesskit.util.WebSocketClient;
import com.zalmevel.app.businesslib.BusinessContext;
import com.zalmevel.app.businesslib.api.PushFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.event.AppStatusEvent;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.AppBackgroundCallback;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.weboffline.OfflineDataUtil;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IQysSealService;
import com.zalmevel.app.util.bean.AppVoipStatus;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.crash.AppCrashCaught;
import com.zalmevel.app.util.crash.activity.CrashActivity;
import com.zalmevel.app.util.crash.domain.CrashModel;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.log.LogConfiguration;
import com.zalmevel.app.util.log.formatter.message.json.DefaultJsonFormatter;
import com.zalmevel.app.util.log.formatter.message.throwable.DefaultThrowableFormatter;
import com.zalmevel.app.util.log.printer.AndroidPrinter;
import com.zalmevel.app.util.monitor.AppMonitor;
import com.zalmevel.app.util.net.NetVertifyUtil;
import com.zalmevel.app.util.performance.AppPerformanceKit;
import com.zalmevel.app.util.push.PushApi;
import com.zalmevel.app.util.task.AppTask;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.ClipboardUtils;
import com.zalmevel.app.util.utils.PhoneManufacturerUtils;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.UMengtUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.maplocation.FWMapUtils;
import com.zalmevel.maplocation.MapKit;
import com.zlw.main.recorderlib.RecordManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class AppApplication extends BaseApplication {
    public static final String TAG = "AppApplication";
    /**
     * Static and filled from outside this class; it stays null until something assigns it.
     */
    public static List<EntityConfigItem> entityConfigItems;
    /**
     * Shared config object; its bgAVCall value decides whether going to the background disconnects
     * IM.
     */
    public static Config config = new Config();
    public static boolean controlEnterApp = true;
    private boolean lastStateIsInForeground;

    //初始化thirdSDk
    private void initThirdSDK() {
        // Returns before any setup when Utils.isNeedShowDownload32App is true, so in that case
        // none of the services below are started.
        if (Utils.isNeedShowDownload32App(this)) return;
        if (ProcessUtils.isMainProcess()) {
            onCreateInit();
            UMengtUtil.preInitUmeng(this);
            // Defaults to true, so if reading the preference throws, Umeng is still fully
            // initialized.
            boolean isAgree = true;
            try {
                isAgree = SharedPreferencesUtil.isHasShowSecurityDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAgree) {
                UMengtUtil.initUmeng(this);
            }
            // 收集app全局异常
            initAppCrashCaught();
            AppLog.d(TAG, "onCreate");
            AppLog.d(TAG, ProcessUtils.getCurrentProcessName());
            // Resets the started-activity counter on every main-process start, so a count left
            // from an earlier process is not reused.
            AppCacheUtils.putInt("KEY_ACTIVITY_STARTED_NUMBER", 0);
            //监听前后台变化 以此来判断是否需要切换 socket 链接
            AppActivityManager.getInstance().registerAppStatusListener(new AppActivityManager.AppStatusListener() {
                @Override
                public void onAppEnterFromBack(Activity activity) {
                    // IM and AppStatusEvent listeners hear about the return to foreground only for
                    // a logged-in user, while the VoIP status event is posted in every case.
                    if (LoginClient.hasLogin()) {
                        EventBus.getDefault().post(new AppStatusEvent(true));
                        WeaverIMClient.getInstance().onAppStatusChange(true);
                    }
                    EventBus.getDefault().post(new AppVoipStatus(true));
                }

                @Override
                public void onAppMoveToBack(Activity activity) {
                    try {
                        // AppStatusEvent(false) is posted without a login check, but the IM client
                        // is told only when IMUtils.needDisconnectIm allows it for the current
                        // bgAVCall setting.
                        EventBus.getDefault().post(new AppStatusEvent(false));
                        if (IMUtils.needDisconnectIm(config.bgAVCall)) {
                            WeaverIMClient.getInstance().onAppStatusChange(false);
                        }
                        EventBus.getDefault().post(new AppVoipStatus(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            MapKit.install(this);
            ClipboardUtils.getDefault().registerClipBoardListener();
            // Optional service loaded through EmobileServiceLoader; a null result means it is
            // absent, and the init is then skipped.
            IQysSealService qysSealService = EmobileServiceLoader.load(IQysSealService.class);
            if (qysSealService != null) {
                qysSealService.init(this);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //这里register一下，不是在manifest文件里面注册
        registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        // Until the security dialog has been shown, third-party setup is deferred to the callback;
        // once the preference records it, setup runs right away.
        if (!SharedPreferencesUtil.isHasShowSecurityDialog(this)) {
            setOnThirdAction(new OnThirdActionCallBack() {
                @Override
                public void action() {
                    initThirdSDK();
                }
            });
        } else {
            initThirdSDK();
        }
    }

    /**
     * Runs the setup steps in a fixed order. Base utilities, logging, toast and the cache are set
     * up before the flag Constants.isInitThirdSDK and before the business, IM and monitoring setup
     * that follows. It is called only from the main-process branch of initThirdSDK.
     */
    private void onCreateInit() {
        try {
            // Map service privacy consent is recorded first; a failure here is only logged and the
            // rest of the setup continues.
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Push and VoIP registration happen only when the package name equals this fixed value.
        if (ProcessUtils.isMainProcess() && getPackageName().equals("com.zalmevel.emobile10")) {
            initPush();
            registerVoip();
        }
        com.blankj.utilcode.util.Utils.init(this);
        UtilContext.init(this);
        initAppLog();
        initAppToast();
        AppCacheUtils.initCache(this);
        Constants.isInitThirdSDK = true;
        initRxErrorHandler();
        BusinessContext.setup(this);
        initIm();
        initAppMonitor();
        initAppPerformance();
        initX5Environment(this);
        initWebViewProcess();
        // 初始化一些 Application 的基础功能
        initActivityLifecycle();

        // Stores the current login key for the HTTP layer, and then the cached client instance is
        // cleared further down.
        EmOkHttp.saveOkhttpToken(LoginClient.getLoginKey(), this);

        // From Android P on, each process that uses WebView needs its own data directory. Any
        // process whose name differs from the package name gets a suffix equal to its process
        // name, set before it creates a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getCurrentProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        EmOkHttp.clearInstance();
        RecordManager.getInstance().init(this, false);
        initNetWorkListener();
        // The screenshot listener exists only in the main process; the lifecycle callback checks
        // the same condition before it uses it.
        if (ProcessUtils.isMainProcess()) {
            shotListenUtil = ScreenShotListenUtil.getDefault();
        }
    }

    private void registerVoip() {
        // VoIP support is reported only on this phone type, and only when PushFactory can supply
        // the push API for the given class name.
        if (PhoneManufacturerUtils.isVivoPhone()) {
            PushApi vivoPushApi = PushFactory.getFaceApi("com.zalmevel.app.vivopush.VivoPushApi");
            if (vivoPushApi != null) {
                vivoPushApi.isSupportVoip(this);
            }
        }
    }

    private void initPush() {

        try {
            // Push setup runs only when the cached "hw_push_init" flag is true; the flag defaults
            // to false, and any exception is swallowed.
            if (AppCacheUtils.get(CacheType.DEFAULT, "hw_push_init", false)) {
                initGooglePush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化google推送
     */
    private void initGooglePush() {
        // The push API is loaded by class name and can be null when that implementation is absent.
        // Register is called before getToken.
        if (PhoneManufacturerUtils.isGooglePhone()) {
            PushApi googlePushApi = PushFactory.getFaceApi("com.zalmevel.app.googlepush.GooglePushApi");
            if (googlePushApi != null) {
                googlePushApi.register(this);
                googlePushApi.getToken();
            }
        }
    }

    private void initNetWorkListener() {
        try {
            // Listens for network changes with a default NetworkRequest. Failures such as a
            // missing network-state permission are caught and logged, so startup goes on.
            NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //复制水印
    private boolean isOpenCopySecurity() {
        // Copy protection is on only when the config value is exactly "1"; null, empty or any
        // other value turns it off.
        if (TextUtils.isEmpty(Config.and_copy_security)) {
            return false;
        } else {
            if ("1".equals(Config.and_copy_security)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void onResumeCheckUpdata() {

    }

    /**
     * Does nothing while the top activity is one that SecurityUtils ignores. Otherwise it runs the
     * pending notification, desktop or share handling one second later on the thread that called
     * it, which is the main thread for lifecycle callbacks.
     */
    private void gotoTargetActivity() {
        if (SecurityUtils.isIgnoreActivity(ActivityUtils.getTopActivity())) {
            return;
        }
        AppLog.e(ShareActivity.TAG, "gotoTargetActivity");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainWorkFlowUtil.dealNotyDeskShare();
            }
        }, 1000);
    }


    // 监听前后台状态
    private void initActivityLifecycle() {
        registerActivityLifecycleCallbacks(new AppBackgroundCallback() {

            @Override
            public void onAppBackgroundChanged(final boolean inForeground) {
                AppLog.d(TAG, "onAppBackgroundChanged... inForeground: " + inForeground + " SecurityUtils.ignoreChange " + SecurityUtils.ignoreChange);
                // Kept in the shared Constants flag so other code can read the current foreground
                // state.
                Constants.inForeground = inForeground;
                AppLog.d(TAG, "Constants.inForeground: " + Constants.inForeground);
                if (ProcessUtils.isMainProcess()) {
                    shotListenUtil.startListen(inForeground);
                }
                if (inForeground) {
                    AppLog.i("onAppBackgroundChanged", "前台");
                    try {
                        // Refreshes the map key only when one is set and enough time has passed.
                        // The limit is 30 minutes (1,800,000 ms) when that map is usable and 3
                        // minutes (180,000 ms) otherwise. The stored time defaults to 0, so the
                        // first check after install always passes.
                        if (!TextUtils.isEmpty(FWMapUtils.weavermapkey)) {
                            long key_refresh_time = AppCacheUtils.get("FW_MAP_KEY_REFRESH_TIME", (long) 0);
                            //检查有无超过30分钟/3分钟
                            boolean should_refresh = false;
                            if (FWMapUtils.isCanUseWeaverMap) {
                                should_refresh = System.currentTimeMillis() - key_refresh_time > 30 * 60 * 1000;
                            } else {
                                should_refresh = System.currentTimeMillis() - key_refresh_time > 3 * 60 * 1000;
                            }
                            if (should_refresh) {
                                // The callback ignores its result; passing true is the only way
                                // this call differs from its default.
                                CommonRequestHelper.getHelper().gwMapConfig(new Callback<Boolean>() {
                                    @Override
                                    public void onCallback(Boolean pCallbackValue) {

                                    }
                                }, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reading the clipboard is delayed one second until the app is back in front.
                    // Text found there, which was copied outside the app, is stored under
                    // APP_OUT__COPY_CONTENT and written back through the current activity. Going
                    // to the background later restores it.
                    if (isOpenCopySecurity()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //延时切换会前台后才复制当前剪切板内容
                                String clipboardContent = Utils.getClipboardContent();
                                AppLog.i("onAppBackgroundChanged", "clipboardText:" + clipboardContent);
                                if (!TextUtils.isEmpty(clipboardContent)) {
                                    AppCacheUtils.putString(CacheType.DEFAULT, "APP_OUT__COPY_CONTENT", clipboardContent);
                                }
                                if (!TextUtils.isEmpty(clipboardContent)) {
                                    //使用最后一个activity处理剪贴板
                                    AppLog.i("onAppBackgroundChanged", "inContent:" + clipboardContent);
                                    Utils.setClipboardContent(clipboardContent, AppActivityManager.getInstance().getCurrentActivity());
                                }
                            }
                        }, 1000);

                    }
                    // Task list refresh is skipped when the current activity is one that
                    // SecurityUtils ignores.
                    if (!SecurityUtils.isIgnoreActivity(AppActivityManager.getInstance().getCurrentActivity())) {
                        TaskInfoManager.getInstance().requestTaskList(3, null);
                    }
                    //显示代理信息
                    if ("1".equals(Config.and_proxy) && NetworkUtil.isWifiProxy(getApplicationContext())) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("102358", "您当前处于代理网络环境中，请注意数据安全"));
                    }
                    //手势密码相关
                    if (SecurityUtils.ignoreChange) {
                        SecurityUtils.setIgnoreChange(false);
                        return;
                    }
                    if (!SecurityUtils.isIgnoreActivity(ActivityUtils.getTopActivity())) {
                        long millis;
                        // Lock interval in minutes converted to milliseconds, for example 5
                        // minutes gives 300,000 ms. elapsedRealtime is used because it is not
                        // changed by wall-clock edits. With an interval of 0, every return to
                        // foreground asks for the check.
                        millis = SecurityUtils.getLockInterval() * 60 * 1000L;
                        // A lock check runs only when the interval has passed and at least one of
                        // fingerprint, pattern or face unlock is on; otherwise navigation goes on
                        // directly.
                        if ((SystemClock.elapsedRealtime() - SecurityUtils.lastCheckTime >= millis) &&
                                (SecurityUtils.isOpenFinger() || SecurityUtils.isOpenPattern() || SecurityUtils.isOpenFace())) {
                            SecurityUtils.checkSecurityStrategy(SecurityUtils.SecurityMode.CHECK,
                                    new CommonCallback<Object, Throwable>() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            AppLog.e(ShareActivity.TAG, "onSuccess");
                                            gotoTargetActivity();
                                            onResumeCheckUpdata();
                                        }

                                        @Override
                                        public void onFail(Throwable t) {
                                            AppLog.e(ShareActivity.TAG, "onFail");
                                            // A failed or cancelled check resets the pending
                                            // workflow instead of opening the target activity.
                                            MainWorkFlowUtil.reset();
                                        }
                                    });
                        } else {
                            AppLog.e(ShareActivity.TAG, "Application");
                            gotoTargetActivity();
                            onResumeCheckUpdata();
                        }
                    }
                    // Reached on every foreground switch except the one-shot skip above.
                    WaterRefreshUtils.getDefault().refreshWater();

                } else {
                    // On going to the background, the WebSocket reconnect counter is reset and the
                    // stored scheme link is cleared.
                    WebSocketClient.getInstance().setReconnectNum(0);
                    AppLog.i("onAppBackgroundChanged", "后台");
                    SPUtils.getInstance().put("schemeLinkUrl", "");
                    // Replaces the clipboard when leaving the app. If no outside text was saved,
                    // it writes a notice with the app label in place of "%d"; otherwise it writes
                    // back the saved outside text.
                    if (isOpenCopySecurity()) {
                        String outContent = AppCacheUtils.get(CacheType.DEFAULT, "APP_OUT__COPY_CONTENT", "");
                        if (StringUtil.isEmpty(outContent)) {
                            Utils.setClipboardContent(LanguageUtil.getTextFromId("343005", "%d应用内复制的内容，禁止外部粘贴").replace("%d", getApplicationInfo()
                                    .loadLabel(getPackageManager()).toString()), BaseApplication.getInstance());
                        } else {
                            AppLog.i("onAppBackgroundChanged", "outContent:" + outContent);
                            Utils.setClipboardContent(outContent, BaseApplication.getInstance());
                        }
                    }
                    // With the safe option set to "1", a toast shows the app label followed by the
                    // background notice.
                    if ("1".equals(Config.and_safe)) {
                        PackageManager pm = getPackageManager();
                        PackageInfo pi = null;
                        try {
                            pi = pm.getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String content = pi.applicationInfo.loadLabel(pm).toString();

                        try {
                            // The first character of the notice is lower-cased so it reads as part
                            // of one phrase after the label; an empty notice would throw at
                            // charAt(0), and that exception is swallowed.
                            StringBuilder stringBuilder = new StringBuilder(LanguageUtil.getTextFromId("102734", "已在后台"));
                            char firstChar = stringBuilder.charAt(0);
                            char lowerCase = Character.toLowerCase(firstChar);
                            stringBuilder.setCharAt(0, lowerCase);
                            AppToast.toastShort(content + " " + stringBuilder.toString());
                        } catch (Exception e) {

                        }

                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Offline web data version is requested at most once an hour, which is 3,600,000
                // ms, and only when MainActivity starts. The timestamp is saved right after the
                // request is issued, whatever its outcome, and it defaults to 0, so the first
                // start always requests.
                if (activity instanceof MainActivity) {
                    long updatetime = AppCacheUtils.get("offlineUpdateTime", (long) 0);
                    long currentTimeMillis = System.currentTimeMillis();
                    //每小时更新一次
                    if (currentTimeMillis - updatetime > 1 * 60 * 60 * 1000) {
                        OfflineDataUtil.requestVersionData(activity);
                        AppCacheUtils.putLong("offlineUpdateTime", currentTimeMillis);
                    }
                    // When net verification is on, pending data is sent on a background task tied
                    // to the current activity, and both the result and the error callbacks ignore
                    // what they receive.
                    if (NetVertifyUtil.isUseNetVertify()) {
                        AppTask.doTask(AppActivityManager.getInstance().getCurrentActivity(), new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                NetVertifyUtil.sendAllUpdDataWithNoThread(0L);
                                return null;
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String pCallbackValue) {

                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception pCallbackValue) {

                            }
                        });
                    }
                }
                // The parent callback runs after the app-specific work, so its bookkeeping sees
                // this start last.
                super.onActivityStarted(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                // The parent's handling runs first; only after that does destroying the video-call
                // activity clear the user-selection extra data kept for that call.
                super.onActivityDestroyed(activity);
                if (activity instanceof JitsiMeetActivity) {
                    SelectUserDataManager.getInstance().clearExtraDataByVideoCall();
                }
            }
        });
    }

    /**
     * 初始化 Crash Handler
     */
    private void initAppCrashCaught() {
        AppCrashCaught.getInstance().init(this, new AppCrashCaught.CrashHandler() {
            @Override
            public void onCatchCrash(CrashModel crashModel) {
                // A null crash model is ignored; any other crash opens the crash screen.
                if (crashModel == null) {
                    return;
                }
                // 跳转出错页面
                CrashActivity.launchCrash(AppApplication.this, crashModel);
            }
        });
    }

    /**
     * app进程重启
     */
    public static void reInitApp() {
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing back stack so StartActivity becomes the only entry.
        Intent intent = new Intent(getInstance(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Read by StartActivity: the old main screen may still be alive, yet this start is wanted.
        AppCacheUtils.putBoolean("KEY_RE_INIT_APP", true);
        getInstance().startActivity(intent);
    }

    /**
     * 日志 Init
     */
    private void initAppLog() {
        // Sets up logging with level Integer.MIN_VALUE, tag "WeApp", default throwable and JSON
        // formatters, and output to the Android log.
        AppLog.init(false,
                new LogConfiguration
                        .Builder()
                        .logLevel(Integer.MIN_VALUE)
                        .tag("WeApp")
                        .throwableFormatter(new DefaultThrowableFormatter())
                        .jsonFormatter(new DefaultJsonFormatter())
                        .build(),
                new AndroidPrinter()

        );
    }

    /**
     * Toast Init
     */
    private void initAppToast() {
        AppToast.init(this);
    }

    /**
     * 监控 Init
     */
    private void initAppMonitor() {
        AppMonitor.getInstance().init(this);
    }

    /**
     * 注册 RxJava 错误处理器
     */
    private void initRxErrorHandler() {
        // A handler is installed only when none exists yet and RxJava is not locked down, because
        // setting one in lockdown throws. Undeliverable errors are then logged instead of crashing
        // the process.
        if (RxJavaPlugins.getErrorHandler() == null && !RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A null throwable is logged with a fixed message, since reading its message
                    // would fail.
                    AppLog.e("RxJavaPlugins", throwable == null ? "catch UndeliverableException" : throwable.getMessage());
                }
            });
        }
    }

    /**
     * 注册 App 性能监控
     */
    private void initAppPerformance() {
        AppPerformanceKit.getInstance().init(this);
        // Block monitoring is switched on according to whether the build is an inside beta.
        AppPerformanceKit.getInstance().monitor(Utils.isInsideBeta(getApplicationContext()),
                "MONITOR_TYPE_BLOCK");
    }

    /**
     * 注册Im
     */
    private void initIm() {
        // The IM context is initialized before the JS login helper sets up the IM SDK.
        new IMContext(this).init();
        JsLoginHelper.initImSdk();
    }

    private void initX5Environment(Context context) {
    }

    private void initWebViewProcess() {
    }

    /**
     * Set only in the main process in onCreateInit and used by the lifecycle callback under the
     * same main-process check.
     */
    private ScreenShotListenUtil shotListenUtil;

}
