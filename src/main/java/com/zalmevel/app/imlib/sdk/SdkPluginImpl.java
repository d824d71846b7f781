/*
 * Bridges the native IM SDK to the Android app through one shared instance. It supplies device,
 * ROM, network and app-version details, forwards HTTP requests to a registered IHttpService, and
 * routes SDK responses. init must run before the context- and device-dependent getters, and
 * registerHttpService must run before any HTTP call goes out. Each response passed to onResponse
 * is parsed by the CallbackParser for its opcode, then handed to any one-shot JSON callback
 * registered under the key that getReqKey builds. getUserInfos answers lookups synchronously by
 * blocking on the user info provider.
 */
package com.zalmevel.app.imlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.imlib.IHttpService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.LoginDeviceInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.CommonUtils;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.imlib.utils.NetworkUtils;
import com.zalmevel.app.imlib.utils.RomUtils;
import com.zalmevel.app.imlib.utils.WLog;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.EmLogFileUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkPluginImpl implements SdkPlugin {

    public static final String TAG = "IM_SDK";

    /**
     * Gives the shape of the jsonKey string in onResponse, as read by Gson: reqid identifies the
     * request and opcode selects the parser.
     */
    public static class ResponseKey {
        public int opcode;
        public long reqid;
    }

    /*
        Request - JSON Callback
     */
    private static final ConcurrentHashMap<String, ResultCallback<JSONObject>> reqCallbackMap
            = new ConcurrentHashMap<>();

    /**
     * Ignores an empty key or a null callback. A second registration under the same key replaces
     * the first, so only the latest callback sees the response.
     */
    public static void registerReqCallback(String key, ResultCallback<JSONObject> callback) {
        if (TextUtils.isEmpty(key) || callback == null)
            return;
        reqCallbackMap.put(key, callback);
    }

    public static ResultCallback<JSONObject> getReqCallback(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        return reqCallbackMap.get(key);
    }

    public static void unregisterReqCallback(String key) {
        if (TextUtils.isEmpty(key))
            return;
        reqCallbackMap.remove(key);
    }


    /**
     * Builds the lookup key, e.g. opcode 250 and reqId 7 give { "reqid": "7", "opcode": "250"}.
     * Registrants must use this same method because onResponse matches this exact text.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public static String getReqKey(int opcode, long reqId) {
        return String.format(Locale.ENGLISH, "{ \"reqid\": \"%d\", \"opcode\": \"%d\"}", reqId, opcode);
    }

    private SdkPluginImpl() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so class initialization gives
     * lazy, thread-safe creation.
     */
    private static class SingletonHolder {
        private static final SdkPluginImpl sInstance = new SdkPluginImpl();
    }

    public static SdkPluginImpl getInstance() {
        return SingletonHolder.sInstance;
    }

    private Context mContext;
    private String appVersion;
    private String deviceId;
    private IHttpService httpService;


    /**
     * Stores the values later returned by getNetType, getMobilePhoneImei and getAppVersion. Until
     * this is called they are null.
     */
    public void init(Context context, String mAppVersion, String mDeviceId) {
        mContext = context;
        appVersion = mAppVersion;
        deviceId = mDeviceId;
    }

    public void registerHttpService(IHttpService service) {
        httpService = service;
    }

    /**
     * Resolved once when the singleton is constructed, and used only to build the login extends
     * string.
     */
    private ImLibService mService = EmobileServiceLoader.load(ImLibService.class);


    @Override
    public String getLoginExtends() {
        return LoginDeviceInfo.getExtends(mService);
    }

    @Override
    public String getMobilePhoneImei() {
        return deviceId;
    }

    @Override
    public String getMobilePhoneModel() {

        // Maps the ROM name to a vendor label using case-sensitive matches, e.g. "coloros" gives
        // OPPO. Any unrecognised value gives ANDROID, and getRomInfo is called again for each
        // comparison.
        return "miui".equals(RomUtils.getRomInfo()) ? "MIUI"
                : "EMUI".equals(RomUtils.getRomInfo()) ? "EMUI"
                : "vivo".equals(RomUtils.getRomInfo()) ? "VIVO"
                : "coloros".equals(RomUtils.getRomInfo()) ? "OPPO" : "ANDROID";

    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public int getNetType() {
        // Sends the enum ordinal, so reordering that network type enum changes the number the SDK
        // receives.
        return NetworkUtils.getNetworkTypeForIm(mContext).ordinal();
    }

    @Override
    public boolean httpGet(long reqId, String url, String header, long timeout) {
        // With no service registered, nothing is sent and true is still returned. False comes only
        // from an exception while handing over the request, which is also logged with its URL;
        // httpPost below follows the same contract.
        if (httpService != null) {
            try {
                httpService.httpGet(reqId, url, header, timeout);
            } catch (Exception e) {
                e.printStackTrace();
                EmLogFileUtils.writeImHttpLog("httpGet url = " + url + "\n" + "error=" + e.toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean httpPost(long reqId, String url, byte[] post_data, String header, long timeout) {
        if (httpService != null) {
            try {
                httpService.httpPost(reqId, url, post_data, header, timeout);
            } catch (Exception e) {
                e.printStackTrace();
                EmLogFileUtils.writeImHttpLog("httpPost url = " + url + "\n" + "error=" + e.toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean httpUploadFile(long reqId, String url, String filePath, String header, long timeout) {
        // Unlike httpGet and httpPost, a missing service yields false here, and failures are not
        // written to the IM HTTP log.
        if (httpService != null) {
            try {
                httpService.httpUploadFile(reqId, url, filePath, header, timeout);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onResponse(String jsonKey, String jsonAction, String ext) {
        LogUtils.d(TAG, "sdk response -----> jsonKey: " + jsonKey);
        LogUtils.d(TAG, "sdk response -----> " + ext);
        // Returning early skips the lookup further down, so any callback registered for this
        // request stays in reqCallbackMap.
        if (TextUtils.isEmpty(jsonAction)) {
            LogUtils.e(TAG, "sdk response -----> jsonAction null!");
            return true;
        }

        // The action is parsed here only for the verbose log. A JSONException is printed and
        // processing continues, and the same bad text then fails inside the parser and callback
        // blocks below.
        try {
            LogUtils.v(TAG, "sdk response -----> jsonAction: " + new JSONObject(jsonAction).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request tag from CallbackMap is only logged.
        ResponseKey responseKey = GsonUtil.getObject(jsonKey, ResponseKey.class);
        String reqTag = CallbackMap.getCallbackTag(responseKey.reqid);
        if (!TextUtils.isEmpty(reqTag))
            LogUtils.d(TAG, "sdk response -----> request tag: " + reqTag);

        CallbackParser callbackParser = ParserMap.getParser(responseKey.opcode);

        if (callbackParser == null) {
            LogUtils.e(TAG,
                    String.format(Locale.getDefault(), "找不到 CallbackParser，回调码：%s", responseKey.opcode));
        } else {

            LogUtils.d(TAG, "sdk response -----> parser: " + callbackParser.getClass().getSimpleName());
            try {
                // The parser gets its own copy of the action with imcbseqid (the request id) and
                // opcode added. Parsing exceptions are logged and do not stop the callback step
                // below.
                JSONObject jsonObject = new JSONObject(jsonAction);
                jsonObject.put("imcbseqid", responseKey.reqid);
                jsonObject.put("opcode", responseKey.opcode);
                callbackParser.parse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, CommonUtils.convertException(e));
                WLog.d(TAG, CommonUtils.convertException(e));
            }
        }


        //管理注册的回调
        try {
            // Runs whether or not a parser was found. The callback gets a fresh JSONObject without
            // the added fields, and is removed only after onSuccess returns, which makes each
            // registration one-shot. Errors here are swallowed.
            String reqKey = SdkPluginImpl.getReqKey(responseKey.opcode, responseKey.reqid);
            if (!TextUtils.isEmpty(reqKey)) {
                ResultCallback<JSONObject> callback = SdkPluginImpl.getReqCallback(reqKey);
                if (callback != null) {
                    callback.onSuccess(new JSONObject(jsonAction));
                    SdkPluginImpl.unregisterReqCallback(reqKey);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public String getUserInfos(String uids) {

        // ret.ret starts at 1 and changes to 0 only after all user data is built. An absent or
        // empty users array, input with only non-normal users, or any exception therefore yields
        // {"ret":{"ret":1}} with no datas.
        JSONObject root = new JSONObject();
        JSONObject ret_obj = new JSONObject();
        List<UserInfo> infos = null;
        try {
            ret_obj.put("ret", 1);
            root.put("ret", ret_obj);

            JSONObject inputs = new JSONObject(uids);
            List<User> input_users = null;
            if (inputs.has("users")) {
                JSONArray ja_infos = inputs.getJSONArray("users");
                input_users = GsonUtil.getObjects(ja_infos.toString(), User.class);
            }
            // Drops users whose isNormalUser is false, e.g. for two input users with one not
            // normal, only one is looked up.
            if (input_users != null && input_users.size() != 0) {
                Iterator<User> it = input_users.iterator();
                while (it.hasNext()) {
                    User user = it.next();
                    if (!user.isNormalUser())
                        it.remove();
                }
            }
            if (input_users != null && input_users.size() != 0) {

                // blockingGet holds the calling thread until the provider emits the list.
                infos = WeaverIMClient.getUserInfoProvider().getUserInfo(input_users).blockingGet();


                JSONArray apiInfos = new JSONArray();
                for (UserInfo info : infos) {
                    JSONObject userObj = new JSONObject();

                    JSONObject ui = new JSONObject();
                    ui.put("cid", info.getCid());
                    ui.put("uid", info.getUid());
                    ui.put("sys_empid", info.getSys_empid());
                    ui.put("sys_imcid", info.getSys_imcid());
                    userObj.put("user", ui);
                    userObj.put("name", info.getName());
                    userObj.put("pinyin", info.getPinyin());
                    userObj.put("work_state", info.getWorkState());

                    apiInfos.put(userObj);
                }

                root.put("datas", apiInfos);
                // ret_obj is already inside root, so this put alone marks success; the re-put
                // below stores the same object.
                ret_obj.put("ret", 0);
                root.put("ret", ret_obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "GetUserInfos, result: \n" + root.toString());
        return root.toString();
    }

    @Override
    public String getNetOperatorName() {
        // Always returns empty, so no operator name is reported.
        return "";
    }
}
