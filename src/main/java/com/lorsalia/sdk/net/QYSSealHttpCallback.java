package com.lorsalia.sdk.net;

/**
 * Answer of a seal server call, on the main thread: the parsed reply, or the server's error
 * code and message (-1 for a network or parse failure).
 */
public interface QYSSealHttpCallback {

    void onSuccess(Object o);

    void onError(int errorCode, String errorMsg);
}
