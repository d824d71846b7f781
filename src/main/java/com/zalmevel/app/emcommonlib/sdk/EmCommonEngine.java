/*
 * Singleton Java side of the emcommonsdk native library, whose methods are all native: setup with
 * a plugin and config string, teardown, async calls, a debug hook and id generation.
 */
package com.zalmevel.app.emcommonlib.sdk;

import com.zalmevel.app.util.log.AppLog;

public class EmCommonEngine {

    private static class SingletonHolder {
        private static final EmCommonEngine mInstance = new EmCommonEngine();
    }

    public static EmCommonEngine getInstance() {
        return EmCommonEngine.SingletonHolder.mInstance;
    }

    public native boolean InitEmCommonSdk(long handle, Object plugin, String config);

    public native boolean UnInitEmCommonSdk(long handle);

    public native boolean EmCommonAsyncCall(long trace_id, long req_id, int op_code, String json_data);

    public native boolean EmCommonDebug();

    public native long EmCommonMakeId();

    static {
        try {
            System.loadLibrary("emcommonsdk");
            AppLog.i("EMCOMMONSDK", "success");
        } catch (Exception e) {
            AppLog.i("EMCOMMONSDK", e.getMessage());
            e.printStackTrace();
        }
    }

}
