package com.jaltenia.sdk.mobilecert.net;

/**
 * Result of a certificate server request, delivered on the main thread. {@code onSuccess} gets
 * the {@link com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse} of a reply whose code
 * is 0.
 */
public interface QHttpCallback {

    void onSuccess(Object data);

    /**
     * @param code the server's error code, or -1 when no reply arrived
     */
    void onError(int code, Exception e);
}
