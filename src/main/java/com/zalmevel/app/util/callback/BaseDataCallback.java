package com.zalmevel.app.util.callback;

/**
 * Result of loading the base configuration: fresh from the server, from the cache, or failed.
 */
public interface BaseDataCallback {

    void onSuccess();

    void onCached();

    void onFail(String msg);
}
