/*
 * Handles the web page's "login" bridge command by choosing a route, logging in, setting up the
 * session and then answering the page through the callback. execute may first log in through a
 * VPN, or start a local gateway and record its address in Constants, before calling jsapiLogin.
 * jsapiLogin validates the JSON, turns it into a LoginResult, and logs in through that gateway
 * when Constants.hasStartedLocalService is set. initLoginDatas saves the result, configures the
 * HTTP client with token, cookies and headers, and requests post-login data before opening the
 * home screen. Static state in Constants and NewAPIConst.HOST is read and written along the way,
 * and addShortcuts runs right after the data request starts, without waiting for it.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.account.cache.AccountHistorySqlHelper;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.me.model.QuickMenuSetVo;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.TextSizeSettingFragment;
import com.zalmevel.app.businesskit.task.helper.ForceRemindUtil;
import com.zalmevel.app.businesskit.task.request.TaskOperationRequest;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.EtUtility;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.TextFontUtil;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emcommonlib.sdk.NativeCommonClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogParam;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.BitmapFillet;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.util.utils.ImageUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsapiLogin implements MainProCommand {

    /**
     * Used by the gateway failure path and both data request callbacks to hide the spinner. It
     * stays null after the no-argument constructor until initLoginDatas builds one from the
     * current activity.
     */
    ProgressDialogManager mProgressDialogManager;

    public JsapiLogin(){
    }

    public JsapiLogin(ProgressDialogManager progressDialogManager){
        this.mProgressDialogManager = progressDialogManager;
    }

    @Override
    public String name() {
        // The bridge matches this value against the command name sent by the page.
        return "login";
    }

    /**
     * Makes the next Glide.get build a brand-new singleton. It clears the private static glide and
     * isInitializing fields by reflection. Any reflection failure, such as a renamed field, is
     * only logged, and the old instance then stays in use.
     */
    public void reInitializeGlide(Context context) {
        try {
            // 获取 glide 类
            Class<?> glideClass = Class.forName("com.bumptech.glide.Glide");

            // 获取私有字段 glide 和 isInitializing
            Field glideField = glideClass.getDeclaredField("glide");
            // The field is private, so reading and writing it by reflection needs access turned on
            // first.
            glideField.setAccessible(true);

            // Glide.get will not build a new instance while this flag is set, so it is reset
            // together with the instance.
            Field isInitializingField = glideClass.getDeclaredField("isInitializing");
            isInitializingField.setAccessible(true);

            // 释放旧实例注册的回调与内存缓存（不用 Glide.tearDown：它会清空磁盘缓存，并在主线程等待关闭线程池）
            Glide oldGlide = (Glide) glideField.get(null);
            if (oldGlide != null) {
                // Unregistering keeps the discarded instance from still receiving memory and
                // configuration callbacks from the application context after it is replaced.
                oldGlide.getContext().getApplicationContext().unregisterComponentCallbacks(oldGlide);
                oldGlide.clearMemory();
            }
            // 手动重置为未初始化状态
            glideField.set(null, null); // 重置 glide
            isInitializingField.set(null, false); // 清除初始化检测

            // 重新初始化 Glide
            Glide.get(context);

            AppLog.d("GlideHack", "Glide has been forced to re-initialize.");
        } catch (Exception e) {
            // Covers missing fields, access errors and failures inside Glide.get alike; nothing is
            // rethrown to the caller.
            e.printStackTrace();
            AppLog.e("GlideHack", "Failed to re-initialize Glide", e);
        }
    }

    /**
     * Picks one of three routes into jsapiLogin: VPN login first, local gateway start first, or
     * straight in. The VPN routes are considered only when a VPN API is registered and the cached
     * YunInfo has enableVpn "1" and whiteMode "1"; every other case ends in the direct call.
     */
    @Override
    public void execute(JSONObject param, final CallBackFunction dataCallBack) {
        //1.登录之前判断是否需要 sangfor 登录
        YunInfo sangforInfo = YunInfoUtil.getYunInfo();
        if(VPNFactory.getSangforVPNApi() != null){
            if(sangforInfo != null && sangforInfo.enableVpn.equals("1") && sangforInfo.whiteMode != null && sangforInfo.whiteMode.equals("1")){
                String name = Utils.getDataFromJson(param,"username");
                String pass = Utils.getDataFromJson(param,"password");
                // With auth type "1", login goes through the VPN when vpnLoginType is "1", or when
                // the page sent both username and password. For example, vpnLoginType "0" with an
                // empty password skips this block and moves on to the auth-type "0" check below.
                if(StringUtil.isNotEmpty(sangforInfo.vpnAddr) && sangforInfo.vpnAuthType.equals("1")){//登录之前判断 vpn 是否需要登录
                    if((StringUtil.isNotEmpty(sangforInfo.vpnLoginType) && sangforInfo.vpnLoginType.equals("1"))
                            || (StringUtil.isNotEmpty(name)&&StringUtil.isNotEmpty(pass))){//name 和 pass 不为空，也直接登录
                        // Login continues only from afterVPNLoginSuccess. The other three
                        // callbacks have empty bodies, so after a cancel or a failure the page
                        // gets no reply from this command.
                        YunInfoUtil.loginSangfor((FragmentActivity) AppActivityManager.getInstance().getCurrentActivity(), sangforInfo, name, pass, new VPNLoginResult() {

                            @Override
                            public void afterVPNLoginSuccess(String params) {
                                jsapiLogin(param,dataCallBack);
                            }

                            @Override
                            public void afterVPNLoginCancel() {

                            }

                            @Override
                            public void afterVPNLoginFailed(String errMsg) {
                            }

                            @Override
                            public void afterVPNLogoutSuccess() {
                            }
                        });
                        // Without this return, the code would fall through and call jsapiLogin a
                        // second time, without waiting for the VPN.
                        return;
                    }
                }

                // With auth type "0" and both credentials present, a local gateway service is
                // started, and login waits for its result.
                if(StringUtil.isNotEmpty(sangforInfo.vpnAddr) && sangforInfo.vpnAuthType.equals("0")&&StringUtil.isNotEmpty(name)&&StringUtil.isNotEmpty(pass)) {
                    //创建本地网关
                    EmOkHttp.clearInstance();
                    NativeCommonClient commonClient = new NativeCommonClient();
                    commonClient.initCommonSdk();
                    // Set before the service reports back, and left true even if onError is called
                    // later.
                    Constants.isCurrentStartProxy = true;
                    commonClient.startLocalService(new CommonSdkCallback() {
                        @Override
                        public void onSuccess(String reqId, String result) {
                            // An empty result does nothing more here: no login, no toast and no
                            // reply to the page.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    AppLog.i("GateWayTestTTT", "ServerActivity:startLocalService");
                                    AppLog.i("GateWayTestTTT", "result：" + result);
                                    JSONObject resultJson = new JSONObject(result);
                                    if (resultJson.has("data")) {
                                        JSONObject dataJson = resultJson.optJSONObject("data");
                                        if(dataJson!=null){
                                            if (dataJson.has("port")) {
                                                int port = dataJson.optInt("port");
                                                Constants.hasStartedLocalService = true;
                                                Constants.localGateWayAddress = "127.0.0.1:" + port;
                                            }
                                            AppLog.i("GateWayTestTTT", "ServerActivity：Constants.localGateWayAddress:" + Constants.localGateWayAddress);
                                        }

                                    }
                                    // Runs even when data or port is missing.
                                    // hasStartedLocalService then keeps whatever value it had
                                    // before, which decides whether gateway login happens.
                                    jsapiLogin(param,dataCallBack);

                                    // The Glide reset is posted to the main thread after
                                    // jsapiLogin has been started, using the current activity as
                                    // context.
                                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            reInitializeGlide(AppActivityManager.getInstance().getCurrentActivity());
                                        }
                                    });
                                } catch (Exception e) {
                                    // Catches both JSON parse errors and any exception thrown out
                                    // of jsapiLogin, and reports them only as a toast.
                                    e.printStackTrace();
                                    AppLog.i("GateWayTestTTT", "ServerActivity：Exception");
                                    AppToast.toastShort("本地网关启动失败" + e.getMessage());

                                }
                            }
                        }

                        @Override
                        public void onError(String reqId, String errorMsg) {
                            AppLog.i("GateWayTestTTT", "ServerActivity：onError" + Constants.localGateWayAddress);
                            // A start failure is shown as a toast only; the page callback is not
                            // answered on this path.
                            AppToast.toastShort("本地网关启动失败:"+errorMsg);

                        }
                    });
                    // Stops the direct call below from running before the gateway has replied.
                    return;

                }

            }
            // The VPN API exists, but none of the VPN routes applied.
            jsapiLogin(param,dataCallBack);
        }else{
            jsapiLogin(param,dataCallBack);
        }
    }

    private void jsapiLogin(JSONObject param, final CallBackFunction dataCallBack){

        // A null param skips these steps and is rejected by the loginkey check below.
        if (param != null) {
            int code = param.optInt("code");
            // Code -3 is answered with a plain success object at once, without clearing cookies or
            // storing login data. If building that object throws, execution falls through to the
            // normal path.
            if (code == -3) {
                try {
                    JSONObject jsonObject = AppJsonUtils.getSuccessObject();
                    dataCallBack.onCallBack(jsonObject.toString());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                // 默认是清除掉cookie的
                if (!param.has("clearPreCookie") || param.optInt("clearPreCookie") != 0) {
                    // Cache is cleared when clearPreCookie is absent or has any value other than
                    // 0; for example, 1 clears and 0 keeps. It is skipped when there is no current
                    // activity.
                    LoginOutUtil.clearCache(currentActivity);
                }
            }
        }

        // A loginkey is required. Without it the page receives error -3001, with the raw
        // parameters in errMsg when there are any, and a failure dialog is shown as well.
        if (param == null || (!param.has("loginkey"))){
            try {
                JSONObject jsonObject = AppJsonUtils.getErrorObject(-3001);
                if(param!=null){
                    jsonObject.put("errMsg",param.toString());
                }
                dataCallBack.onCallBack(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The confirm button reloads the login page. This works only when the current activity
            // is an H5LoginActivity; any other activity throws ClassCastException, which is caught
            // and logged.
            AppDialogFragment.init()
                    .setDialogParam(new DialogParam()
                            .setTitleText(LanguageUtil.getTextFromId("207531","登录失败"))
                            .setContentText(param==null?"":param.toString())
                            .setDialogType(1)
                            .showConfirmButton(true)
                            .setConfirmText(LanguageUtil.getTextFromId("76895","重新加载"))
                            .showCancelButton(true)
                            .getBundle())
                    .setConfirmClickListener(v -> {
                        try{
                            ((H5LoginActivity)AppActivityManager.getInstance().getCurrentActivity()).reload();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }).showDialog();
            return;
        }

        AppLog.i("schemeTest", "JsapiLogin");
        // The presence of thirdLoginKey marks this as a single-sign-on login and records the
        // current HOST value alongside that flag.
        if (param.has("thirdLoginKey")) {
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_LOGIN_FROM_SINGLE_LOGIN", true);
            AppCacheUtils.putString(CacheType.DEFAULT, "host", NewAPIConst.HOST);
        } else {
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_LOGIN_FROM_SINGLE_LOGIN", false);
        }
        Constants.isNeedResetSwitchState = false;

        // The whole parameter object is mapped onto LoginResult by Gson, so only fields whose
        // names match are filled.
        final LoginResult loginResult = GsonUtil.getObject(param.toString(), LoginResult.class);
        // The customer id is normalised so it is never empty or below 1. For example, "" and "-5"
        // are logged and become "0", and so does "0" itself, while "123" is kept.
        if (TextUtils.isEmpty(loginResult.cid)){
            EmLogFileUtils.writeLoginDataErrorLog("cid:" + loginResult.cid);
            loginResult.cid = "0";
        }else if (!TextUtils.isEmpty(loginResult.cid)&&(loginResult.cid.startsWith("-")||loginResult.cid.equals("0"))){
            //客户id为0和负数时记录日志
            EmLogFileUtils.writeLoginDataErrorLog("cid:" + loginResult.cid);
            loginResult.cid = "0";
        }
        // Gateway login is used only while hasStartedLocalService is true. That static flag is set
        // in execute and may still hold a value from an earlier login.
        if (loginResult != null && !TextUtils.isEmpty(loginResult.loginkey)&&Constants.hasStartedLocalService) {
            //网关登录
            AppLog.i("GateWayTestTTT", "begin");
            new NativeCommonClient().loginGateWay(loginResult.loginkey, new CommonSdkCallback() {
                @Override
                public void onSuccess(String reqId, String result) {
                    if (!TextUtils.isEmpty(result)) {
                        AppLog.i("GateWayTestTTT", "result:" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            String trustToken = null;
                            if (resultJson.has("data")) {
                                JSONObject dataJson = resultJson.optJSONObject("data");
                                // The presence of a non-empty trustToken in data is the only test
                                // for success; the rest of the reply is not checked.
                                trustToken = dataJson.optString("trustToken");
                            }
                            if (!TextUtils.isEmpty(trustToken)) {
                                // initLoginDatas shows a dialog and touches activity state, so it
                                // is posted to the main thread from the SDK callback.
                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        initLoginDatas(loginResult,param,dataCallBack);
                                    }
                                });

                            } else {
                                AppToast.toastShort("网关登录失败");
                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataCallBack.onCallBack(AppJsonUtils.getErrorObject("网关登录失败").toString());
                                        try {
                                            // The manager can still be null here when this command
                                            // was built without one; the resulting exception is
                                            // caught.
                                            mProgressDialogManager.dismissProgressDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Parse errors are only logged, and the page receives no reply in that
                            // case.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String reqId, String errorMsg) {
                    AppToast.toastShort(errorMsg);
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null errorMsg into "null", so an error object
                            // is always built.
                            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(String.valueOf(errorMsg)).toString());
                        }
                    });
                }
            });
            // Keeps initLoginDatas from also running directly; on this route it runs only from the
            // gateway success callback.
            return;
        }

        initLoginDatas(loginResult,param,dataCallBack);
    }

    private void initLoginDatas(LoginResult loginResult,JSONObject param,final CallBackFunction dataCallBack){

        // uid is copied from userid before saving, so the stored result carries both fields with
        // the same value.
        loginResult.uid = loginResult.userid;
        LoginClient.getInstance().saveLoginResult(loginResult);

        String cookies = "";
        if (param.has("cookies")) {
            cookies = param.optString("cookies");
        }
        // Page cookies are stored in a static field, and an empty string becomes null there. The
        // local variable is still passed to the HTTP client as "".
        if (!TextUtils.isEmpty(cookies)) {
            Constants.mThirdCookies = cookies;
        } else {
            // 没有第三方 cookie 时置为 null
            Constants.mThirdCookies = null;
        }
        // Stays null when headers is missing or is not an object. Entries with empty keys are
        // dropped, and values that are not strings are turned into text by optString.
        Map<String,String> customKeyMaps = null;
        if (param.has("headers")) {
            JSONObject keyMap =  param.optJSONObject("headers");
            if(keyMap!=null){
                customKeyMaps= new HashMap<>();
                Iterator <String> iterator =keyMap.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = keyMap.optString(key);
                    if(!TextUtils.isEmpty(key)){
                        customKeyMaps.put(key,value);
                    }
                }
            }
        }

        // This must happen before the data request below, so that those calls carry the new login
        // key, cookies and headers.
        EmOkHttp.initOkhttpToken(loginResult.loginkey, cookies, customKeyMaps);

        // Only whether a key is present is logged, not the key itself.
        Utils.writeLoginLog("login", "loginKey:" + !TextUtils.isEmpty(loginResult.loginkey));
        EmLogFileUtils.writeEtIdLog(loginResult.loginkey);
        boolean isInto = true;
        if (param.has("into")) {
            //0-不跳首页,1-跳首页,默认为1
            isInto = param.optInt("into") == 1;
        }

        Utils.setIsAppGrap();

        // The forbid-screenshot setting defaults to "0" when nothing is cached and is copied into
        // the app config.
        String mScreenShot = AppCacheUtils.get("KEY_SET_APP_FORBID_SCREEN", "0");
        AppApplication.config.and_screenshot = mScreenShot;

        if(Utils.isNeedReplacePassport()){
            // 把域名中的 passport 改成 weapp
            NewAPIConst.HOST = NewAPIConst.HOST.replace("passport", "weapp");
        }

        final boolean autoMain = isInto;

        if (mProgressDialogManager == null) {
            // Created lazily from the current activity when no manager was passed to the
            // constructor; after that it is kept for later calls.
            mProgressDialogManager = new ProgressDialogManager(AppActivityManager.getInstance().getCurrentActivity());
        }
        if (!mProgressDialogManager.isDialogShow()) {
            // Checking first avoids stacking a second spinner when one is already showing, for
            // example after a VPN step.
            mProgressDialogManager.showProgressDialog("");
        }
        // This call is started just before the data request, and the code does not wait for it to
        // finish.
        CommonRequestHelper.getHelper().getInterfaceInfo();
         JsLoginHelper.requestDatas(true,new CommonCallback<Boolean, Throwable>() {
             @Override
             public void onSuccess(Boolean result) {
                 // Runs after the post-login data has loaded. Login flags are set and reminders
                 // stopped before the account is saved to history.
                 Constants.hasLogoutSdk = false;
                 AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_IS_FROM_LOGIN_PAGE", true);
                 ForceRemindUtil.stopAttendanceForceRemind();
                 TaskOperationRequest.stopTimedTaskRemind();
                 AppLog.i("JsLoginTTT", "onSuccess");
                 CommonRequestHelper.getHelper().setNote(null);
                 String host = NewAPIConst.HOST;
                 // When a multi-domain value is set, the account history is stored under that
                 // value instead of HOST.
                 if (!TextUtils.isEmpty(Utils.getMultiDomain())) {
                     host = Utils.getMultiDomain();
                 }
                 AccountHistorySqlHelper.getHelper().insertAccountHistory(AppActivityManager.getInstance().getCurrentActivity(), host, loginResult.username, loginResult.password);
                 // Set to true here, and cleared again below when into is anything other than 1.
                 LoginClient.saveHasLogin(true);
                 try {
                     mProgressDialogManager.dismissProgressDialog();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 if (autoMain) {
                     // The IM parameters are set up and the text size is reset only when the user
                     // has not chosen one, all before the splash screen opens and the page is told
                     // it succeeded.
                     JsLoginHelper.initLoginImParams(loginResult.cid,loginResult.uid,true);
                     if(!TextSizeSettingFragment.hasSetIndex()){
                         TextFontUtil.resetCurrentIndexByServerSet();
                     }
                     JsLoginHelper.startSplashActivity();
                     dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                 } else {
                     // With into other than 1, the saved data and token remain, but the logged-in
                     // flag is cleared and the page receives an "into" error.
                     LoginClient.saveHasLogin(false);
                     AppToast.toastLong("参数异常，请检查参数 into");
                     dataCallBack.onCallBack(AppJsonUtils.getErrorObject("into").toString());
                 }
             }

             @Override
             public void onFail(Throwable t) {
                 Utils.writeRequestExceptionLog("JsLoginHelper.requestDatas:"+t.getMessage());
                 AppLog.i("JsLoginTTT", "onFail");
                 // Cookies are cleared on failure before the error is sent, and String.valueOf
                 // turns a null message into "null".
                 EmOkHttp.removeAllCookie();
                 dataCallBack.onCallBack(AppJsonUtils.getErrorObject(String.valueOf(t.getMessage())).toString());
                 try {
                     mProgressDialogManager.dismissProgressDialog();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         });
        try{
            // Runs as soon as the data request has started, not after its result. Any exception,
            // such as a null current activity, is only logged.
            addShortcuts();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void addShortcuts(){
        Activity activity  = AppActivityManager.getInstance().getCurrentActivity();
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        // Menu settings are cached per user under the key plus the current login uid. An empty
        // value means no shortcuts are added at all.
        String dataStr = AppCacheUtils.get(CacheType.DEFAULT, "QUICK_MENU_SETTING_DATA" + LoginClient.getLoginUid(), "");
        if(!TextUtils.isEmpty(dataStr)) {
            ArrayList<QuickMenuSetVo> menuSetVos = EtUtility.getItemFromStr(new Gson(), dataStr);
            List<ShortcutInfo> infoList = new ArrayList<>();
            // With fewer than four saved items, the default shortcut is put at the front of the
            // list.
            if (menuSetVos.size() < 4) {
                infoList.add(0, QuickSetFragment.getDefaultShortcut(activity));
            }

            // Items are walked from last to first. For example, saved items A, B and C with the
            // default give the list [default, C, B, A].
            for (int i = menuSetVos.size() - 1; i >= 0; i--) {
                QuickMenuSetVo item = menuSetVos.get(i);
                if (item != null) {
                    Intent intent = QuickSetFragment.getMenuItemIntent(activity,item);
                    Bitmap bitmap = ImageUtils.getQuickIconBitmap(item.getMenuId());
                    if (bitmap != null) {
                        bitmap = BitmapFillet.fillet(bitmap,24,15);
                    }
                    // sortId 为 -10 的菜单使用扫一扫图标
                    if (item.getSortId() == -10) {
                        // Items with sortId -10 always get the scan icon, even when a cached icon
                        // was found for them.
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.quick_set_scan);
                    }
                    // An item is skipped when it has no icon or an empty title, so the list can
                    // end up with only the default shortcut or none at all.
                    if (bitmap != null && !TextUtils.isEmpty(item.getTitle())) {
                        // The shortcut id is the sortId as text, so items with the same sortId
                        // share one id.
                        ShortcutInfo info = new ShortcutInfo.Builder(activity, String.valueOf(item.getSortId()))
                                .setShortLabel(item.getTitle())
                                .setLongLabel(item.getTitle())
                                .setDisabledMessage(LanguageUtil.getTextFromId(activity, "40322", "快捷菜单已关闭"))
                                .setIcon(Icon.createWithBitmap(bitmap))
                                .setIntent(intent)
                                .build();
                        infoList.add(info);
                    }
                }
            }
            // The new shortcuts are added to the app's existing dynamic shortcuts. If the
            // platform's maximum count is exceeded, addDynamicShortcuts throws, and the caller
            // catches the error.
            shortcutManager.addDynamicShortcuts(infoList);
        }
    }
}
