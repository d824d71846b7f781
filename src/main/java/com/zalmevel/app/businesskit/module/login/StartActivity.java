/*
 * Startup screen that decides where the app goes when launched. It checks the package signing
 * certificate, may start a local gateway service, records deep-link data, shows a privacy consent
 * dialog on first run or after a policy change, reconnects a saved VPN, and finally routes to the
 * H5 login flow, the server-address screen or the splash screen. Control runs onCreate →
 * onCreateAction → handler message 100 → doWork → (startDialog) → initThird and nextDo → dealNext
 * → confirmOnCrate → initBaseData, with VPN and dialog callbacks re-entering at confirmOnCrate.
 * State is shared through mThirdDataStr, the isSingleLoginDealWith field, static fields in
 * Constants and NewAPIConst, and the "renhnet" SharedPreferences file. nextDo must set the
 * activity_login layout before confirmOnCrate can click its login view.
 */
package com.zalmevel.app.businesskit.module.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.dreamtobe.filedownloader.OkHttp3Connection;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.activity.SplashActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.model.H5LoginActivityParams;
import com.zalmevel.app.businesskit.model.WXBaseInfoVo;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.MD5;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesskit.util.TextFontUtil;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.api.PushFactory;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emcommonlib.sdk.NativeCommonClient;
import com.zalmevel.app.glide.AppGlide;
import com.zalmevel.app.imkit.widget.conversationPersonInfo.ImPersonInfoConfigCacheManager;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.GetPrivacyInfoUtils;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.autoservice.IHuaweiInitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogParam;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.permission.RxPermissions;
import com.zalmevel.app.util.push.PushApi;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.thirdlogin.utils.LoginConstants;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.app.util.utils.PhoneManufacturerUtils;
import com.zalmevel.app.util.utils.PushUtils;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.UMengtUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.SecurityWebViewActivity;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.utils.AppLinkUtils;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Stack;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {
    /**
     * Intent extra carrying a session id; when present, onCreateAction stores it as the login key
     * and installs it as the HTTP token before any routing happens.
     */
    public static final String ETEAM_SID = "ETEAM_SID";
    public static final String ACTION_NEED_SWITCH_LANGUAGE = "ACTION_NEED_SWITCH_LANGUAGE";
    /**
     * Remind interval of 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172,800,000, which still
     * fits in an int.
     */
    private static final int mRemindTime = 48 * 60 * 60 * 1000;
    /**
     * Raw data string of the launching intent (deep-link or single-login data). It is assigned
     * inside the condition in onCreateAction, so it stays null when the intent has no data, and
     * later routing reads it repeatedly.
     */
    private String mThirdDataStr;
    private RxPermissions mRxPermisison;
    /**
     * Localized text for the denied-permission toast; it is filled in only by initThird, so it is
     * empty before the privacy consent path has run.
     */
    private String mFilePermissionDenyText = "";
    /**
     * Loaded lazily by initHuaWeiPush; until then it is null and setAutoInitEnabled does nothing.
     */
    private IHuaweiInitService mHuaweiInitService;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity. Message 100
     * continues startup through doWork; message 101 closes activities through AppActivityManager
     * and is sent with a delay when external storage is missing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                doWork();
            } else if (msg.what == 101) {
                AppActivityManager.getInstance().finishActivity();
            }
        }
    };

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch that reuses this instance arrives here instead of onCreate, so the new link
        // is saved the same way; logging failures are swallowed and never block the save.
        super.onNewIntent(intent);
        try {
            LogUtils.e("AppLink", "StartActivity onNewIntent = " + intent.getAction() + ",data = " + intent.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveSchemeLink(intent);
    }

    /**
     * Stores a recognized app-link URL under "schemeLinkUrl" and blanks that key for any other
     * URI. A null intent or an intent without data leaves the previously stored value unchanged.
     */
    private void saveSchemeLink(Intent intent) {
        if (intent != null) {
            try {
                Uri appLinkData = intent.getData();
                if (appLinkData != null) {
                    boolean linkScheme = AppLinkUtils.getDefault().isLinkScheme(appLinkData.toString());
                    if (linkScheme) {
                        SPUtils.getInstance().put("schemeLinkUrl", appLinkData.toString());
                        LogUtils.e("AppLink", "StartActivity  appLinkData.toString() = " + appLinkData.toString());
                    } else {
                        SPUtils.getInstance().put("schemeLinkUrl", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here and set before super.onCreate, so Utils.isStartActivity is true for the
        // whole lifetime of this screen, including the window in which super.onCreate runs.
        Utils.isStartActivity = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.isStartActivity = true;
        super.onCreate(savedInstanceState);
        // When the signing certificate does not match the expected value, only a quit dialog is
        // shown; its single button closes activities and the return below skips all other startup
        // work.
        if (isTwickPack()) {
            EMobileDialog.OnDialogClickListener onDialogClickListener = new EMobileDialog.OnDialogClickListener() {
                @Override
                public void onClick(EMobileDialog dialog) {
                    AppActivityManager.getInstance().finishActivity();
                }
            };
            DialogUtils.showQuitDialog(StartActivity.this, false, false, LanguageUtil.getTextFromId("40291", "提示"),
                    LanguageUtil.getText(StartActivity.this, "keystore_error"),
                    false, onDialogClickListener, null);
            return;
        }

        YunInfo yunInfo = YunInfoUtil.getYunInfo();
        // The local gateway path is taken only when the auth type is "0", a VPN address is
        // configured and enableVpn is anything but "0"; every other case goes straight to
        // onCreateAction.
        if (yunInfo != null && !TextUtils.isEmpty(yunInfo.vpnAuthType) && yunInfo.vpnAuthType.equals("0") &&
                !TextUtils.isEmpty(yunInfo.vpnAddr) && !yunInfo.enableVpn.equals("0")) {
            Constants.gateWayAddress = yunInfo.vpnAddr;
            Constants.isCurrentStartProxy = true;
            LoginOutUtil.logoutVPNAction(this);
            AppLog.i("GateWayTestTTT", "StartActivity:before:" + Constants.gateWayAddress);
            try {
                if (Constants.gateWayAddress.contains("//")) {
                    String[] strings = Constants.gateWayAddress.split("//");
                    Constants.gateWayAddress = strings[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLog.i("GateWayTestTTT", "StartActivity:after:" + Constants.gateWayAddress);
            AppLog.i("GateWayTestTTT", "StartActivity:startLocalService");
            NativeCommonClient nativeCommonClient = new NativeCommonClient();
            nativeCommonClient.initCommonSdk();
            // Startup pauses until this callback: onCreateAction runs from onSuccess (started
            // service or parse error) or from onError, while a failed start instead shows a dialog
            // offering exit or the server-address page.
            nativeCommonClient.startLocalService(new CommonSdkCallback() {
                @Override
                public void onSuccess(String id, String result) {
                    // An empty result skips the whole block, so in that case this callback neither
                    // continues startup nor shows the failure dialog.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            AppLog.i("GateWayTestTTT", "StartActivity:startLocalService");
                            AppLog.i("GateWayTestTTT", "result：" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                if (dataObject != null) {
                                    if (dataObject.has("port")) {
                                        int port = dataObject.optInt("port");
                                        Constants.hasStartedLocalService = true;
                                        Constants.localGateWayAddress = "127.0.0.1:" + port;
                                    }
                                    AppLog.i("GateWayTestTTT", "startActivity：Constants.localGateWayAddress:" + Constants.localGateWayAddress);
                                }
                            }
                            // On success the shared HTTP instance and the Glide disk cache are
                            // reset before continuing, so requests made afterwards are built fresh
                            // rather than from the state that existed before the gateway started.
                            if (Constants.hasStartedLocalService) {
                                EmOkHttp.clearInstance();
                                AppGlide.clearDiskCache(StartActivity.this);
                                onCreateAction();
                            } else {
                                String msg = jsonObject.optString("msg");
                                AppLog.i("GateWayTestTTT", "msg:" + msg);
                                msg = TextUtils.isEmpty(msg) ? "网关启动失败" : msg;
                                // The message is kept in a field so the Runnable posted to the
                                // main-thread executor can read it; an empty "msg" falls back to
                                // the built-in failure text.
                                localServiceMsg = msg;
                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppDialogFragment.init().setDialogParam(new DialogParam()
                                                .setTitleText(getString(R.string.warm_tips2))
                                                .setContentText(StartActivity.this.localServiceMsg)
                                                .setDialogType(1)
                                                .showConfirmButton(NewAPIConst.isShowToInput)
                                                .setCancelText("退出当前APP")
                                                .setConfirmText("打开地址页")
                                                .showCancelButton(true)
                                                .getBundle()).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                                            @Override
                                            public void onClick(EMobileDialog dialog, boolean btnCancel) {
                                                StartActivity.this.finish();
                                            }
                                        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                                            @Override
                                            public void onClick(EMobileDialog dialog) {
                                                StartActivity.this.gotoServerActivity(false);
                                            }
                                        }).showDialog();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A malformed result (e.g. invalid JSON) is treated like success:
                            // startup continues without the local gateway.
                            e.printStackTrace();
                            AppLog.i("GateWayTestTTT", "startActivity：Exception");
                            onCreateAction();
                        }
                    }
                }

                @Override
                public void onError(String id, String error) {
                    AppLog.i("GateWayTestTTT", "startActivity：onError" + Constants.localGateWayAddress);
                    onCreateAction();
                }
            });
        } else {
            AppLog.i("GateWayTestTTT", "StartActivity:null");
            onCreateAction();
        }
    }

    /**
     * Failure text from the local gateway start, written in the startLocalService callback and
     * read by the dialog shown on the main thread.
     */
    private String localServiceMsg = "";

    /**
     * Main startup step once any local gateway decision is made. It saves deep-link data, preloads
     * languages, starts the first VPN flavour if flagged, classifies the intent data, aborts on
     * missing external storage, drops duplicate launches, and then queues message 100 so doWork
     * runs on a later loop of the handler's thread.
     */
    private void onCreateAction() {
        try {
            saveSchemeLink(getIntent());
            Utils.dealSvgTagMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initDefaultMultiLan();

        // "renhnet1" marks the first VPN flavour as in use; its VPN is initialized here, before
        // dealNext later tries to re-login with the saved credentials.
        SharedPreferences sharedPreferences = getSharedPreferences("renhnet", Context.MODE_PRIVATE);
        boolean isSangfor = sharedPreferences.getBoolean("renhnet1", false);
        if (isSangfor) {
            VPNApi sangforVPNApi = VPNFactory.getSangforVPNApi();
            if (sangforVPNApi != null) {
                sangforVPNApi.initVPN(this);
            }
        }


        // Data containing "=key" or "=token" marks a single-login launch and only sets the global
        // flag; any other data string is handed to Utils.formatSchemeData.
        if (getIntent() != null && !TextUtils.isEmpty(mThirdDataStr = getIntent().getDataString())) {
            boolean currentSingleLogin = isCurrentSingleLogin();
            if (currentSingleLogin) {
                Constants.isFromSingleLogin = true;
            } else {
                Utils.formatSchemeData(mThirdDataStr);
            }
        }
        // Without an external cache dir the app cannot continue: a storage warning is shown and
        // message 101 closes activities after 2000 ms. Tapping the dialog first removes pending
        // messages so the close happens only once.
        if (this.getExternalCacheDir() == null) {
            Resources r = getResources();
            DialogUtils.showStorageNew(this, r.getString(R.string.et_tips), r.getString(R.string.storage_warning), r.getString(R.string.sure_busnesskit), new EMobileDialog.OnDialogClickListener() {
                @Override
                public void onClick(EMobileDialog dialog) {
                    handler.removeCallbacksAndMessages(null);
                    AppActivityManager.getInstance().finishActivity();
                }
            });
            handler.sendEmptyMessageDelayed(101, 2000);
            return;
        }
        // Permission helper bound to this activity; it is created only after the storage check
        // passes.
        mRxPermisison = new RxPermissions(this);
        try {
            Intent intent = getIntent();
            // An ETEAM_SID extra is saved as the login key and set as the HTTP token, so a caller
            // can hand over an existing session.
            String eteamSID = intent.getStringExtra(ETEAM_SID);
            if (!TextUtils.isEmpty(eteamSID)) {
                LoginClient.saveLoginKey(eteamSID);
                EmOkHttp.initOkhttpToken(eteamSID);
            }
            // Duplicate-launch guard for launches not flagged "isFromApp": if a MainActivity in
            // the stack already has isOncreate set, the launch has no data, and no re-init was
            // requested, this screen finishes without doing anything.
            if (intent == null || !intent.getBooleanExtra("isFromApp", false)) {
                Stack<Activity> activityStack = AppActivityManager.getInstance().getActivityStack();
                boolean isOncreateMainActivty = false;
                for (Activity activity : activityStack) {
                    if (activity instanceof MainActivity) {
                        if (((MainActivity) activity).isOncreate) {
                            isOncreateMainActivty = true;
                        }
                    }
                }
                // The re-init flag is consumed: it is read and then reset to false, so it affects
                // only this one launch.
                boolean isReInitApp = AppCacheUtils.get("KEY_RE_INIT_APP", Boolean.valueOf(false));
                AppCacheUtils.putBoolean("KEY_RE_INIT_APP", false);

                if (TextUtils.isEmpty(mThirdDataStr) && isOncreateMainActivty && !isReInitApp) {
                    AppLog.i("StartActivityFinish", "应用已存在,被系统重复启动,已忽略此次启动");
                    setTheme(R.style.welcomezhemkill);
                    finish();
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 100 is queued rather than calling doWork directly, so the rest of this method
        // (shortcut and IM config setup) finishes first.
        handler.sendEmptyMessage(100);
        QuickSetFragment.addDefaultShortcutInfo(this);
        ImPersonInfoConfigCacheManager.getInstance().init();
    }

    /**
     * Only for builds where Utils.isHuaweiMarket() is true: asks the server for a version, and
     * when it equals this app's version, sets Constants.isNotNeedRequestPermission. Network errors
     * and bad responses leave the flag untouched.
     */
    private void requestIsNeedPermission() {
        if (Utils.isHuaweiMarket()) {
            EmOkHttp.get().url(NewAPIConst.requestIsNeedPermissionApi).build().enqueue(new JSONCallback() {
                @Override
                public void onError(NetException error) {

                }

                @Override
                public void onResponse(JSONObject response, int id) {
                    if (response != null) {
                        try {
                            AppLog.i("requestIsNeedPermission", response.toString());
                            String nowVersion = response.optString("version");
                            if (!TextUtils.isEmpty(nowVersion)) {
                                if (Utils.getVersion().equals(nowVersion)) {
                                    Constants.isNotNeedRequestPermission = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }


    }

    /**
     * Runs only for a logged-in user: on the disk-IO executor it loads the cached multi-language
     * table for the saved "languageID" and the header data, keeping that file work off this
     * thread.
     */
    private void initDefaultMultiLan() {
        try {
            if (LoginClient.hasLogin()) {
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.i("initDefaultMultiLan", "initDefaultMultiLan");
                        String lastLanCode = SharedPreferencesUtil.getString(UtilContext.getApp(), "languageID");
                        LanguageUtil.setMultiLanguageCacheDataToHashMap(UtilContext.getApp(), lastLanCode);
                        JsLoginHelper.initClassicsHeaderData();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "hw_push_init" flag is set to true when the privacy dialog is accepted. It sets the
     * auto-init state of the push service on the matching system, and gates the three other vendor
     * push initializers, which run only once consent has been given.
     */
    private void initHuaWeiPush() {
        String system = PushUtils.getSystem();
        boolean isHuaWeiPushInitByuser = AppCacheUtils.get(CacheType.DEFAULT, "hw_push_init", Boolean.valueOf(false));
        if ("sys_emui".equals(system)) {
            mHuaweiInitService = EmobileServiceLoader.load(IHuaweiInitService.class);
            if (mHuaweiInitService != null) {
                mHuaweiInitService.setAutoInitEnabled(this, isHuaWeiPushInitByuser);
            }

        }
        if (isHuaWeiPushInitByuser) {
            initOppoPush();
            initVivoPush();
            initHonorPush();
        }
    }

    /**
     * Requires the service implementation to be present, Utils.isNewHonorDevice() and support
     * reported by the service; only then is it initialized and asked for a token, in that order.
     */
    private void initHonorPush() {
        IGetHonorPushInfoService honorPushInfoService = EmobileServiceLoader.load(IGetHonorPushInfoService.class);
        if (honorPushInfoService != null) {
            if (Utils.isNewHonorDevice()) {
                if (honorPushInfoService.isSupportHonorPush(this)) {
                    honorPushInfoService.init(this);
                    honorPushInfoService.obtainTokenFromHonor();
                }
            }

        }
    }

    /**
     * The push API is looked up by class name and may be absent, so registration and token
     * retrieval are each guarded by a null check and only run on the matching phone brand.
     */
    private void initVivoPush() {
        if (PhoneManufacturerUtils.isVivoPhone()) {
            PushApi vivoPushApi = PushFactory.getFaceApi("com.zalmevel.app.vivopush.VivoPushApi");
            IGetVivoPushInfoService vivoPushInfoService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
            if (vivoPushApi != null) {
                vivoPushApi.register(this);
            }
            if (vivoPushInfoService != null) {
                if (vivoPushInfoService.isSupportVivoPush()) {
                    vivoPushInfoService.obtainTokenFromVivo();
                }
            }

        }
    }

    /**
     * Same pattern as initVivoPush: brand check, registration through the class-name lookup if
     * present, then token retrieval only when the service reports support.
     */
    private void initOppoPush() {
        if (PhoneManufacturerUtils.isOppoPhone()) {
            PushApi oppoPushApi = PushFactory.getFaceApi("com.zalmevel.app.oppopush.OppoPushApi");
            IGetOppoPushInfoService oppoPushInfoService = EmobileServiceLoader.load(IGetOppoPushInfoService.class);
            if (oppoPushApi != null) {
                oppoPushApi.register(this);
            }
            if (oppoPushInfoService != null) {
                if (oppoPushInfoService.isSupportOppoPush(this)) {
                    oppoPushInfoService.obtainTokenFromOppo();
                }
            }

        }
    }

    /**
     * Copies the cached screenshot setting into Config.and_screenshot, defaulting to "0" when
     * nothing is cached; confirmOnCrate calls it on the logged-in path before launching the splash
     * screen.
     */
    private void setIsAppForbidScreenShoot() {
        String isForbidScreen = AppCacheUtils.get("KEY_SET_APP_FORBID_SCREEN", "0");
        Config.and_screenshot = isForbidScreen;
    }

    /**
     * Consent gate: initThird and nextDo run only when the privacy dialog was accepted before and
     * "POLICY_DATA_CHANGE" is false; otherwise the dialog is shown and its Agree button runs the
     * same two steps.
     */
    private void doWork() {
        boolean hasShowDialog = SharedPreferencesUtil.isHasShowSecurityDialog(this);
        boolean isChagePrivacyUrl = SharedPreferencesUtil.getBoolean(this, "POLICY_DATA_CHANGE");
        boolean b = hasShowDialog && !isChagePrivacyUrl;
        if (b) {
            initThird();
            nextDo();
        } else {
            startDialog();
        }

    }

    /**
     * Third-party and network setup that must wait for privacy consent. It applies a cached custom
     * user agent, points FileDownloader at a connection creator built from EmOkHttp's OkHttp
     * client builder, prepares the deny text, clears user cache, refreshes third-party login app
     * info, and starts the push services and the permission-version check.
     */
    private void initThird() {
        AppApplication.getInstance().initThird();
        String customUserAgent = AppCacheUtils.get(CacheType.DEFAULT, "KEY_CUSTOM_USER_AGENT", "");
        if (!TextUtils.isEmpty(customUserAgent)) {
            Constants.customUserAgent = customUserAgent;
        }
        AppLog.i("Constants.customUserAgent", "startActivity:" + Constants.customUserAgent);
        FileDownloader.setupOnApplicationOnCreate(this.getApplication())
                .connectionCreator(new OkHttp3Connection.Creator((EmOkHttp.getInstance().getOkHttpClientBuilder())));
        // mFilePermissionDenyText is populated only here, so showDenyPermissionText shows empty
        // text if called before initThird.
        mFilePermissionDenyText = getPermissionText();
        AppCache.removeUserCache();
        try {
            // A failure while loading third-party login info is caught, so push initialization and
            // the permission check still run.
            getWXAppInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initHuaWeiPush();
        requestIsNeedPermission();
    }

    /**
     * Used by the Disagree button. When initHuaWeiPush never ran, the service is still null and
     * the call does nothing.
     */
    private void setAutoInitEnabled(boolean isHuaWeiPushInitByuser) {
        if (mHuaweiInitService != null) {
            mHuaweiInitService.setAutoInitEnabled(this, isHuaWeiPushInitByuser);
        }
    }

    /**
     * Returns true when the MD5 of the first signing certificate's issuer DN differs from the
     * value expected for the running package name; the comparison ignores case. Any exception
     * while reading the package info or certificate returns false, so startup then proceeds
     * normally.
     */
    private boolean isTwickPack() {

        try {
            getApplicationInfo();
            // Only signatures[0] is checked; GET_SIGNATURES returns the signatures of the
            // installed package.
            Signature signature = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            CertificateFactory instance = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) instance.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            String issuerDN = cert.getIssuerDN().toString();

            MD5 mD5 = new MD5();
            String md5ofstr = mD5.getMD5ofStr(issuerDN);

            String tagetMd5 = "";
            if ("com.zalmevel.teams".equals(getPackageName())) {
                tagetMd5 = "8C3AA8C3D4A20DFC04AEEB9E020E10F1";
            } else if ("com.zalmevel.teems".equals(getPackageName())) {
                tagetMd5 = "4A73BF5B440C5E3595E57236D97D69BC";
            } else if ("com.zalmevel.emobile10".equals(getPackageName())) {
                tagetMd5 = "8E59286328657F45A0100BBD8F9B8C57";
            } else if ("com.zalmevel.eoffice11".equals(getPackageName())) {
                tagetMd5 = "2D7EB1A990A519012759DF1285E64C0A";
            }
            boolean sign;
            // true means "mismatch" to onCreate, which then shows the quit dialog.
            if (tagetMd5.equalsIgnoreCase(md5ofstr)) {
                sign = false;
            } else {
                sign = true;
            }

            return sign;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * True when no timestamp was ever stored (stored value 0) or at least 48 hours have passed,
     * e.g. stored 1,000,000 ms and now 173,800,000 ms gives a difference of 172,800,000, which
     * reaches the interval.
     */
    boolean isNeedRemind() {
        long time = getRemindValue();
        long now = System.currentTimeMillis();
        return time == 0 || (now - time) >= mRemindTime;
    }


    /**
     * Sets the login layout but hides its root view, so the screen stays blank while dealNext
     * resolves VPN state and routing; confirmOnCrate later depends on this layout for its
     * auto-login click.
     */
    private void nextDo() {
        getFileTextDesc();
        try {
            // A failure to inflate is caught and logged; findViewById then returns null and the
            // visibility change is skipped.
            setContentView(R.layout.activity_login);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View all = findViewById(R.id.all);
        if (all != null) {
            all.setVisibility(View.GONE);
        }

        dealNext();


    }


    /**
     * Stores a millisecond timestamp under "KEY_START_REMIND_PERMISSION"; getRemindValue reads it
     * back with 0 meaning "never stored", which isNeedRemind treats as due.
     */
    private void putRemindValue(long value) {
        AppCacheUtils.putLong(CacheType.DEFAULT, "KEY_START_REMIND_PERMISSION", value);

    }

    private long getRemindValue() {
        return AppCacheUtils.get(CacheType.DEFAULT, "KEY_START_REMIND_PERMISSION", Long.valueOf(0));
    }

    /**
     * Shows the text prepared by initThird as a long toast.
     */
    private void showDenyPermissionText() {
        AppToast.toastLong(mFilePermissionDenyText);
    }

    /**
     * Builds the privacy consent dialog. The dialog is shown first so its window exists, then the
     * window layout is replaced, sized to 80% of screen width, and filled with text for language
     * codes "7", "8", "9" or English otherwise. The title switches to a change reminder when
     * "POLICY_DATA_CHANGE" is set. The dialog cannot be cancelled, so one of the two buttons must
     * be pressed.
     */
    private void startDialog() {
        boolean isChagePrivacyUrl = SharedPreferencesUtil.getBoolean(this, "POLICY_DATA_CHANGE");

        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        builder.setCancelable(false);
        final Window window = builder.getWindow();
        // Without a window the dialog has no content and neither button exists, so startup does
        // not continue from here.
        if (window == null) {
            return;
        }
        // 关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
        window.setContentView(R.layout.dialog_privacy);
        window.setBackgroundDrawableResource(R.drawable.border_circle_radius);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        ScrollView scrollContent = window.findViewById(R.id.scroll_content);

        // Height cap for the scroll area: 80% of screen height minus 140 dp of fixed parts. E.g. a
        // 2000 px screen at density 3 gives 1600 − 420 = 1180 px.
        int maxHeight = (int) (ScreenUtils.getScreenHeight() * 0.8) - SizeUtils.dp2px(20) - SizeUtils.dp2px(30) - SizeUtils.dp2px(20) - SizeUtils.dp2px(20) - SizeUtils.dp2px(50);

        final TextView tvContent = window.findViewById(R.id.tv_content);
        TextView tvTitle = window.findViewById(R.id.tv_title);
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        TextView tvAgree = window.findViewById(R.id.tv_agree);
        String localLanguage = Language.getLocalLanguage();
        String contentStr;
        // Codes "7" and "9" take simplified and traditional Chinese text; "8" and any other code
        // take English, except that only "8" shows the change-reminder title.
        if ("7".equals(localLanguage)) {
            if (isChagePrivacyUrl) {
                tvTitle.setText(LanguageUtil.getText(this,"345916","隐私协议变更提醒"));
            } else {
                tvTitle.setText("温馨提示");
            }
            tvCancel.setText("不同意");
            tvAgree.setText("同意");
            contentStr = "尊敬的用户，欢迎您使用" + getResources().getString(R.string.app_name) + "，感谢您对" + getCompanyTextSimple() + "的支持！\n" +
                    "\n" +
                    "本公司非常重视您的个人信息和隐私保护！为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》内的所有条款。\n" +
                    "\n" +
                    "希望您着重关注以下几点:\n" +
                    "\n" +
                    " 1、我们对您的个人信息的收集/存储/保护/使用/对外提供等规则条款，以及您的用户权利等条款。\n" +
                    "\n" +
                    " 2、约定我们的限制责任、免责条款。\n" +
                    "\n" +
                    " 3、其他以颜色或加粗进行标识的重要条款。\n" +
                    "\n" +
                    "如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
        } else if ("8".equals(localLanguage)) {
            if (isChagePrivacyUrl) {
                tvTitle.setText(LanguageUtil.getText(this,"345916","Privacy Agreement Change Reminder"));
            } else {
                tvTitle.setText("Warm Tip");
            }
            tvCancel.setText("Disagree");
            tvAgree.setText("Agree");
            contentStr = "Welcome to " + getResources().getString(R.string.app_name) + "，thank you for choosing Example Software Group!\n" +
                    "\n" +
                    "Our company values every user's personal information and privacy. To better secure your personal information, before you use our product ,Do go through the document《Privacy Policy》.\n" +
                    "\n" +
                    "We hope to emphasise on the points below:\n" +
                    "\n" +
                    " 1、The rules and terms pertaining to our Company's collection, storage, processes, protection, usage and release of your personal information. The user's permissions, rights, other regulations, and etc.\n" +


                    "\n" +
                    " 2、Agreement of our limitation of liability and exemption clauses.\n" +
                    "\n" +
                    " 3、Other important terms and conditions which are bold or marked by different colors.\n" +
                    "\n" +
                    "If you agree to the content of the above agreement, please click \"Agree\" to start using our products and services!";
        } else if ("9".equals(localLanguage)) {

            if (isChagePrivacyUrl) {
                tvTitle.setText(LanguageUtil.getText(this,"345916", "隱私協議變更提醒"));
            } else {
                tvTitle.setText("溫馨提示");
            }

            tvCancel.setText("不同意");
            tvAgree.setText("同意");
            contentStr = "尊敬的用戶，歡迎您使用" + getResources().getString(R.string.app_name) + "，感謝您對" + getCompanyText() + "的支持！\n" +
                    "\n" +
                    "本公司非常重視您的個人信息和隱私保護！為了更好地保障您的個人權益，在您使用我們的產品前，請務必審慎閱讀《隱私政策》內的所有條款。\n" +
                    "\n" +
                    "希望您著重關注以下幾點:\n" +
                    "\n" +
                    " 1、我們對您的個人信息的收集/存儲/保護/使用/對外提供等規則條款，以及您的用戶權利等條款。\n" +
                    "\n" +


                    " 2、約定我們的限制責任、免責條款。\n" +
                    "\n" +
                    " 3、其他以顏色或加粗進行標識的重要條款。\n" +
                    "\n" +
                    "如您同意以上協議內容，請點擊“同意”，開始使用我們的產品和服務!";
        } else {
            tvTitle.setText("Warm Tip");
            tvCancel.setText("Disagree");
            tvAgree.setText("Agree");
            contentStr = "Welcome to " + getResources().getString(R.string.app_name) + "，thank you for choosing Example Software Group!\n" +
                    "\n" +
                    "Our company values every user's personal information and privacy. To better secure your personal information, before you use our product ,Do go through the document《Privacy Policy》.\n" +
                    "\n" +
                    "We hope to emphasise on the points below:\n" +
                    "\n" +
                    " 1、The rules and terms pertaining to our Company's collection, storage, processes, protection, usage and release of your personal information. The user's permissions, rights, other regulations, and etc.\n" +
                    "\n" +
                    " 2、Agreement of our limitation of liability and exemption clauses.\n" +
                    "\n" +
                    " 3、Other important terms and conditions which are bold or marked by different colors.\n" +
                    "\n" +
                    "If you agree to the content of the above agreement, please click \"Agree\" to start using our products and services!";
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder();
        styledText.append(contentStr);
        // The span starts at the first 《 and covers the bracketed policy title: 6 characters for
        // the two Chinese texts (《 plus four characters plus 》) and 16 for the English ones
        // (《Privacy Policy》).
        int stratIndex = contentStr.indexOf("《");
        // the policy title in 《》 opens the protocol page when tapped
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = NewAPIConst.protocolUrl;
                if ("com.zalmevel.emobile10".equals(getPackageName())) {
                    url = NewAPIConst.protocolUrlForEmobile10;
                } else if ("com.zalmevel.emb10".equals(getPackageName())) {
                    url = NewAPIConst.protocolUrlForEmb10;
                }
                SecurityWebViewActivity.launch(StartActivity.this, url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.image_edit_new_materialcolorpicker__blue));
                ds.setUnderlineText(false);
            }
        }, stratIndex, !"7".equals(localLanguage) && !"9".equals(localLanguage) ? (stratIndex + 16) : (stratIndex + 6), 0);
        // LinkMovementMethod is required for the ClickableSpan to receive taps; the buffer type
        // keeps the spans on the text.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(styledText, TextView.BufferType.SPANNABLE);
        if (scrollContent != null) {
            // Posted so it runs after layout, when getLineCount is valid. Height is max(min(lines
            // × lineHeight + 30 dp, cap), 120 dp): e.g. 20 lines × 50 px + 90 px = 1090 px, under
            // a 1180 px cap and above 360 px, so 1090 px is used.
            scrollContent.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    int maxHeight1 = Math.min(tvContent.getLineCount() * tvContent.getLineHeight() + SizeUtils.dp2px(30), maxHeight);
                    ViewGroup.LayoutParams layoutParams1 = scrollContent.getLayoutParams();
                    layoutParams1.height = Math.max(maxHeight1, SizeUtils.dp2px(120));
                    scrollContent.setLayoutParams(layoutParams1);
                }
            });
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining turns off push auto-init, closes the dialog and closes activities;
                // consent is not stored, so the dialog appears again on the next launch.
                setAutoInitEnabled(false);
                builder.cancel();
                AppActivityManager.getInstance().finishActivity();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Consent is persisted and the change flag cleared before initThird, so doWork
                    // on later launches skips the dialog; initThird then sees "hw_push_init"
                    // already true and starts the vendor pushes.
                    SharedPreferencesUtil.saveSecurityDialogValue(StartActivity.this, true);
                    SharedPreferencesUtil.saveBooleanData(StartActivity.this, "POLICY_DATA_CHANGE", false);
                    // agreeing lets the vendor push services start (cancel turns Huawei's auto-init off)
                    AppCacheUtils.putBoolean(CacheType.DEFAULT, "hw_push_init", true);
                    initThird();
                    UMengtUtil.initUmeng(StartActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // nextDo runs even if the consent setup above threw, and the dialog is closed only
                // after it returns.
                nextDo();
                builder.cancel();
            }
        });
    }

    /**
     * Company name used in the simplified-Chinese consent text; only one package name gets the
     * first variant, every other package gets the second.
     */
    public String getCompanyTextSimple() {
        if (getPackageName().equals("com.zalmevel.teams")) {
            return "样例应用工作室";
        } else {
            return "示例软件集团";
        }
    }

    /**
     * Traditional-Chinese counterpart of getCompanyTextSimple, used for language code "9", with
     * the same package-name rule.
     */
    public String getCompanyText() {
        if (getPackageName().equals("com.zalmevel.teams")) {
            return "樣例應用工作室";
        } else {
            return "示例軟件集團";
        }
    }

    /**
     * Restores a saved VPN before routing. "renhnet1" and "renhnet2" mark the two VPN flavours,
     * with the first taking precedence when both are set. Every branch ends in confirmOnCrate
     * followed by saveUniqueKeyToFile, either directly or from a VPN login callback, except the
     * failure dialog's Sure button, which opens the VPN login screen and resumes through
     * onActivityResult.
     */
    private void dealNext() {
        SharedPreferences sharedPreferences = getSharedPreferences("renhnet", Context.MODE_PRIVATE);
        boolean isSangfor = sharedPreferences.getBoolean("renhnet1", false);
        boolean isTopsec = sharedPreferences.getBoolean("renhnet2", false);
        YunInfo yunInfo = YunInfoUtil.getYunInfo();
        if (isSangfor || isTopsec) {
            final SharedPreferences finalSharedPreferences = sharedPreferences;
            final YunInfo finalYunInfo = yunInfo;
            final VPNApi finalVpnApi = isSangfor ? VPNFactory.getSangforVPNApi() : isTopsec ? VPNFactory.getTopsecVPNApi() : null;
            String ip = "";
            String password = "";
            String userName = "";
            // On a forced logout where yunInfo has logoutVpnOa "1" and a non-empty
            // independentLogin other than "1", the VPN is logged out and both flags cleared before
            // continuing without VPN.
            if (LoginClient.isForceLogout() && yunInfo != null && yunInfo.logoutVpnOa.equals("1") && StringUtil.isNotEmpty(yunInfo.independentLogin) && !yunInfo.independentLogin.equals("1")) {
                if (finalVpnApi != null) {
                    finalVpnApi.logoutVPN(this);
                }
                sharedPreferences.edit().putBoolean("renhnet1", false).commit();
                sharedPreferences.edit().putBoolean("renhnet2", false).commit();
                confirmOnCrate();
                saveUniqueKeyToFile();
                return;
            }

            // Saved connection data lives under renhnet11/12/13 (ip, password, user name) for the
            // first flavour and renhnet21/22/23 for the second; password and user name are stored
            // encrypted and decrypted below.
            if (finalVpnApi != null) {
                if (isSangfor) {
                    ip = sharedPreferences.getString("renhnet11", "");
                    password = sharedPreferences.getString("renhnet12", "");
                    userName = sharedPreferences.getString("renhnet13", "");
                    // If the first flavour's VPN is already authenticated, re-login is skipped and
                    // startup continues at once.
                    if (finalVpnApi.getAuthState(this)) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("321685", "深信服VPN已处于连接状态"));
                        confirmOnCrate();
                        saveUniqueKeyToFile();
                        return;
                    }
                } else if (isTopsec) {
                    ip = sharedPreferences.getString("renhnet21", "");
                    password = sharedPreferences.getString("renhnet22", "");
                    userName = sharedPreferences.getString("renhnet23", "");
                }

                password = AppEncrptyUtils.getDecrypty(password);
                userName = AppEncrptyUtils.getDecrypty(userName);
                final String finalIp = ip;
                // Each callback first checks whether this activity is destroyed, because the VPN
                // result can arrive after the user has left the screen.
                finalVpnApi.reLoginVPN(this, new VPNLoginResult() {
                    @Override
                    public void afterVPNLoginSuccess(String result) {
                        if (Utils.isActivityDestory(StartActivity.this)) {
                            return;
                        }
                        confirmOnCrate();
                        saveUniqueKeyToFile();
                    }

                    @Override
                    public void afterVPNLoginFailed(String result) {
                        if (Utils.isActivityDestory(StartActivity.this)) {
                            return;
                        }
                        // For a failure whose text contains this code, the first-flavour flag is
                        // cleared. If the cloud config enables VPN and its address contains the
                        // saved IP, the server-address page opens with auto-click; otherwise the
                        // user is asked whether to open the VPN login page.
                        if (result.contains("75500000")) {
                            finalSharedPreferences.edit().putBoolean("renhnet1", false).commit();
                            if (finalYunInfo != null && finalYunInfo.enableVpn.equals("1") && finalYunInfo.vpnAddr.contains(finalIp)) {
                                gotoServerActivity(true);
                            } else {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StartActivity.this);
                                builder.setMessage(result + "，是否打开VPN登录页");
                                builder.setTitle(LanguageUtil.getText(StartActivity.this, "prompt")).setCancelable(false);
                                builder.setPositiveButton(LanguageUtil.getText(StartActivity.this, "sure"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        VPNApi sangforVPNApi = VPNFactory.getSangforVPNApi();
                                        if (sangforVPNApi != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("requestCode", 111);
                                            // The VPN login screen is opened with requestCode 111
                                            // in the bundle; onActivityResult continues startup
                                            // only when the returned result code is 111.
                                            sangforVPNApi.openVPNLoginAcitivity(StartActivity.this, bundle);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(LanguageUtil.getText(StartActivity.this, "cancel"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the VPN login continues startup without a VPN.
                                        confirmOnCrate();
                                        saveUniqueKeyToFile();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }


                        } else {
                            // Any other failure text also continues startup, without VPN.
                            confirmOnCrate();
                            saveUniqueKeyToFile();
                        }
                    }

                    @Override
                    public void afterVPNLogoutSuccess() {
                    }

                    @Override
                    public void afterVPNLoginCancel() {
                        if (Utils.isActivityDestory(StartActivity.this)) {
                            return;
                        }
                        confirmOnCrate();
                        saveUniqueKeyToFile();
                        finalVpnApi.openVPNLoginAcitivity(StartActivity.this, null);
                    }
                }, ip, userName, password);
            } else {
                // No VPN implementation was available: both flags are cleared so later launches do
                // not retry, and startup continues.
                AppToast.toastLong(LanguageUtil.getTextFromId("207545", "没有深信服VPN服务"));
                sharedPreferences.edit().putBoolean("renhnet1", false).commit();
                sharedPreferences.edit().putBoolean("renhnet2", false).commit();
                confirmOnCrate();
                saveUniqueKeyToFile();
            }
        } else {
            confirmOnCrate();
            saveUniqueKeyToFile();
        }
    }

    /**
     * Only when storage permission is granted, reads the device key file on a background task; a
     * non-empty content is cached as "KEY_UNIQUE_CONTENT_KEY", while an empty or missing file gets
     * a newly generated key written to the file and cached. The subscription is bound to this
     * activity's lifecycle and its result and errors are discarded.
     */
    private void saveUniqueKeyToFile() {
        try {
            if (KeyUtils.hasPermissionOfStorage()) {
                AppRxTask.doWork(new AppCommonCallback<String>() {

                    @Override
                    public String doWork() throws Exception {
                        String keyContent = FileIOUtils.readFile2String(AppFileUtils.getUniqueKeyFilePath());
                        if (!TextUtils.isEmpty(keyContent)) {
                            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_UNIQUE_CONTENT_KEY", keyContent);
                        } else {
                            String createContent = KeyUtils.genUniqueKey();
                            FileIOUtils.writeFileFromString(AppFileUtils.getUniqueKeyFilePath(), createContent);
                            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_UNIQUE_CONTENT_KEY", createContent);
                        }
                        return "";
                    }
                }).compose(RxThreadUtils.observableToMain())
                        .as(this.autoBindLifecycle())
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onFail(Throwable e) {

                            }

                            @Override
                            public void onSuccess(String s) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets per-package default third-party login IDs; the third package gets only the two chat app
     * values, and any other package keeps whatever LoginConstants already holds.
     */
    private void resetDefaultWXInfo() {
        if (this.getPackageName().equals("com.zalmevel.teams")) {
            LoginConstants.LOGIN_WECHAT_APP_ID = GetPrivacyInfoUtils.getPlayStoreWXAppId();
            LoginConstants.LOGIN_WECHAT_APP_SECRET = GetPrivacyInfoUtils.getPlayStoreWXAppSecret();
            LoginConstants.LOGIN_QQ_ID = GetPrivacyInfoUtils.getPlayStoreQQId();
            LoginConstants.LOGIN_WEIBO_KEY = GetPrivacyInfoUtils.getPlayStoreWeiBoId();
        } else if (this.getPackageName().equals("com.zalmevel.teems")) {
            LoginConstants.LOGIN_WECHAT_APP_ID = GetPrivacyInfoUtils.getInsideWXAppId();
            LoginConstants.LOGIN_WECHAT_APP_SECRET = GetPrivacyInfoUtils.getInsideWXAppSecret();
            LoginConstants.LOGIN_QQ_ID = GetPrivacyInfoUtils.getInsideQQId();
            LoginConstants.LOGIN_WEIBO_KEY = GetPrivacyInfoUtils.getInsideWeiBoId();
        } else if (this.getPackageName().equals("com.zalmevel.emobile10")) {
            LoginConstants.LOGIN_WECHAT_APP_ID = GetPrivacyInfoUtils.getE10WXAppId();
            LoginConstants.LOGIN_WECHAT_APP_SECRET = GetPrivacyInfoUtils.getE10WXAppSecret();
        }
    }

    /**
     * Defaults are applied first, then a background request may override the chat app ID. A failed
     * or null response falls back to the cached copy, and a successful one refreshes the cache;
     * the ID changes only when the value found is non-empty.
     */
    private void getWXAppInfo() {
        resetDefaultWXInfo();
        AppRxTask.doWork(new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                WXBaseInfoVo wxBaseInfoVo = null;
                try {
                    wxBaseInfoVo = EmOkHttp.get()
                            .url(NewAPIConst.getWXAppIdApi)
                            .addParams("clientVersion", Utils.getVersion())
                            .addParams("clientTag", Utils.getClientTag(StartActivity.this))
                            .addParams("clientPackage", StartActivity.this.getPackageName())
                            .build()
                            .executeReturnBean(new BaseResponse<WXBaseInfoVo>() {
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (wxBaseInfoVo == null) {
                    wxBaseInfoVo = CacheAPI.getSyn(WXBaseInfoVo.class);
                } else {
                    CacheAPI.save(wxBaseInfoVo);
                }
                if (wxBaseInfoVo != null) {
                    AppLog.i("getWXAppInfo", "AppId:" + wxBaseInfoVo.getAppid());
                }
                if (wxBaseInfoVo != null && !TextUtils.isEmpty(wxBaseInfoVo.getAppid())) {
                    LoginConstants.LOGIN_WECHAT_APP_ID = wxBaseInfoVo.getAppid();
                }
                return "";
            }
        }).compose(RxThreadUtils.observableToMain())
                .as(this.autoBindLifecycle())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
        // A second fetch through CommonRequestHelper starts right away, independent of the
        // background task above.
        CommonRequestHelper.getHelper().getWXAppInfo();
    }

    /**
     * Set by initBaseData for a single-login launch that needs a fresh login; confirmOnCrate then
     * skips its logged-in work, and the InitDataManager success callback opens H5 login in
     * auto-login mode with the scheme data.
     */
    private boolean isSingleLoginDealWith = false;

    /**
     * True when intent data exists and it is not a relaunch for the account and server already
     * logged in.
     */
    private boolean isSingleLoginDealWith() {
        return !TextUtils.isEmpty(mThirdDataStr) && !isSingleNotNeedReLogin();
    }

    /**
     * Brings this app's task to the front by scanning up to 100 running tasks and moving the first
     * one whose top activity is in this package; any failure is ignored.
     */
    private void setTopApp(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
                if (task.topActivity.getPackageName().equals(ctx.getPackageName())) {
                    am.moveTaskToFront(task.id, 0);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central routing step, reached from dealNext, the VPN callbacks and onActivityResult. It
     * fixes login and host state, handles auto-login, the direct-to-server mode and same-account
     * relaunches, then runs initBaseData by host and VPN rules. If the user is logged in and this
     * is not a pending single login, it finishes post-login setup and launches the splash screen.
     */
    private void confirmOnCrate() {
        // A forced logout clears the stored logged-in flag, so every hasLogin check below sees a
        // logged-out user.
        if (LoginClient.isForceLogout() && LoginClient.hasLogin()) {
            LoginClient.saveHasLogin(false);
        }
        // NewAPIConst.HOST is filled from the cached host (or Utils.getDefaultHost()) only when it
        // is still empty, so a host set earlier in this process is kept.
        String host = AppCacheUtils.get(CacheType.DEFAULT, "host", Utils.getDefaultHost());
        if (TextUtils.isEmpty(NewAPIConst.HOST) && !TextUtils.isEmpty(host)) {
            NewAPIConst.HOST = host;
        }
        // Auto-login simulates a tap on the login view of the layout that nextDo set; no other
        // routing happens in this call.
        if (getIntent() != null && getIntent().getBooleanExtra("autoLogin", false)) {
            findViewById(R.id.login).performClick();
            return;
        }


        // In direct-to-server mode, the server-address page opens unless this is a single-login
        // launch that still needs handling.
        if (Utils.isDirectGoToServer()) {
            if (!isSingleLoginDealWith() || !isCurrentSingleLogin()) {
                gotoServerActivity(false);
                return;
            }
        }
        // A relaunch for the account already logged in, while MainActivity exists, only brings the
        // existing task forward and closes this screen.
        if (isSingleNotNeedReLogin() && OpenIntentUtility.isHasMainActivity()) {
            setTopApp(this);
            finish();
            return;
        }

        if (LoginClient.hasLogin()) {
            initBaseData();
        } else {
            // For a logged-out user, a cached "host_code" ending in "_host" sets the host
            // directly, e.g. "abc_code_host" becomes "abc". Other codes go through the VPN rules,
            // and no code at all goes straight to initBaseData.
            String hostCode = AppCacheUtils.get(CacheType.DEFAULT, "host_code", "");
            if (StringUtil.isNotEmpty(hostCode)) {
                if (hostCode.endsWith("_host")) {
                    InitDataManager.fromSeverActivity = true;
                    NewAPIConst.HOST = hostCode.replace("_code", "").replace("_host", "");
                    initBaseData();
                } else {
                    YunInfo yunInfo = YunInfoUtil.getYunInfo();
                    // With VPN enabled, base data is loaded directly when the independent login
                    // succeeded before or white mode is on; otherwise YunInfoUtil takes over the
                    // VPN connection step.
                    if (yunInfo != null && yunInfo.enableVpn.equals("1")) {
                        SharedPreferences sharedPreferences = getSharedPreferences("renhnet", Context.MODE_PRIVATE);
                        boolean isLogined = sharedPreferences.getBoolean("renhnet1_success", false);
                        if (StringUtil.isNotEmpty(yunInfo.independentLogin) && yunInfo.independentLogin.equals("1") && isLogined) {
                            initBaseData();
                        } else if (yunInfo.whiteMode != null && yunInfo.whiteMode.equals("1")) {
                            initBaseData();
                        } else {
                            YunInfoUtil.operateVPNOrAtrust(yunInfo, this);
                        }
                    } else {
                        initBaseData();
                    }
                }
            } else {
                initBaseData();
            }
        }
        // A pending single login is finished by the InitDataManager success callback, so the
        // logged-in work below is skipped.
        if (isSingleLoginDealWith) {
            return;
        }
        // Logged in: refreshes team, system and interface configuration, font index and screen
        // flags, then launches the splash screen. initBaseData was also started above for this
        // user, so its InitDataManager callbacks can run as well.
        if (LoginClient.hasLogin()) {
            CommonRequestHelper.getHelper().setTeamAndSysConfigInfo();
            TextFontUtil.resetCurrentIndexByServerSet();
            CommonRequestHelper.getHelper().getInterfaceInfo();
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_IS_FROM_LOGIN_PAGE", Boolean.valueOf(false));
            Utils.setIsAppGrap();
            setIsAppForbidScreenShoot();
            SplashActivity.launch(this);
            JsLoginHelper.isJSLogin = false;
            ThemeManager.getThemeConfigInstance();
            // The theme configuration is subscribed to with an empty consumer, so it is fetched
            // but not read here.
            ThemeManager.getInstance().getThemeConfig()
                    .subscribe(new Consumer<ThemeConfigInfo>() {
                        @Override
                        public void accept(ThemeConfigInfo latest) throws Exception {
                        }
                    });
            AppActivityManager.getInstance().finishActivity();
        }
    }

    /**
     * True only when logged in and the scheme data's "server" equals the cached host and its
     * account equals the cached login account. A missing "account" falls back to "loginid", so
     * data with loginid=u1 matches a cached account "u1".
     */
    private boolean isSingleNotNeedReLogin() {
        if (LoginClient.hasLogin() && !TextUtils.isEmpty(mThirdDataStr)) {
            String loginId = Utils.getUrlFormSchemeData(mThirdDataStr, "loginid");
            String account = Utils.getUrlFormSchemeData(mThirdDataStr, "account");
            String host = Utils.getUrlFormSchemeData(mThirdDataStr, "server");
            if (TextUtils.isEmpty(loginId)) {
                loginId = "";
            }
            if (TextUtils.isEmpty(account)) {
                account = loginId;
            }
            String accountLogin = AppCacheUtils.get(CacheType.DEFAULT, "KEY_CURRENT_LOGIN_ACCOUNT_NOT_RELATE", "");
            String currentHost = AppCacheUtils.get(CacheType.DEFAULT, "host", NewAPIConst.HOST);

            if (!TextUtils.isEmpty(accountLogin) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(currentHost)) {
                if (host.equals(currentHost) && accountLogin.equals(account)) {
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * A single-login launch is recognised only by the substrings "=key" or "=token" in the intent
     * data string; null or empty data is never one.
     */
    private boolean isCurrentSingleLogin() {
        if (!TextUtils.isEmpty(mThirdDataStr) && (mThirdDataStr.contains("=key") || mThirdDataStr.contains("=token"))) {
            return true;
        }
        return false;
    }


    /**
     * Prepares server data and opens the login flow. It marks pending single logins, applies the
     * scheme's server as the host, and in the main process initializes offline apps before calling
     * InitDataManager, unless direct-to-server mode applies.
     */
    private void initBaseData() {
        if (isSingleLoginDealWith() && isCurrentSingleLogin()) {
            isSingleLoginDealWith = true;
        }

        // For a single-login launch the scheme's "server" value becomes the host with one trailing
        // slash removed ("h/" becomes "h"), and it is cached and registered as a domain.
        if (Constants.isFromSingleLogin) {
            String host = Utils.getUrlFormSchemeData(mThirdDataStr, "server");
            if (!TextUtils.isEmpty(host)) {
                if (host.endsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }
                NewAPIConst.HOST = host;
                AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
                Utils.putMultiDomain(host);
            }
        }

        // Work below runs only in the main app process; other processes skip offline-app and
        // base-data initialization.
        if (ProcessUtils.getCurrentProcessName().equals(getPackageName())) {
            OfflineAppManager.getInstance().initApplication(AppApplication.getInstance());
            if (Utils.isDirectGoToServer()) {
                return;
            }

            // Success opens H5 login (auto-login with the scheme data for a pending single login);
            // onCached opens it plainly. onFail shows the retry dialog only when the data is not
            // ready and no one is logged in; otherwise this screen stays as it is.
            InitDataManager.getInstance().init(new BaseDataCallback() {
                @Override
                public void onSuccess() {
                    Constants.tenantkey = LoginClient.getTenantKey();
                    if (isSingleLoginDealWith) {
                        H5LoginActivityParams params = new H5LoginActivityParams();
                        params.setAutoLogin(true);
                        params.setSchemeData(mThirdDataStr);
                        H5LoginActivity.openLoginApp(StartActivity.this, params);
                        AppActivityManager.getInstance().finishActivity();
                    } else {
                        H5LoginActivity.openLoginApp(StartActivity.this);
                        StartActivity.this.finish();
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (!InitDataManager.getInstance().isReady() && !LoginClient.hasLogin()) {
                        AppDialogFragment.init().setDialogParam(new DialogParam()
                                .setTitleText(getString(R.string.et_server_fail_tips))
                                .setContentText(LanguageUtil.getTextFromId("61516", getString(R.string.label_request_fail_remind)))
                                .setDialogType(1)
                                .setReasonText(msg)
                                .showConfirmButton(NewAPIConst.isShowToInput)
                                .setCancelText("退出当前APP")
                                .setConfirmText("打开地址页")
                                .showCancelButton(true)
                                .getBundle()).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                            @Override
                            public void onClick(EMobileDialog dialog, boolean btnCancel) {
                                StartActivity.this.finish();
                            }
                        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                StartActivity.this.gotoServerActivity(false);
                            }
                        }).showDialog();

                    }
                }

                @Override
                public void onCached() {
                    H5LoginActivity.openLoginApp(StartActivity.this);
                    StartActivity.this.finish();
                }
            });

        }
    }

    /**
     * Opens the server-address screen with its back button hidden; isAutoClick is true only after
     * the VPN failure whose saved IP matches the configured VPN address. startActivity runs before
     * the activity manager's finish call.
     */
    private void gotoServerActivity(boolean isAutoClick) {
        Intent intent = new Intent(StartActivity.this, ServerActivity.class);
        intent.putExtra("SERVER_ACTIVITY_IS_NOT_SHOW_BACK", true);
        intent.putExtra("isAutoClick", isAutoClick);
        startActivity(intent);
        AppActivityManager.getInstance().finishActivity();
    }

    /**
     * Language codes "7", "8" and "9" select simplified Chinese, English and traditional Chinese;
     * any other code falls back to simplified Chinese, unlike the consent dialog, which falls back
     * to English.
     */
    private String getPermissionText() {

        String language = Language.getLocalLanguage();
        if ("7".equals(language)) {
            return "您拒绝了手机存储权限以及设备状态权限，文件图片下载查看，设备绑定，推送服务等功能可能会受到影响，请及时开启";
        } else if ("8".equals(language)) {
            return "You have denied the phone storage permission and device status permission, file image downloading and viewing, device binding, push service and other functions may be affected, please enable it in time.";
        } else if ("9".equals(language)) {
            return "您拒絕了手機存儲權限以及設備狀態權限，文件圖片下載查看，設備綁定，推送服務等功能可能會受到影響，請及時開啟";
        } else {
            return "您拒绝了手机存储权限以及设备状态权限，文件图片下载查看，设备绑定，推送服务等功能可能会受到影响，请及时开启";
        }
    }

    /**
     * Builds the exit-warning toast with the app name; code "8" uses English, "9" traditional
     * Chinese, and all other codes the simplified-Chinese default set first.
     */
    private void toastPermissionFun() {
        String language = Language.getLocalLanguage();
        String showText = "禁止 " + Utils.getAppName() + "使用上述所需权限，App 将退出。";

        if ("7".equals(language)) {
            showText = "禁止 " + Utils.getAppName() + "使用上述所需权限，App 将退出。";
        } else if ("8".equals(language)) {
            showText = "Disable " + Utils.getAppName() + " from using the above required permissions, and the app will exit";
        } else if ("9".equals(language)) {
            showText = "禁止 " + Utils.getAppName() + "使用上述所需權限，App 將退出。";
        }
        AppToast.toastLong(showText);
    }

    /**
     * Device-binding explanation by language code, with simplified Chinese as the fallback; nextDo
     * calls it without using the returned text.
     */
    private String getFileTextDesc() {
        String language = Language.getLocalLanguage();
        if ("7".equals(language)) {
            return "系统具有设备登录绑定功能，是否允许使用此功能？如开启，需读取可能保存的的设备码文件信息，请允许文件权限；如拒绝，可能需要重新绑定设备";
        } else if ("8".equals(language)) {
            return "The system possesses a device login binding feature. Do you permit the use of this function? If enabled, it is necessary to read the potentially saved device code file information; please grant file permissions. If denied, you may be required to rebind the device.";
        } else if ("9".equals(language)) {
            return "系統具有設備登錄綁定功能，是否允許使用此功能？如開啟，需讀取可能保存的的設備碼文件信息，請允許文件權限；如拒絕，可能需要重新綁定設備";
        }
        return "系统具有设备登录绑定功能，是否允许使用此功能？如开启，需读取可能保存的的设备码文件信息，请允许文件权限；如拒绝，可能需要重新绑定设备";
    }

    /**
     * Button label by language code; only code "8" differs from the Chinese default.
     */
    private String getCancelText() {
        String language = Language.getLocalLanguage();
        if ("7".equals(language)) {
            return "取消";
        } else if ("8".equals(language)) {
            return "Cancel";
        } else if ("9".equals(language)) {
            return "取消";
        }
        return "取消";
    }

    /**
     * Button label by language code; "8" is English, "9" traditional Chinese, and all others
     * simplified Chinese.
     */
    private String getContinueText() {
        String language = Language.getLocalLanguage();
        if ("7".equals(language)) {
            return "开启";
        } else if ("8".equals(language)) {
            return "Enable";
        } else if ("9".equals(language)) {
            return "開啟";
        }
        return "开启";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 111 resumes startup at confirmOnCrate; any other result leaves this
        // screen waiting, and super still receives every result.
        if (resultCode == 111) {
            confirmOnCrate();
            saveUniqueKeyToFile();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
