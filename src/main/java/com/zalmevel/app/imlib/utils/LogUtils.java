/*
 * Passes each log call, with its tag and message unchanged, to AppLog at verbose, debug, info or
 * error level.
 */
package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.util.log.AppLog;

/**
 * Logging of the IM library, written through AppLog.
 */
public class LogUtils {

    /**
     * Not instantiable; the class is used only through its static methods.
     */
    private LogUtils() {
    }

    public static void v(String tag, String msg) {
        AppLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        AppLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        AppLog.e(tag, msg);
    }
}
