/*
 * Sends JSON requests to the native engine from EmCommonEngine, first registering any callback
 * under the request id so CommonSdkPluginImpl can route the reply.
 */
package com.zalmevel.app.emcommonlib.sdk;

import org.json.JSONObject;

public abstract class BaseCommonClient {
    static final String keyFormat = "{ \"reqid\": \"%d\", \"opcode\": \"%d\"}";
    protected EmCommonEngine nativeObj;

    public BaseCommonClient() {
        this.nativeObj = EmCommonEngine.getInstance();
    }

    public boolean nativeRequest(String request_data, EmOpCode opcode, Object callback) {
        return this.nativeRequest(0L, request_data, opcode, callback);
    }

    public boolean nativeRequest(long req_id, String request_data, EmOpCode opcode, Object callback) {
        if (req_id == 0L) {
            try {
                req_id = (new JSONObject(request_data)).optLong("req_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A zero id falls back to the JSON's req_id, then to a fresh native id; that id goes out
        // as both trace and request id.
        long reqId = req_id == 0L ? this.nativeObj.EmCommonMakeId() : req_id;
        if (callback != null) {
            CommonCallBackMap.registerCallback(reqId, callback);
        }
        return this.nativeObj.EmCommonAsyncCall(reqId, reqId, opcode.getCode(), request_data);
    }
}
