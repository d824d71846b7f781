package com.zalmevel.app.util.downloadmanager.utils;

import com.zalmevel.app.util.log.AppLog;

public class LogUtils {
    public final static String PREFIX = "sw101 ";

    private static boolean debug = false;


    private static int showLength = 4 * 1000 - 1;

    public static void setDebug(boolean debug) {
        LogUtils.debug = debug;
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg The message you would like logged.
     */
    @Deprecated
    public static void v(String msg) {
        if (!debug)
            return;
        AppLog.v(getTAG(), msg);
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param TAG The tag you would like logged.
     * @param msg The message you would like logged.
     */
    @Deprecated
    public static void v(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.v(PREFIX + TAG,
                msg);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    @Deprecated
    public static void d(String msg) {
        if (!debug)
            return;
        AppLog.d(getTAG(), msg);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param TAG The tag you would like logged.
     * @param msg The message you would like logged.
     */
    @Deprecated
    public static void d(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.d(PREFIX + TAG,
                msg);
    }

    /**
     * Send an INFO log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        if (!debug)
            return;
        AppLog.i(getTAG(), msg);
    }

    /**
     * Send an INFO log message.
     *
     * @param TAG The tag you would like logged.
     * @param msg The message you would like logged.
     */


    public static void i(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.i(PREFIX + TAG,
                msg);
    }

    /**
     * Send a WARNING log message.
     *
     * @param msg The message you would like logged.
     */
    public static void w(String msg) {
        if (!debug)
            return;
        AppLog.w(getTAG(), msg);
    }

    public static void w(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.w(PREFIX + TAG,
                msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        if (!debug)
            return;
        AppLog.e(getTAG(), msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param TAG The tag you would like logged.
     * @param msg The message you would like logged.
     */
    public static void e(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.e(PREFIX + TAG,
                msg);
    }

    /**
     * Send an WTF log message.
     *
     * @param msg The message you would like logged.
     */
    public static void wtf(String msg) {
        if (!debug)
            return;
        AppLog.e(getTAG(), msg);
    }

    /**
     * Send an WTF log message.
     *
     * @param TAG The tag you would like logged.
     * @param msg The message you would like logged.
     */
    public static void wtf(String TAG, String msg) {
        if (!debug)
            return;
        AppLog.e(PREFIX + TAG,
                msg);
    }


    // 取调用栈中第一个下载模块类（非 LogUtils）的类名、方法名和行号作为 TAG
    private static String getTAG() {
        StringBuilder builder = new StringBuilder(PREFIX + " ");
        StackTraceElement[] tract = new Throwable()
                .getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stackTraceElement : tract) {
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.append(stackTraceElement.getClassName());
            if (stringBuilder.indexOf("com.yaoxiaowen.download") >= 0
                    && !stringBuilder.toString().contains("LogUtils")) {

                builder.append(stringBuilder.subSequence(stringBuilder.lastIndexOf(".") + 1, stringBuilder.length()));
                builder.append(" ");
                builder.append(stackTraceElement.getMethodName() + "()");
                builder.append(" " + stackTraceElement.getLineNumber() + " ");
                return builder.toString();
            }
        }
        return builder.toString();
    }

    public static void errorLog(String TAG, String meg) {
        if (!debug)
            return;
        if (meg.length() > showLength) {
            AppLog.e(TAG,
                    meg.substring(0, showLength));
            if (meg.length() - showLength > showLength)
                errorLog(TAG,
                        meg.substring(showLength,
                                meg.length()));
            else
                AppLog.e(TAG,
                        meg.substring(showLength,
                                meg.length()));
        } else {
            AppLog.e(TAG, meg);
        }
    }

}
