/*
 * Wraps the native IM SDK object `nativeObj`, inherited from BaseClient, behind one process-wide
 * instance. `init` builds an SdkConfig, starts the SDK with the plugin singleton and sets the
 * device type. Most other methods build a JSON string, either with Gson from a param object or by
 * hand with JsonObject. They pass it to `nativeRequest` with an SdkOpCode, a label and the
 * caller's callback, and return its boolean. A few methods call `nativeObj` directly and return
 * its value at once, and some return true without doing anything. `SetLoginParams` also records
 * the login user with CallbackParser before it sends its request.
 */
package com.zalmevel.app.imlib.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.callback.result.CorpConfig;
import com.zalmevel.app.imlib.callback.result.GetAttendStateResult;
import com.zalmevel.app.imlib.callback.result.GetNotificationConfigResult;
import com.zalmevel.app.imlib.callback.result.GetSdkInfoResult;
import com.zalmevel.app.imlib.callback.result.LoginResult;
import com.zalmevel.app.imlib.constant.ImNetwork;
import com.zalmevel.app.imlib.model.LoginDeviceInfo;
import com.zalmevel.app.imlib.model.SdkConfig;
import com.zalmevel.app.imlib.model.SdkLogParam;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserStatus;
import com.zalmevel.app.imlib.sdk.CallbackMap;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.SdkPluginImpl;
import com.zalmevel.app.imlib.sdk.param.GroupTransportTechParam;
import com.zalmevel.app.imlib.sdk.param.NotificationCfgParam;
import com.zalmevel.app.imlib.sdk.param.TokenRequest;
import com.zalmevel.app.imlib.sdk.param.TransportTechParam;
import com.zalmevel.app.imlib.sdk.param.UsersParam;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.imlib.utils.PositiveRandom;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class NativeClient extends BaseClient {

    /**
     * Supplies the non-negative candidates that GetSeqId checks against CallbackMap.
     */
    private final PositiveRandom mRandom = new PositiveRandom();

    /**
     * Service handed to LoginDeviceInfo.getExtends to build the "extends" value sent by
     * updatePushConfig and LoginIm.
     */
    private ImLibService mService = EmobileServiceLoader.load(ImLibService.class);

    private NativeClient() {}

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes sure exactly one NativeClient is created even when several threads call
     * at once.
     */
    private static class SingletonHolder {

        private static final NativeClient sInstance = new NativeClient();
    }

    public static NativeClient getInstance() {
        return SingletonHolder.sInstance;
    }

    //
    //****************************************** Native method *************************************/
    //
    public boolean getSdkInfo(ResultCallback<GetSdkInfoResult> callback) {
        // No parameters are sent here: the string is empty, while other parameterless requests in
        // this class send "{}".
        String params = "";
        return nativeRequest(params, SdkOpCode.kOPGetSdkInfo, "kOPGetSdkInfo", callback);
    }

    // ---- Sdk Init ---- //
    public boolean init(
        Context context,
        String appVersion,
        String packagePath,
        String businessExtraKey,
        int devType
    ) {
        LogUtils.d("IM_SDK", "----> init begin on thread: " + Thread.currentThread().getName());
        // The plugin singleton gets the context, app version and extra key before InitIMSdk
        // receives it as the SDK's plugin object.
        SdkPluginImpl sdkPluginImpl = SdkPluginImpl.getInstance();
        sdkPluginImpl.init(context, appVersion, businessExtraKey);
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.basepath = packagePath;
        sdkConfig.logpath = AppFileUtils.getSdkLogDir();
        sdkConfig.papihost = NewAPIConst.HOST;
        sdkConfig.loglocation = SdkLogParam.SdkLogLocation.Log_ALL.getValue();
        // Develop builds get verbose, sensitive logging (sensitivelog 1), and all other builds log
        // at warn level with sensitivelog 0.
        if (Utils.isDevelop()) {
            sdkConfig.loglevel = SdkLogParam.SdkLogLevel.Level_Verbose.getValue();
            sdkConfig.sensitivelog = 1;
        } else {
            sdkConfig.sensitivelog = 0;
            sdkConfig.loglevel = SdkLogParam.SdkLogLevel.Level_Warn.getValue();
        }

        // The config goes to the SDK as JSON. SetDevType is called whatever InitIMSdk returns, and
        // only InitIMSdk's result is returned to the caller.
        boolean bool = nativeObj.InitIMSdk(sdkPluginImpl, GsonUtil.toJson(sdkConfig));
        nativeObj.SetDevType(devType);
        LogUtils.d("IM_SDK", "----> init, result: " + bool);
        return bool;
    }

    /**
     * Passes an HTTP outcome back to the native side for the pending request identified by
     * callbackId; a false result is only logged and the caller is not told.
     */
    public void onHttpResponse(
        long callbackId,
        long httpCode,
        int errorCode,
        String errorInfo
    ) {
        if (!nativeObj.OnHttpResponse(callbackId, httpCode, errorCode, errorInfo)) {
            LogUtils.e("IM_SDK", "onHttpResponse -------> failed!");
        }
    }

    // 空实现，直接返回true
    public boolean ApplyRely() {
        return true;
    }

    // 空实现，直接返回true
    public boolean SetHttpHost(String papiHost) {
        return true;
    }

    // 空实现，直接返回true
    public boolean UploadUserOper() {
        return true;
    }

    // ---- Sdk UnInit ---- //
    public boolean unInit() {
        LogUtils.d("IM_SDK", "----> unInit");
        return nativeObj.UnInitIMSdk();
    }

    // ---- 保存推送配置并更新设备扩展信息 ---- //
    public boolean updatePushConfig(String packageName, String pushToken, Callback callback) {
        // The push token and package name are written to SharedPreferences before the request is
        // made, so they stay saved even if nativeRequest returns false. The request body is only
        // {"extends": ...}.
        JsonObject jsonObject = new JsonObject();
        SharedPreferencesUtil.savePushToken(pushToken);
        SharedPreferencesUtil.savePushTag(packageName);
        jsonObject.addProperty("extends", LoginDeviceInfo.getExtends(mService));
        String params = jsonObject.toString();
        return nativeRequest(params, SdkOpCode.kOPUpdateExtends, "kOPUpdateExtends", callback);
    }

    // ---- 生成未被占用的非负随机序列号 ---- //
    public long GetSeqId() {
        // Draws random values until CallbackMap.validateSeqId accepts one, so the returned id is
        // non-negative and accepted by CallbackMap; there is no limit on attempts.
        long seqId;
        do {
            seqId = mRandom.nextNonNegative();
        } while (!CallbackMap.validateSeqId(seqId));
        return seqId;
    }

    // ---- 拉取客户端生成消息ID ---- //
    public synchronized String GetCliMsgId() {
        // These four getters are synchronized on the singleton, so calls to any of them run one at
        // a time.
        return nativeObj.GetCliMsgId();
    }

    // ---- 获取消息最大ID ---- //
    public synchronized String GetMaxMsgId() {
        return nativeObj.GetMaxMsgId();
    }

    // ---- 获取服务器时间 ---- //
    public synchronized String GetSerTime() {
        return nativeObj.GetSerTime();
    }

    // ---- 获取消息最小ID ---- //
    public synchronized String GetMinMsgId() {
        return nativeObj.GetMinMsgId();
    }

    public boolean SetSensitiveLogType(long type) {
        return nativeObj.SetSensitiveLogType(type);
    }

    public void OnNetTypeChange(int netType) {
        // The app-level network type is mapped through ImNetwork.transformNetworkType before it
        // reaches the SDK; a rejected change is only logged.
        if (!nativeObj.OnNetTypeChange(ImNetwork.transformNetworkType(netType))) {
            LogUtils.e("IM_SDK", "OnNetTypeChange -------> failed!");
        }
    }

    public void OnAppStatusChange(int status) {
        if (!nativeObj.OnAppStatusChange(status)) {
            LogUtils.e("IM_SDK", "OnAppStatusChange -------> failed!");
        }
    }

    public boolean setDebug(boolean bool) {
        return nativeObj.ShowLog(bool, 3L);
    }

    // ---- 获取用户状态 ---- //
    public boolean GetUserOnlineStatus(
        List<User> userlist,
        ResultCallback<List<UserStatus>> resultCallback
    ) {
        // The user list is wrapped in UsersParam so the SDK receives it as a serialized object
        // rather than a bare array.
        UsersParam param = new UsersParam(userlist);
        String params = GsonUtil.toJson(param);
        return nativeRequest(params, SdkOpCode.kOPGetUserOnlineStatus, "GetUserOnlineStatus", resultCallback);
    }

    // ---- 通知服务器将其他设备下线 ---- //
    public boolean SetOtherDeviceOffline(long devType, String imei, Callback callback) {
        // Body example: devType 2 and imei "abc" give {"dev":2,"imei":"abc"}. The label passed is
        // "SetDevStatus", not the method name.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("dev", devType);
        jsonObject.addProperty("imei", imei);
        String params = jsonObject.toString();
        return nativeRequest(params, SdkOpCode.kOPSetOtherDevOffline, "SetDevStatus", callback);
    }

    // ---- 设置登陆用户当前状态 ---- //
    public boolean SetCurrentDeviceStatus(long status, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", status);
        String params = jsonObject.toString();
        return nativeRequest(params, SdkOpCode.kOPSetStatusChange, "SetStatusChange", callback);
    }

    // ---- 设置登录参数 ---- //
    public boolean SetLoginParams(
        String com_code,
        String userCode,
        TokenRequest tokenRequest,
        int version,
        Callback callback
    ) {
        // Builds the login body: cid, uid and env_flag at the top level, then a "token" object
        // holding url, body and header, an optional "fix_server", "papihost" and, when available,
        // "langid".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cid", com_code);
        jsonObject.addProperty("uid", userCode);
        jsonObject.addProperty("env_flag", version);

        JsonObject jsonObjectToken = new JsonObject();
        jsonObjectToken.addProperty("url", tokenRequest.getUrl());
        jsonObjectToken.addProperty("body", tokenRequest.getBody());

        try {
            JsonObject fixServer = new JsonObject();
            AppLog.i("MsgProxyTest", "Constants.msgNOProxyWhenOpenProxy:" + Constants.msgNOProxyWhenOpenProxy);

            if (!TextUtils.isEmpty(Constants.localGateWayAddress) && !Constants.msgNOProxyWhenOpenProxy) {
                //代理开关开就打开消息代理
                fixServer.addProperty("flag", 1);
                fixServer.addProperty("host", "127.0.0.1");
                String port = Constants.localGateWayAddress.split(":")[1];
                fixServer.addProperty("port", port);
                jsonObject.add("fix_server", fixServer);
            }
            // When the proxy branch is skipped this logs the empty object "{}".
            AppLog.i("GateWayTestTTT", "SetLoginParams:" + fixServer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 当前用token 登陆
        jsonObjectToken.addProperty("header", tokenRequest.getHeader());
        jsonObject.add("token", jsonObjectToken);
        jsonObject.addProperty("papihost", NewAPIConst.HOST);

        // 客户端语言类型
        IGetBusinessKitService businessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // langid is sent only when the business kit service can be loaded; otherwise the SDK
        // receives no language field.
        if (businessKitService != null) {
            jsonObject.addProperty("langid", businessKitService.getCurrentLanguageType(WeaverIMClient.getContext()));
        }

        String params = jsonObject.toString();
        // The cid/uid pair is recorded as the login user before the request is issued, independent
        // of whether nativeRequest succeeds.
        CallbackParser.setLoginUser(new User(com_code, userCode));
        return nativeRequest(params, SdkOpCode.kOPSetLoginParams, "SetLoginParams", callback);
    }

    // ---- 获取AppKey ---- //
    public boolean GetAppKey(long flag, ResultCallback<String> resultCallback) {
        GetSeqId();
        String params = "{}";
        return nativeRequest(params, SdkOpCode.kOPGetAppKey, "GetAppKey", resultCallback);
    }

    // ---- 用户登陆 ---- //
    public boolean LoginIm(int loginType, ResultCallback<LoginResult> loginCallback) {
        // Body is {"type": loginType, "extends": device info}, the same extends value that
        // updatePushConfig sends.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", loginType);
        jsonObject.addProperty("extends", LoginDeviceInfo.getExtends(mService));
        String params = jsonObject.toString();
        LogUtils.i("IM_SDK", "---> LoginIm on thread: " + Thread.currentThread().getName());
        return nativeRequest(params, SdkOpCode.kOPLogin, "LoginIm", loginCallback);
    }

    // ---- 用户登出 ---- //
    public boolean LogoutIm(Callback callback) {
        String params = "{}";
        return nativeRequest(params, SdkOpCode.kOPLogout, "Logout", callback);
    }

    //获取签到信息
    public boolean GetAttendState(
        List<User> list, ResultCallback<GetAttendStateResult> callback
    ) {
        UsersParam param = new UsersParam(list);
        String params = GsonUtil.toJson(param);
        return nativeRequest(params, SdkOpCode.kOPGetCheckInState, "kOPGetCheckInState", callback);
    }

    // ---- 设置手机提醒 ---- //
    public boolean SetAppPush(int flag, Callback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("flag", flag);
        String params = jsonObject.toString();
        return nativeRequest(params, SdkOpCode.kOPSetAppPush, "SetAppPush", callback);
    }

    // ---- 获取App设置的提醒 ---- //
    public boolean GetAppPush(ResultCallback<Integer> callback) {
        // An empty JsonObject serializes to "{}".
        String params = new JsonObject().toString();
        return nativeRequest(params, SdkOpCode.kOPGetAppPush, "GetAppPush", callback);
    }

    //获取组织配置信息
    public boolean GetCorpConfig(
        String cid, int flag, ResultCallback<CorpConfig> callback
    ) {
        // The caller's flag travels under the key "mask".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cid", cid);
        jsonObject.addProperty("mask", flag);
        String params = jsonObject.toString();
        return nativeRequest(params, SdkOpCode.kOPGetCorpConfig, "GetCorpConfig", callback);
    }

    //获取用户通知设置
    public boolean GetNotificationConfig(
        User user, int flag, ResultCallback<GetNotificationConfigResult> callback
    ) {
        JsonObject jsonObject = new JsonObject();
        // With a null user only {"mask": flag} is sent; otherwise the user's cid and uid are
        // nested under "user".
        if (user != null) {
            JsonObject jsonUser = new JsonObject();
            jsonUser.addProperty("cid", user.getCid());
            jsonUser.addProperty("uid", user.getUid());
            jsonObject.add("user", jsonUser);
        }
        jsonObject.addProperty("mask", flag);
        String params = jsonObject.toString();
        return nativeRequest(
            params, SdkOpCode.kOPGetNotificationConfig, "GetNotificationConfig", callback
        );
    }

    //设置用户通知设置
    public boolean SetNotificationConfig(NotificationCfgParam param, Callback callback) {
        // The param is serialized twice, once for the log line and once for the request.
        AppLog.i("SetNotificationConfig", "params:" + GsonUtil.toJson(param));
        return nativeRequest(
            GsonUtil.toJson(param), SdkOpCode.kOPSetNotificationConfig, "SetNotificationConfig", callback
        );
    }

    //透传
    public boolean TransportTech(TransportTechParam param, Callback callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPTransportTech, "TransportTech", callback);
    }

    //群组透传
    public boolean GroupTransportTech(GroupTransportTechParam param, Callback callback) {
        return nativeRequest(GsonUtil.toJson(param), SdkOpCode.kOPGroupTransportTech, "GroupTransportTech", callback);
    }

    //获取通话ID
    public boolean GenerateChannelId(ResultCallback<String> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reserved", "");
        String params = jsonObject.toString();
        return nativeRequest(
            params, SdkOpCode.kOPGetCallId, "GetCallId", callback
        );
    }

    //获取版本信息
    public String GetSdkVersion() {
        return nativeObj.GetSdkVersion();
    }

    //获取本地首页会话
    public String GetLocalHomeSession() {
        return nativeObj.GetLocalHomeSession();
    }

    //请求IM SDK
    public boolean requestIMSdk(int opCode, JSONObject params, ResultCallback<JSONObject> callback) {
        // Reparses params from its string form so the caller's JSONObject is left untouched. It
        // strips the keys opCode, seq and businessExtraKey, then passes the rest to
        // nativeRequestForLocal with the given op code. Example: {"opCode":7,"seq":3,"a":1} is
        // sent as {"a":1}. Null params or any exception return false.
        try {
            if (params != null) {
                JSONObject paramJson = new JSONObject(params.toString());

                if (paramJson.has("opCode")) {
                    paramJson.remove("opCode");
                }
                if (paramJson.has("seq")) {
                    paramJson.remove("seq");
                }
                if (paramJson.has("businessExtraKey")) {
                    paramJson.remove("businessExtraKey");
                }

                return nativeRequestForLocal(opCode, paramJson.toString(), callback);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
