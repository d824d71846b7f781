/*
 * Wraps the native common SDK behind one shared client: each request method builds a JSON string
 * and hands it, with an operation code and the caller's callback, to nativeRequest from the base
 * class, returning that call's boolean. Init and uninit go through InitEmCommonSdk and
 * UnInitEmCommonSdk and share the static Constants.hasInitLocalService flag. That flag blocks a
 * second init and decides whether startLocalService first refreshes the gateway config. Request
 * ids come from EmCommonMakeId, which getTraceId also exposes. Gateway address and database path
 * are read from Constants and AppFileUtils at call time, so changes there apply to the next
 * request.
 */
package com.zalmevel.app.emcommonlib.sdk;

import android.icu.util.TimeZone;

import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

/*
 *  @Desc: SDK native client
 */

public class NativeCommonClient extends BaseCommonClient {
    /**
     * The JVM creates sInstance only when getInstance first touches this holder, so construction
     * is lazy and thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final NativeCommonClient sInstance = new NativeCommonClient();
    }

    public static NativeCommonClient getInstance() {
        return SingletonHolder.sInstance;
    }

    public boolean initSpeechSdk() {
        // When Constants.isCurrentStartProxy is set, speech init is skipped and false is returned
        // without touching the native layer.
        if (Constants.isCurrentStartProxy) {
            return false;
        } else {
            // Builds a separate instance rather than the singleton, but the init guard is the
            // static Constants.hasInitLocalService, so only one of the speech and common inits can
            // be active at a time.
            return new NativeCommonClient().initCommonSdk(true);
        }
    }

    /**
     * Full init that sends the gateway, database and time zone config; see the private overload.
     */
    public boolean initCommonSdk() {
        return initCommonSdk(false);
    }

    /**
     * The flag is set before the native call and cleared again if InitEmCommonSdk fails, so a
     * later call can retry.
     */
    private boolean initCommonSdk(boolean isSpeech) {
        if (Constants.hasInitLocalService) {
            return false;
        }
        Constants.hasInitLocalService = true;
        CommonSdkPluginImpl sdkPlugin = CommonSdkPluginImpl.getInstance();
        // The speech path passes the empty JSON object "{}" as config, so no database path,
        // gateway or time zone reaches the native side.
        if (isSpeech) {
            boolean speechResult = nativeObj.InitEmCommonSdk(nativeObj.EmCommonMakeId(), sdkPlugin, "{}");
            if (!speechResult) {
                Constants.hasInitLocalService = false;
            }
            return speechResult;
        }

        // Offset from UTC at the current instant, so daylight saving is included; for a UTC+8 zone
        // getOffset gives 28,800,000 ms, divided by 1000 that is 28800, sent as the string
        // "28800".
        int zoneOffset = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L);
        CommonSdkConfig bean = new CommonSdkConfig();
        bean.dbDirPath = AppFileUtils.getCommonSdkPathForDb();
        bean.gatewayAddr = Constants.gateWayAddress;
        bean.timeZoneOffsetSec = zoneOffset + "";

        // The bean is serialised with Gson into the params string that InitEmCommonSdk receives.
        String params = GsonUtil.toJson(bean);
        boolean result = nativeObj.InitEmCommonSdk(nativeObj.EmCommonMakeId(), sdkPlugin, params);
        if (!result) {
            Constants.hasInitLocalService = false;
        }
        return result;
    }

    /**
     * The flag is cleared only when uninit succeeds; on failure it stays set, so initCommonSdk
     * keeps returning false.
     */
    public boolean unInitCommonSdk() {
        boolean result = nativeObj.UnInitEmCommonSdk(nativeObj.EmCommonMakeId());
        if (result) {
            Constants.hasInitLocalService = false;
        }
        return result;
    }


    public boolean getSdkVersion(CommonSdkCallback callback) {
        // The request carries only a fresh req_id; any exception from put is printed and the
        // request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_id", nativeObj.EmCommonMakeId() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(
                jsonObject.toString(), EmOpCode.kOPGetSdkVersionParams, callback);
    }

    public boolean startLocalService(final CommonSdkCallback callback) {
        // Already initialised: push the gateway config first, then start the service
        if (Constants.hasInitLocalService) {
            // The update's own return value is ignored and the method returns false right after
            // issuing it, so the start result reaches the caller only through callback.
            updateGateWaryInfo(new CommonSdkCallback() {
                @Override
                public void onSuccess(String nativeCallBackReqId, String backResultJson) {
                    AppLog.i(
                            "GateWayTestTTT",
                            "updateGateWaryInfo:onSuccess:" + backResultJson);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("req_id", nativeObj.EmCommonMakeId() + "");
                        jsonObject.put("allowExternalConnections", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The start request is sent only after the gateway update succeeds, and with
                    // the caller's callback, so its result goes straight to the caller.
                    nativeRequest(jsonObject.toString(),
                            EmOpCode.kOPStartLocalServiceParams, callback);
                }

                @Override
                public void onError(String nativeCallBackReqId, String backResultJson) {
                    AppLog.i(
                            "GateWayTestTTT",
                            "updateGateWaryInfo:onError:" + backResultJson);
                    // A failed update goes to the caller's onError and the service is not started.
                    callback.onError(nativeCallBackReqId, backResultJson);
                }
            });
            return false;
        }
        // Not yet initialised: the start request goes out directly, without a gateway update
        // first.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_id", nativeObj.EmCommonMakeId() + "");
            jsonObject.put("allowExternalConnections", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(jsonObject.toString(), EmOpCode.kOPStartLocalServiceParams, callback);
    }

    /**
     * Sends the full config under cfg: database path, gateway address, debug log level, and
     * gatewayNoTls false; unlike most requests here it has no req_id.
     */
    public boolean updateGateWaryInfo(CommonSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        JSONObject configObject = new JSONObject();
        try {
            configObject.put("dbDirPath", AppFileUtils.getCommonSdkPathForDb());
            configObject.put("gatewayAddr", Constants.gateWayAddress);
            configObject.put("logLevel", "debug");
            configObject.put("gatewayNoTls",false);
            jsonObject.put("cfg", configObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(jsonObject.toString(), EmOpCode.kOPUpdateServiceParams, callback);
    }

    public boolean stopLocalService(CommonSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // Sends the empty JSON object "{}", with no req_id.
        return nativeRequest(
                jsonObject.toString(), EmOpCode.kOPStopLocalServiceParams, callback);
    }

    /**
     * The id is wrapped as {"type":"authETeamsID","data":{"eteamsID":...}}, with no req_id.
     */
    public boolean loginGateWay(String eteamsID, CommonSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "authETeamsID");
            JSONObject dataObject = new JSONObject();
            dataObject.put("eteamsID", eteamsID);
            jsonObject.put("data", dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(jsonObject.toString(), EmOpCode.kOPLoginGateWayParams, callback);
    }

    /**
     * Only gatewayAddr goes under cfg, taken from the argument rather than Constants, so unlike
     * updateGateWaryInfo no database path or log settings are sent.
     */
    public boolean modifyLocalServiceConfig(String gateWayAddress, CommonSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_id", nativeObj.EmCommonMakeId() + "");
            JSONObject configObject = new JSONObject();
            configObject.put("gatewayAddr", gateWayAddress);
            jsonObject.put("cfg", configObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(jsonObject.toString(), EmOpCode.kOPModifyConfigParams, callback);
    }


    public boolean getAuthInfo(CommonSdkCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("req_id", nativeObj.EmCommonMakeId() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeRequest(jsonObject.toString(), EmOpCode.kOPGetProxyInfoParams, callback);
    }

    /**
     * Same source as the req_id values above; NativeEmSdkClient.getTraceId delegates here.
     */
    public long getTraceId() {
        return nativeObj.EmCommonMakeId();
    }
}
