/*
 * Checks notification state for the current activity and reports through the callback: true when
 * notifications are already on, false in every other case. When they are off and the last prompt
 * is at least the interval old, it stores the current time and shows a dialog that cannot be
 * cancelled. Its positive button opens the system notification settings. The callback fires once
 * on each path, either right away or when a dialog button is tapped.
 */
package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.zalmevel.app.util.R;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

/**
 * Asks the user to turn notifications on when they are off, at most once every
 * {@link #REMIND_INTERVAL_MS} (the time of the last prompt is kept in the cache).
 */
public class NotificationPermissionUtils {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
     */
    static final long REMIND_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;
    private static final String KEY_LAST_REMIND = "KEY_NOTIFICATION_PERMISSION_REMIND_TIME";

    /** Whether notifications are on after the check (false also when the user was asked). */
    public interface ResultCallback {
        void onResult(boolean enabled);
    }

    private NotificationPermissionUtils() {
    }

    public static void requestPermissionWithTimeCheck(final ResultCallback callback) {
        final Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            deliver(callback, false);
            return;
        }
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            deliver(callback, true);
            return;
        }
        long now = System.currentTimeMillis();
        // A missing entry reads as 0, so the first check always passes the interval test.
        long last = AppCacheUtils.get(CacheType.DEFAULT, KEY_LAST_REMIND, 0L);
        if (now - last < REMIND_INTERVAL_MS) {
            deliver(callback, false);
            return;
        }
        // The time is saved before the dialog shows, so a prompt counts toward the interval
        // whichever button the user picks.
        AppCacheUtils.putLong(CacheType.DEFAULT, KEY_LAST_REMIND, now);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_notification_permission_title)
                .setMessage(R.string.util_notification_permission_message)
                .setPositiveButton(R.string.util_notification_permission_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(activity);
                        // Reports false because the user has only been sent to settings; the
                        // setting has not changed yet.
                        deliver(callback, false);
                    }
                })
                .setNegativeButton(R.string.util_notification_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(callback, false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private static void openSettings(Activity activity) {
        Intent intent;
        // Android 8.0 and later have a per-app notification settings page keyed by package; older
        // versions open the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    private static void deliver(ResultCallback callback, boolean enabled) {
        if (callback != null) {
            callback.onResult(enabled);
        }
    }
}
