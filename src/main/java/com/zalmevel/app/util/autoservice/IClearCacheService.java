package com.zalmevel.app.util.autoservice;

import android.content.Context;

/**
 * Clears the app's file, web and user-data caches.
 */
public interface IClearCacheService {

    void clearFileCache(Context context, boolean isShowToast, String toastContent);

    void clearWebCache(Context context, boolean isShowToast, String toastContent);

    /**
     * Asks for confirmation first unless skipConfirm is true.
     */
    void clearAllCache(Context context, boolean isShowToast, String toastContent, boolean skipConfirm);

    void clearAllCacheForDeskTop(Context context);

    void clearWebLocalFile(Context context, boolean isShowToast);
}
