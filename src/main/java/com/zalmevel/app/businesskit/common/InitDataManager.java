/*
 * Loads the app's startup data, meaning server API paths and client settings, first from the local
 * cache and then from the network, and reports the result to waiting callbacks. init starts the
 * chain in initBase, which applies cached apiData and configData and then requests the global map
 * endpoint. That reply may be plain or RSA-encrypted JSON, and it may carry a private server
 * setting that switches NewAPIConst.HOST. Its data overwrites the public static fields of
 * NewAPIConst through reflection. The chain then requests the common config and then the offline
 * package, and that final step decides success or failure for the caller and for queued callbacks.
 * initType keeps the outcome so that callbacks registered later are answered at once.
 */
package com.zalmevel.app.businesskit.common;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.hutool.core.codec.Base64Encoder;
import cn.hutool.core.util.HexUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.util.UserAgentUtils;
import com.zalmevel.app.businesskit.util.YunInfoUtil;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.GetBuilder;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.callback.StringCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.network.weboffline.OfflineDataUtil;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.GetPrivacyInfoUtils;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.YunInfo;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.authorization.crypto.AuthorizationCrypto;
import com.zalmevel.app.util.bean.LoginBeforeTipVo;
import com.zalmevel.app.util.bean.LoginBeforeVpnInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.callback.OfflineAppInitCallback;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitDataManager {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static InitDataManager initDataManager;
    /**
     * isReady and isNewReady are set to true together, only when the init chain reports success,
     * and nothing in this class sets them back to false.
     */
    private boolean isReady = false;
    private boolean isNewReady = false;
    /**
     * Holds callbacks registered through setInitCallback before a result exists. Each one is
     * notified when init finishes. They are never removed, so a later init notifies them again.
     */
    private ArrayList<BaseDataCallback> baseDataCallbacks = new ArrayList<BaseDataCallback>();
    /**
     * Cache keys under which the raw JSON strings of the last good API data and config data are
     * stored.
     */
    public static final String APIDATA = "apiData";
    public static final String CONFIGDATA = "configData";
    private String apiData;
    private String configData;
    /**
     * Sent as isFirst on the global map request, and required before a private server setting is
     * acted on. operateServer clears it when it opens the server info screen.
     */
    public static boolean fromSeverActivity = false;
    private LoginBeforeVpnInfo mLoginBeforeVpnInfo;
    private LoginBeforeTipVo mTipVo;
    /**
     * Snapshot of the values of NewAPIConst's public fields, except HOST, taken before any server
     * data is applied. setAPIData restores these values for names missing from a reply.
     */
    private Map<String, Object> mUrlDefaultMap = new HashMap<>();
    /**
     * Outcome of the last init: -1 means none yet, 0 means success and 1 means failure.
     * setInitCallback also answers 2 with onCached.
     */
    private int initType = -1;
    private String initFailMsg = "";

    private InitDataManager() {
        // The host is set up only when Constants.isFromSingleLogin is false. The cached "host" is
        // used first, then Utils.getDefaultHost(). If that value is empty or lacks an http prefix,
        // the fixed address replaces it only for the Et package build; otherwise the value is kept
        // as it is. initBase later skips the network when HOST is empty.
        if (!Constants.isFromSingleLogin) {
            String str_host = AppCacheUtils.get(CacheType.DEFAULT, "host", Utils.getDefaultHost());
            if (StringUtil.isEmpty(str_host) || !str_host.startsWith("http")) {
                if (Utils.isEtPackage()) {
                    str_host = "https://app.vendor.example";
                }
            }
            NewAPIConst.HOST = str_host;
        }
    }

    public static InitDataManager getInstance() {
        if (initDataManager == null) {
            initDataManager = new InitDataManager();
        }
        return initDataManager;
    }

    /**
     * Wraps the caller's callback. On success it sets the ready flags, notifies the caller, stores
     * initType, notifies the queued callbacks and then loads local offline data. initType is
     * written only after the caller's callback has run, so a setInitCallback call made inside that
     * callback is queued rather than answered at once.
     */
    public void init(final BaseDataCallback callback) {
        initBase(new BaseDataCallback() {
                    @Override
                    public void onSuccess() {
                        InitDataManager.this.isReady = true;
                        InitDataManager.this.isNewReady = true;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        initType = 0;
                        if (baseDataCallbacks != null && baseDataCallbacks.size() != 0) {
                            for (BaseDataCallback base : baseDataCallbacks) {
                                base.onSuccess();
                            }
                        }

                        // Loads all locally stored offline data once startup data is in place,
                        // passing the current login state.
                        OfflineDataUtil.requestAllLocalData(AppApplication.getInstance(), LoginClient.hasLogin());
                    }

                    @Override
                    public void onFail(String msg) {
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                        // Stores the failure message so that callbacks registered later receive
                        // onFail with the same text.
                        initType = 1;
                        initFailMsg = msg;
                        if (baseDataCallbacks == null || baseDataCallbacks.size() == 0) {
                            return;
                        }
                        for (BaseDataCallback base : baseDataCallbacks) {
                            base.onFail(msg);
                        }
                    }

                    @Override
                    public void onCached() {

                    }
                });
    }

    private void initUrlDefaultMap() {
        // The snapshot is taken only while the map is empty, so later init calls keep the defaults
        // from the first run rather than values already overwritten by server data.
        if (mUrlDefaultMap.size() == 0) {
            try {
                // 获取值对象中全部属性变量。
                Field[] fields;
                // getFields returns only public fields, including inherited ones. For static
                // fields the argument passed to field.get below is ignored. Any exception ends the
                // loop, which leaves the map partly filled.
                fields = NewAPIConst.class.getFields();
                if (fields != null && fields.length > 0) {

                    for (int i = 0; i < fields.length; i++) {
                        Field field = fields[i];
                        if (field == null) {
                            continue;
                        }
                        String name = field.getName();
                        // HOST is left out so that restoring defaults never resets the server
                        // address chosen at runtime.
                        if ("HOST".equals(name)) {
                            continue;
                        }
                        Object value = field.get(name);
                        mUrlDefaultMap.put(name, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in two phases. First it applies cached data synchronously and signals onCached once
     * saved offline apps have loaded. Then it sends the global map request, whose reply leads
     * through dealWithGetUrlData to getCommonConfig and getOfflineApp. That last step produces the
     * final onSuccess or onFail.
     */
    private void initBase(final BaseDataCallback callback) {
        try {
            initUrlDefaultMap();
            // Cached API data is applied before the network call, so paths and the login host are
            // usable even when the request fails.
            apiData = AppCacheUtils.get(APIDATA, "");
            try {
                if (StringUtil.isNotEmpty(apiData)) {
                    // initVpnInfoData runs first because it may replace HOST with a cached
                    // loginUrl. setAPIData then overwrites the other NewAPIConst fields from the
                    // same data.
                    initVpnInfoData(new JSONObject(apiData));
                    setAPIData(new JSONObject(apiData));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            configData = AppCacheUtils.get(CONFIGDATA, "");
            // Restores the SSL setting that setConfigData saved to preferences on an earlier run.
            Config.and_ssl = SharedPreferencesUtil.getString(UtilContext.getApp(), "config_and_ssl");
            if (StringUtil.isNotEmpty(configData)) {
                setConfigData(new JSONObject(configData));
            }

            OfflineAppManager.getInstance().getSaveBaseOffineApp(AppApplication.getInstance().getApplicationContext(), new OfflineAppInitCallback() {
                @Override
                public void onSuccess() {
                    // onCached is signalled only when both cached strings are non-empty, meaning a
                    // full earlier start succeeded.
                    if (StringUtil.isNotEmpty(apiData) && StringUtil.isNotEmpty(configData)) {
                        callback.onCached();
                    }
                }

                @Override
                public void onFail(String message) {

                }
            });
        } catch (Exception e) {
            // Errors in the cache phase are only logged, and the network request still goes ahead.
            e.printStackTrace();
        }
        // Without a host, no request is sent and this chain reaches no callback, so initType stays
        // -1.
        if (StringUtil.isEmpty(NewAPIConst.HOST)) {
            return;
        }
        final String url = NewAPIConst.GLOBAL_MAP_URL;
        // The request asks for the map of the current HOST. isFirst is "1" when the flow comes
        // from the server screen. Read, write and connect timeouts are each set to 5000 ms.
        EmOkHttp.get().url(url)
                .addParams("mobileForce", "1")
                .addParams("supportWeaverGateWay", "1")
                .addParams("isFirst", fromSeverActivity ? "1" : "0")
                .addParams("url", NewAPIConst.HOST)
                .build()
                .readTimeOut(5000)
                .writeTimeOut(5000)
                .connTimeOut(5000)
                .enqueue(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject;
                                // A reply that is not a JSON object is treated as RSA-encrypted.
                                // It is decrypted in segments with the key from
                                // GetPrivacyInfoUtils before parsing.
                                if (Utils.isJSONObject(response)) {
                                    jsonObject = new JSONObject(response);
                                } else {
                                    // 获取私钥
                                    String updateKey = GetPrivacyInfoUtils.stringGetKey();
                                    // 解密数据
                                    String encryptedStr = AppEncrptyUtils.rsaSegmentDecrypt(response, updateKey);
                                    AppLog.i("getUrlInfo", encryptedStr);
                                    jsonObject = new JSONObject(encryptedStr);
                                }
                                // dataJson stays null when the reply has no "data" key. The check
                                // below then sends the reply straight to the normal path.
                                JSONObject dataJson = null;
                                if (jsonObject.has("data")) {
                                    dataJson = jsonObject.optJSONObject("data");
                                }
                                // 私有化部署时先解析服务器信息
                                try {
                                    // The server field is hex text. Its bytes are Base64-encoded,
                                    // RSA-decrypted with ServerActivity.getPri() and parsed into a
                                    // YunInfo kept in Constants.mTempYunInfo. Any failure here is
                                    // only logged.
                                    if (dataJson.has("privateVpnSetting")) {
                                        JSONObject setting = dataJson.optJSONObject("privateVpnSetting");
                                        if (setting != null && setting.has("server")) {
                                            String server = Utils.getDataFromJson(setting, "server");
                                            byte[] serverByte = HexUtil.decodeHex(server);
                                            Utils.getDataFromJson(setting, "publicKey");
                                            Utils.getArrDataFromJson(setting, "records");
                                            String serverDecryptStr = AuthorizationCrypto.rsaDecrypt(ServerActivity.getPri(), Base64Encoder.encode(serverByte));
                                            Constants.mTempYunInfo = new Gson().fromJson(serverDecryptStr, YunInfo.class);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 校验服务器是否可用
                                if (dataJson == null || !dataJson.has("privateVpnSetting") || !fromSeverActivity
                                        || !operateServer(Utils.getJSONFromJson(dataJson, "privateVpnSetting"))) {
                                    initVpnInfoData(jsonObject);
                                    dealWithGetUrlData(jsonObject, callback);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail("response is null");
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or decrypt error skips applying this reply but still moves
                            // on to getCommonConfig, so the chain can still finish.
                            e.printStackTrace();
                            getCommonConfig(callback);
                        }
                    }

                    @Override
                    public void onError(NetException exception) {
                        // A network error fails the whole init at once with the URL and the
                        // exception text, and no config or offline request follows.
                        callback.onFail(url + "--------" + exception.toString());
                    }
                });
    }

    /**
     * Reads login-page data from a global map reply. Constants.frontDomain is cleared first so
     * that an old value does not survive a reply without frontUrl. mLoginBeforeVpnInfo and mTipVo,
     * however, keep their previous values when their keys are absent.
     */
    private void initVpnInfoData(JSONObject jsonObject) {
        try {
            Constants.frontDomain = null;
            if (jsonObject != null && jsonObject.has("data")) {
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                if (dataJsonObject.has("frontUrl")) {
                    Constants.frontDomain = dataJsonObject.optString("frontUrl");
                }

                if (dataJsonObject.has("vpn")) {
                    JSONObject vpnJsonObject = dataJsonObject.optJSONObject("vpn");
                    if (vpnJsonObject != null) {
                        mLoginBeforeVpnInfo = GsonUtils.fromJson(vpnJsonObject.toString(), LoginBeforeVpnInfo.class);
                    }
                }
                if (dataJsonObject.has("tip")) {
                    mTipVo = GsonUtils.fromJson(dataJsonObject.optJSONObject("tip").toString(), LoginBeforeTipVo.class);
                }
                if (dataJsonObject.has("cid")) {
                    Constants.initDataCid = dataJsonObject.optString("cid");
                }
                if (dataJsonObject.has("firstUploadLicenseTime")) {
                    try {
                        String time = dataJsonObject.optString("firstUploadLicenseTime");
                        if (!TextUtils.isEmpty(time)) {
                            // The timestamp is compared numerically with a fixed threshold, and
                            // the flag is cached so it is available without this reply.
                            // Non-numeric text throws NumberFormatException, which is caught here
                            // and leaves the flag unchanged.
                            Constants.isNewServer = Long.parseLong(time) > 1770195584000L;
                            AppCacheUtils.putBoolean(CacheType.SERVER_KEY, "key_is_new_server", Constants.isNewServer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // 覆盖PageUrl
                if (dataJsonObject.has("loginUrl")) {
                    String pageurl = dataJsonObject.optString("loginUrl");
                    // A login URL with an http prefix becomes the new HOST and is also recorded on
                    // the VPN info, which is created when there is none yet.
                    if (!TextUtils.isEmpty(pageurl) && (pageurl.startsWith("http") || pageurl.startsWith("https"))) {
                        NewAPIConst.HOST = pageurl;
                        if (mLoginBeforeVpnInfo != null) {
                            mLoginBeforeVpnInfo.setLoginUrl(pageurl);
                        } else {
                            mLoginBeforeVpnInfo = new LoginBeforeVpnInfo();
                            mLoginBeforeVpnInfo.setLoginUrl(pageurl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LoginBeforeVpnInfo getVpnInfo() {
        return mLoginBeforeVpnInfo;
    }

    public LoginBeforeTipVo getTipVo() {
        return mTipVo;
    }

    private void dealWithGetUrlData(JSONObject jsonObject, BaseDataCallback dataCallback) {
        // Only a reply with code 200 is cached and applied; any other reply leaves the earlier
        // cached values in place. Either way the chain continues to the common config request.
        if (jsonObject != null && jsonObject.optInt("code") == 200) {
            AppCacheUtils.putString(APIDATA, jsonObject.toString());
            setAPIData(jsonObject);
        }
        getCommonConfig(dataCallback);
    }

    private void getCommonConfig(final BaseDataCallback callback) {
        // serverUrl is the stored multi-domain when one exists, otherwise the current HOST. Every
        // outcome, including an error or a reply that is not 200, continues to getOfflineApp, so
        // failing to get config never fails init.
        String url = NewAPIConst.baseConfigAPI;
        String serverUrl = "";
        if (!TextUtils.isEmpty(Utils.getMultiDomain())) {
            serverUrl = Utils.getMultiDomain();
        } else {
            serverUrl = NewAPIConst.HOST;
        }
        EmOkHttp.get().url(url).addParams("serverUrl", serverUrl).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                if (jsonObject != null && jsonObject.optInt("code") == 200 && jsonObject.has("data")) {
                    // The data is cached as a string before it is applied, so that the next
                    // start's initBase can restore it without the network.
                    AppCacheUtils.putString(CONFIGDATA, Utils.getDataFromJson(jsonObject, "data"));
                    AppLog.e("configData", "configData:" + Utils.getDataFromJson(jsonObject, "data"));
                    setConfigData(jsonObject.optJSONObject("data"));
                    dealWithRouteMapConfig(jsonObject.optJSONObject("data"));
                    getOfflineApp(callback);
                    return;
                }
                if (LoginClient.hasLogin()) {
                    getOfflineApp(callback);
                } else {
                    getOfflineApp(callback);
                }
            }

            @Override
            public void onError(NetException e) {
                getOfflineApp(callback);
            }
        });
    }

    private void dealWithRouteMapConfig(JSONObject configObject) {
        try {
            // 测试站地址不处理
            if ("https://proxytest.vendor.example".equals(NewAPIConst.HOST)) {
                return;
            }
            // The flag is reset first, so a config without route entries marks the route map as
            // unset.
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_HAS_SET_ROUTE_CONFIG", false);
            if (configObject.has("andRouteMapConfig")) {
                //处理全局Map代理配置
                String routeMapConfig = configObject.optString("andRouteMapConfig");
                if (!TextUtils.isEmpty(routeMapConfig)) {
                    AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_HAS_SET_ROUTE_CONFIG", true);
                    //判断是否含有逗号，有逗号则表示有多个
                    final String regex = ",";
                    if (routeMapConfig.contains(regex)) {
                        String[] routeConfigs = routeMapConfig.split(regex);
                        for (int i = 0; i < routeConfigs.length; i++) {
                            String config = routeConfigs[i];
                            if (!TextUtils.isEmpty(config)) {
                                String[] routeConfig = config.split("\\|");
                                // Entries with fewer than two parts are skipped, and any parts
                                // after the second are ignored.
                                if (routeConfig.length < 2) {
                                    continue;
                                }
                                String value = routeConfig[0];
                                String key = routeConfig[1];
                                AppLog.i("dealWithRouteMapConfig", "config:key:" + key);
                                AppLog.i("dealWithRouteMapConfig", "config:value:" + value);
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    AppCacheUtils.putString(CacheType.DEFAULT, "KEY_ROUTE_UNIQUE_CONFIG" + key, value);
                                }
                            }
                        }
                    } else {
                        // A lone entry without "|" splits into one element, so reading
                        // routeConfig[1] throws. The outer catch logs it, and the flag stays true
                        // with nothing stored.
                        String[] routeConfig = routeMapConfig.split("\\|");
                        String value = routeConfig[0];
                        String key = routeConfig[1];
                        AppLog.i("dealWithRouteMapConfig", "config:key:" + key);
                        AppLog.i("dealWithRouteMapConfig", "config:value:" + value);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_ROUTE_UNIQUE_CONFIG" + key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存配置信息
    private void setConfigData(JSONObject configObject) {
        // A null or empty config returns early and keeps all values applied earlier.
        if (configObject == null || configObject.length() == 0) {
            return;
        }

        // and_download_silent is updated only when it is non-empty. The other keys below are
        // overwritten even with empty values.
        if (!TextUtils.isEmpty(Utils.getDataFromJson(configObject, "and_download_silent")))
            AppApplication.config.and_download_silent = Utils.getDataFromJson(configObject, "and_download_silent");

        Constants.android_face_actions = Utils.getDataFromJson(configObject, "android_face_actions");
        Constants.andorid_face_live_random = "1".equals(Utils.getDataFromJson(configObject, "android_face_live_random"));
        Constants.msgNOProxyWhenOpenProxy = "1".equals(Utils.getDataFromJson(configObject, "msgNOProxyWhenOpenProxy"));
        AppApplication.config.and_network = Utils.getDataFromJson(configObject, "and_network");
        AppApplication.config.and_safe = Utils.getDataFromJson(configObject, "and_safe");
        AppApplication.config.and_ssl = Utils.getDataFromJson(configObject, "and_ssl");
        Constants.customUserAgent = Utils.getDataFromJson(configObject, "and_custom_userAgent");
        // A non-empty custom user agent is applied and cached; an empty one clears the cached
        // value.
        if (!TextUtils.isEmpty(Constants.customUserAgent)) {
            UserAgentUtils.dealWithCustomUserAgent();
            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_CUSTOM_USER_AGENT", Constants.customUserAgent);
        } else {
            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_CUSTOM_USER_AGENT", "");
        }
        // and_ssl is also saved to preferences, which initBase reads at the next start into
        // Config.and_ssl.
        SharedPreferencesUtil.saveData(UtilContext.getApp(), "config_and_ssl", Utils.getDataFromJson(configObject, "and_ssl"));
        AppApplication.config.and_proxy = Utils.getDataFromJson(configObject, "and_proxy");
        AppApplication.config.and_root = Utils.getDataFromJson(configObject, "and_root");
        AppApplication.config.and_custom_check_url = Utils.getDataFromJson(configObject, "and_custom_check_url");
        AppApplication.config.android_weaver_face = Utils.getDataFromJson(configObject, "android_weaver_face");
    }

    // 获取离线包
    public void getOfflineApp(final BaseDataCallback callback) {
        // When a passport replacement is needed, the package URL is built from HOST with every
        // "passport" replaced by "weapp", and basePackageAPI is appended.
        String url = NewAPIConst.basePackageAPI;
        if (Utils.isNeedReplacePassport()) {
            url = NewAPIConst.HOST.replace("passport", "weapp") + NewAPIConst.basePackageAPI;
        }
        GetBuilder builder = EmOkHttp.get().url(url);
        // The host part of the stored multi-domain is swapped for the login URL's host and saved
        // back. For example, a multi-domain on host A with a login URL on host B becomes the same
        // URL on host B, so subDomain follows a redirected login.
        if (!TextUtils.isEmpty(Utils.getMultiDomain())) {
            String multiDomain = Utils.getMultiDomain();
            if (mLoginBeforeVpnInfo != null && !TextUtils.isEmpty(mLoginBeforeVpnInfo.getLoginUrl())
                    && multiDomain.startsWith("http") && mLoginBeforeVpnInfo.getLoginUrl().startsWith("http")) {
                String domain1 = Utils.getRealHost(multiDomain);
                String domain2 = Utils.getRealHost(mLoginBeforeVpnInfo.getLoginUrl());
                if (!TextUtils.isEmpty(domain1) && !TextUtils.isEmpty(domain2)) {
                    multiDomain = multiDomain.replace(domain1, domain2);
                    Utils.putMultiDomain(multiDomain);
                }
            }
            builder.addParams("subDomain", multiDomain);

            AppLog.i("getOfflineApp----", "subDomain" + multiDomain);
        }
        final String finalUrl = url;
        builder.build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject responseObject, int id) {

                // A successful reply hands its data to OfflineAppManager. Both outcomes of that
                // setup report onSuccess, so a package setup failure never fails init.
                if (responseObject.optInt("code") == 200 && responseObject.has("data")) {

                    OfflineAppManager.getInstance().initBaseData(Utils.getJSONFromJson(responseObject, "data"),
                            AppApplication.getInstance().getApplicationContext(), new OfflineAppInitCallback() {
                                @Override
                                public void onSuccess() {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onFail(String message) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });

                } else {
                    if (responseObject != null) {
                        try {
                            // The error text is looked up in this order: top-level message, then
                            // msg, then data.message, then data.msg. The first non-empty one wins.
                            int code = responseObject.optInt("code");
                            String message = responseObject.optString("message");
                            if (TextUtils.isEmpty(message)) {
                                String msg = responseObject.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    message = msg;
                                }
                            }
                            if (TextUtils.isEmpty(message)) {
                                if (responseObject.has("data")) {
                                    JSONObject dataObject = responseObject.optJSONObject("data");
                                    if (dataObject != null) {
                                        String err = dataObject.optString("message");
                                        String wramMessage = dataObject.optString("msg");
                                        if (!TextUtils.isEmpty(err)) {
                                            message = err;
                                        } else if (!TextUtils.isEmpty(wramMessage)) {
                                            message = wramMessage;
                                        }
                                    }
                                }
                            }
                            // Failure is reported only when the code is not 200, a message exists
                            // and Constants.isClickServerInput is set. For example, code 500 with
                            // a message but the flag unset still ends in onSuccess.
                            if (code != 200 && !TextUtils.isEmpty(message) && Constants.isClickServerInput) {
                                if (callback != null) {
                                    Constants.isShowErrorMsg = true;
                                    callback.onFail(message);
                                }
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onError(NetException e) {
                // A network error on the package request fails init with the URL and the exception
                // text.
                if (callback != null)
                    callback.onFail(finalUrl + "--------" + e.toString());
            }
        });
    }

    /**
     * Decrypts the private server setting the same way as in initBase. It returns false, meaning
     * treat the server as normal, when VPN is not enabled or the address is empty. An address with
     * an http prefix becomes the new HOST and is cached, and the result is true unless the server
     * screen path returns openYuninfo's result. An address without the prefix returns true with
     * nothing switched.
     */
    private boolean operateServer(JSONObject jsonObject) {
        String server = Utils.getDataFromJson(jsonObject, "server");
        byte[] serverByte = HexUtil.decodeHex(server);
        String publicKey = Utils.getDataFromJson(jsonObject, "publicKey");
        Utils.getArrDataFromJson(jsonObject, "records");
        String serverDecryptStr = AuthorizationCrypto.rsaDecrypt(ServerActivity.getPri(), Base64Encoder.encode(serverByte));
        YunInfo yunInfo = new Gson().fromJson(serverDecryptStr, YunInfo.class);
        if (!yunInfo.enableVpn.equals("1")) {
            // 未开启VPN时按普通服务器处理
            return false;
        }
        String serverAddr = yunInfo.serverAddr;
        if (StringUtil.isEmpty(serverAddr)) {
            return false;
        }
        // One trailing slash is removed, so paths appended to HOST later do not produce a double
        // slash.
        if (serverAddr.endsWith("/")) {
            serverAddr = serverAddr.substring(0, serverAddr.length() - 1);
            yunInfo.serverAddr = serverAddr;
        }
        if (serverAddr.startsWith("http")) {
            yunInfo.publicKey = publicKey;
            // serverCode records the HOST in use before the switch, and it feeds the cache key
            // built below.
            yunInfo.serverCode = NewAPIConst.HOST;
            if (yunInfo.sysVpnLoginSetting == null) {
                yunInfo.sysVpnLoginSetting = new YunInfo.sysVpnLoginSetting();
            }
            NewAPIConst.HOST = yunInfo.serverAddr;
            // cid is the previous HOST plus "_host". It is stored as host_code and used as the key
            // for the saved YunInfo.
            String cid = yunInfo.serverCode + "_host";
            AppCacheUtils.putString(CacheType.DEFAULT, "host_code", cid);
            YunInfoUtil.saveYunInfo(cid, new Gson().toJson(yunInfo));
            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_MUL_SUB_DOMAIN", yunInfo.serverAddr);
            AppCacheUtils.putString(CacheType.DEFAULT, "host", yunInfo.serverAddr);
            Utils.putMultiDomain(yunInfo.serverAddr);
            // An auto-login consumes its flag and returns true without opening the info screen.
            // Only a flow from the server screen opens it, and that flow clears its own flag
            // first.
            if (Constants.isAutoLogin) {
                Constants.isAutoLogin = false;
            } else if (fromSeverActivity) {
                fromSeverActivity = false;
                AppLog.i("GateWayTestTTT", "InitDataManager-openYuninfo");
                // The current activity is cast to FragmentActivity, so this call expects that type
                // to be in front.
                return YunInfoUtil.openYuninfo((FragmentActivity) AppActivityManager.getInstance().getCurrentActivity());
            }
        }
        return true;
    }


    private void operateVPNOrAtrust(YunInfo yunInfo) {
    }

    /**
     * Answers at once when a result is already stored (0 means onSuccess, 1 means onFail with the
     * stored message, 2 means onCached). Otherwise it queues the callback so that init notifies it
     * later.
     */
    public void setInitCallback(BaseDataCallback callback) {
        if (callback != null && initType != -1) {
            if (initType == 0) {
                callback.onSuccess();
                return;
            }
            if (initType == 1) {
                callback.onFail(initFailMsg);
                return;
            }
            if (initType == 2) {
                callback.onCached();
            }
        } else {
            baseDataCallbacks.add(callback);
        }
    }


    public boolean isReady() {
        return isReady;
    }

    public boolean isNewReady() {
        return isNewReady;
    }

    /**
     * Copies the reply's data into NewAPIConst's public static fields by name. A field present in
     * the data takes that value and is cached as a string under "KEY_GET_URL_INFO_KEY" plus its
     * name. An absent field goes back to its snapshot from mUrlDefaultMap, or keeps its current
     * value when there is no snapshot, as with HOST.
     */
    private void setAPIData(JSONObject jsonObject) {
        if (!jsonObject.has("data")) {
            return;
        }
        JSONObject dataObject = jsonObject.optJSONObject("data");
        try {
            Field[] fields = NewAPIConst.class.getFields(); // 获取值对象中全部属性变量。
            if (fields != null && fields.length > 0) {
                Field field;
                for (int i = 0; i < fields.length; i++) {
                    field = fields[i];
                    if (field == null) {
                        continue;
                    }
                    String name = field.getName();
                    // The current value is read before any change, so it can be written back
                    // unchanged when neither the data nor the snapshot has this name.
                    Object value = field.get(field.getName());
                    if (dataObject.has(name)) {
                        field.set(name, dataObject.get(name));
                        AppLog.i("setAPIDataTest", "name:" + name);
                        AppLog.i("setAPIDataTest", "value:" + dataObject.get(name));
                        try {
                            // A non-string value makes the cast throw. The inner catch keeps that
                            // from stopping the loop, and the field stays set but uncached.
                            AppCacheUtils.putString(CacheType.DEFAULT, "KEY_GET_URL_INFO_KEY" + name,
                                    (String) dataObject.get(name));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 如果没有，则取默认值
                        if (mUrlDefaultMap.get(name) != null && !"Host".equals(name)) {
                            field.set(name, mUrlDefaultMap.get(name));
                        } else {
                            // 否则保持原值
                            field.set(name, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
