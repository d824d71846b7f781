package com.zalmevel.app.web.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.log.AppLog;

/**
 * App links: urls of the app's own scheme ({@value #APP_LINK_SCHEME}://module/...). A link whose
 * module a screen of this app declares (an intent filter for the scheme and host) opens that
 * screen instead of a web page.
 */
public class AppLinkUtils {
    private static final String TAG = "AppLinkUtils";
    public static final String APP_LINK_SCHEME = "emobile";

    private AppLinkUtils() {
    }

    private static class Holder {
        private static final AppLinkUtils INSTANCE = new AppLinkUtils();
    }

    public static AppLinkUtils getDefault() {
        return Holder.INSTANCE;
    }

    /**
     * @return whether the url is of the app's link scheme
     */
    public boolean isLinkScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        return APP_LINK_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * @return whether the url is an app link that a screen of this app opens
     */
    public boolean isApplinkScheme(String url) {
        if (!isLinkScheme(url)) {
            return false;
        }
        Context context = UtilContext.getApp();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(moduleIntent(context, url), 0).isEmpty();
    }

    /**
     * Opens the screen of this app that handles the link.
     */
    public void gotoModule(String url, FragmentActivity activity) {
        if (activity == null || !isLinkScheme(url)) {
            return;
        }
        try {
            activity.startActivity(moduleIntent(activity, url));
        } catch (Exception e) {
            AppLog.e(TAG, "no module for " + url, e);
        }
    }

    private static Intent moduleIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
