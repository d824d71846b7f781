package com.zalmevel.app.businesskit.task.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.zalmevel.app.util.log.AppLog;

/**
 * Forced reminders of tasks: an attendance reminder keeps its notification (and vibration) until
 * it is stopped.
 */
public class ForceRemindUtil {

    private static final String TAG = "ForceRemindUtil";

    /** Notification id of the attendance force reminder. */
    public static final int ATTENDANCE_REMIND_NOTIFY_ID = 0x7A11;

    /**
     * Stops the attendance force reminder: removes its notification and stops the vibration
     * (on log-out and team switch).
     */
    public static void stopAttendanceForceRemind() {
        Context context = com.blankj.utilcode.util.Utils.getApp();
        if (context == null) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(ATTENDANCE_REMIND_NOTIFY_ID);
            }
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            AppLog.e(TAG, "stopAttendanceForceRemind: " + e);
        }
    }
}
