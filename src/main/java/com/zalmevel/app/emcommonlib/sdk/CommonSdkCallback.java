/*
 * Receives a native request's outcome, with the request id given as a string.
 */
package com.zalmevel.app.emcommonlib.sdk;

public abstract class CommonSdkCallback {
    public CommonSdkCallback() {
    }

    public abstract void onSuccess(String reqId, String content);

    public abstract void onError(String reqId, String content);
}
