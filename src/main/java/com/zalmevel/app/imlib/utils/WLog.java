package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.EmLogFileUtils;

/**
 * Warnings of the IM library that are also kept in the IM log file.
 */
public class WLog {

    private static final String TAG = "WLog";

    private WLog() {
    }

    public static void d(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        AppLog.e(tag, msg);
        try {
            EmLogFileUtils.writeImsdkInitLog(tag + ": " + msg);
        } catch (Exception ignored) {
        }
    }
}
