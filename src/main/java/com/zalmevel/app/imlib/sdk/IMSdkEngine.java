package com.zalmevel.app.imlib.sdk;

import com.zalmevel.app.util.log.AppLog;

/**
 * Java side of the native IM engine (library "imsdk"). Requests go in through AsyncRequest and are
 * answered later through SdkPlugin.onResponse; the other methods answer at once.
 */
public class IMSdkEngine {

    private static class SingletonHolder {
        private static final IMSdkEngine mInstance = new IMSdkEngine();
    }

    public static IMSdkEngine getInstance() {
        return SingletonHolder.mInstance;
    }

    public native boolean InitIMSdk(SdkPlugin plugin, String sdkConfig);

    public native boolean UnInitIMSdk();

    public native boolean SetDevType(int devType);

    /** Sends request opCode with its JSON parameters; the reply carries reqId. */
    public native boolean AsyncRequest(long reqId, int opCode, String json);

    public native boolean OnHttpResponse(long callbackId, long httpCode, int errorCode, String errorInfo);

    public native String GetCliMsgId();

    public native String GetMaxMsgId();

    public native String GetMinMsgId();

    /** Server time in seconds. */
    public native String GetSerTime();

    public native boolean SetSensitiveLogType(long type);

    public native boolean OnNetTypeChange(int netType);

    public native boolean OnAppStatusChange(int status);

    public native boolean ShowLog(boolean show, long level);

    public native String GetSdkVersion();

    public native String GetLocalHomeSession();

    static {
        try {
            System.loadLibrary("imsdk");
            AppLog.i("IM_SDK", "imsdk loaded");
        } catch (Throwable e) {
            AppLog.e("IM_SDK", "imsdk not loaded: " + e.getMessage());
        }
    }
}
