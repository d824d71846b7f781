package com.zalmevel.app.web.offlineApp;

/**
 * Result of opening an offline app: the url to load, or why it can't be opened.
 */
public interface OpenCallback {

    void onSuccess(String url);

    void onFail(String msg);
}
