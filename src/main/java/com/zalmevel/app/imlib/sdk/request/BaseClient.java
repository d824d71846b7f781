package com.zalmevel.app.imlib.sdk.request;

import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.sdk.CallbackMap;
import com.zalmevel.app.imlib.sdk.IMSdkEngine;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.SdkPluginImpl;
import com.zalmevel.app.imlib.utils.LogUtils;

import org.json.JSONObject;

/**
 * Base of the request clients: registers the caller's callback under a fresh sequence id and
 * hands the request to the engine. The reply reaches the callback through
 * SdkPluginImpl.onResponse, ParserMap and CallbackMap.
 */
public abstract class BaseClient {

    protected final IMSdkEngine nativeObj = IMSdkEngine.getInstance();

    /** Returns whether the engine accepted the request. */
    protected boolean nativeRequest(String json, SdkOpCode opCode, String tag, Object callback) {
        long seqId = NativeClient.getInstance().GetSeqId();
        CallbackMap.put(seqId, callback, tag);
        boolean accepted = send(seqId, opCode.getCode(), json, tag);
        if (!accepted) {
            CallbackMap.remove(seqId);
        }
        return accepted;
    }

    /**
     * Sends a request by its raw code; the raw reply goes to callback, registered in SdkPluginImpl
     * under the request key.
     */
    protected boolean nativeRequestForLocal(int opCode, String json, ResultCallback<JSONObject> callback) {
        long seqId = NativeClient.getInstance().GetSeqId();
        String reqKey = SdkPluginImpl.getReqKey(opCode, seqId);
        CallbackMap.put(seqId, null, "requestSdk:" + opCode);
        SdkPluginImpl.registerReqCallback(reqKey, callback);
        boolean accepted = send(seqId, opCode, json, "requestSdk");
        if (!accepted) {
            CallbackMap.remove(seqId);
            SdkPluginImpl.unregisterReqCallback(reqKey);
        }
        return accepted;
    }

    private boolean send(long seqId, int opCode, String json, String tag) {
        try {
            LogUtils.d("IM_SDK", "----> " + tag + " seq: " + seqId + " op: " + opCode);
            return nativeObj.AsyncRequest(seqId, opCode, json);
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("IM_SDK", "engine not available: " + tag);
            return false;
        }
    }
}
