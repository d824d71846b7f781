/*
 * Writes seal-session log lines to the app log on every call, and also appends them with a
 * timestamp to a file under the app's files directory while a file is set between init and
 * release. All methods share one static file reference under the class lock.
 */
package com.lorsalia.sdk.util;

import android.content.Context;

import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of a seal-use session: each line goes to the app log and, between {@link #init} and
 * {@link #release}, to {@code <files>/qys_log/seal.log}.
 */
public final class QysSealLogger {

    private static final String TAG = "QysSeal";
    private static File logFile;

    private QysSealLogger() {
    }

    public static synchronized void init(Context context) {
        File dir = new File(context.getFilesDir(), "qys_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logFile = new File(dir, "seal.log");
    }

    public static synchronized void log(String msg) {
        AppLog.i(TAG, msg);
        // Before init or after release, lines reach only the app log.
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Opening in append mode for each line keeps earlier lines and leaves no writer open
        // between calls.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            AppLog.e(TAG, "seal log not written: " + e.getMessage());
        }
    }

    public static synchronized void release() {
        logFile = null;
    }
}
