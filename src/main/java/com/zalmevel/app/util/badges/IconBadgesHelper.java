/*
 * Pushes an unread count to the launcher icon badge by one of three routes chosen from
 * Build.MANUFACTURER. Huawei and Honor get a content-provider call, vivo gets its own broadcast,
 * and every other maker gets the generic badge-count broadcast. Each route names the app by
 * package and by the class of its launch activity. Errors are logged, not thrown.
 */
package com.zalmevel.app.util.badges;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.log.AppLog;

import java.util.Locale;

/**
 * Shows the unread count on the launcher icon, on launchers that offer a badge interface
 * (Huawei/Honor, vivo, Samsung and others that take the common badge broadcast).
 */
public final class IconBadgesHelper {
    private static final String TAG = "IconBadgesHelper";

    private IconBadgesHelper() {
    }

    /**
     * @param count the number to show; 0 or less clears the badge
     */
    public static void setBadgeNum(int count) {
        Context context = UtilContext.getApp();
        if (context == null) {
            return;
        }
        // Negative counts are sent as 0, for example -3 becomes 0.
        int num = Math.max(count, 0);
        String launcherClass = getLauncherClassName(context);
        if (launcherClass == null) {
            // Every route needs the launch activity's class name, so an app with no launcher entry
            // sends nothing.
            return;
        }
        // Locale.ROOT keeps the match independent of the device language. A null manufacturer
        // becomes "" and falls to the generic broadcast.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        try {
            if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", launcherClass);
                extra.putInt("badgenumber", num);
                context.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else if (manufacturer.contains("vivo")) {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra("className", launcherClass);
                intent.putExtra("notificationNum", num);
                // From Android 8 on, implicit broadcasts skip manifest receivers of apps in the
                // background. This flag asks for them to be included.
                intent.addFlags(0x01000000); // FLAG_RECEIVER_INCLUDE_BACKGROUND
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", num);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClass);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // A launcher without the expected provider, or a refused broadcast, ends here and
            // leaves the badge untouched.
            AppLog.e(TAG, "setBadgeNum failed", e);
        }
    }

    private static String getLauncherClassName(Context context) {
        // Null when the package declares no launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        ComponentName component = launch.getComponent();
        return component == null ? null : component.getClassName();
    }
}
