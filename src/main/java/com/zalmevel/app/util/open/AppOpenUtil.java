/*
 * Hands a URL to any app that accepts a browsable VIEW intent, started from the application
 * context. A null context or an empty URL returns at once. A launch that throws, for example when
 * nothing can open the URL, is logged and goes no further.
 */
package com.zalmevel.app.util.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.log.AppLog;

/**
 * Opens content outside the app.
 */
public final class AppOpenUtil {
    private static final String TAG = "AppOpenUtil";

    private AppOpenUtil() {
    }

    /**
     * Opens the URL in the system browser (or whichever app handles it).
     */
    public static void launchSystemBrowser(String url) {
        Context context = UtilContext.getApp();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The application context is not an activity, so starting an activity from it needs a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "no app can open " + url, e);
        }
    }
}
