package com.zalmevel.app.util.callback;

/**
 * Result of preparing the offline web app package.
 */
public interface OfflineAppInitCallback {

    void onSuccess();

    void onFail(String msg);
}
