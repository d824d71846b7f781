/*
 * Installs a singleton as the process's default uncaught-exception handler; it turns a crash into
 * a CrashModel, writes it to a report file and passes it to the registered CrashHandler before
 * killing the process. init must run first so the context and handler are set. The earlier default
 * handler is kept and used only when there is no CrashHandler or no model could be built. The
 * model takes type, message and location from the innermost cause but its stack trace from the
 * whole chain.
 */
package com.zalmevel.app.util.crash;

import android.content.Context;
import android.os.Build;

import com.zalmevel.app.util.crash.domain.CrashModel;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes a crash report under the exception directory ("crash"),
 * hands the {@link CrashModel} to the handler (which opens the crash page), then ends the process.
 */
public class AppCrashCaught implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppCrashCaught";

    /** Receives the crash before the process ends. */
    public interface CrashHandler {
        void onCatchCrash(CrashModel crashModel);
    }

    private Context context;
    private CrashHandler crashHandler;
    /**
     * The handler installed before init; it gets the crash only when this class cannot hand it to
     * a CrashHandler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static class Holder {
        private static final AppCrashCaught INSTANCE = new AppCrashCaught();
    }

    public static AppCrashCaught getInstance() {
        return Holder.INSTANCE;
    }

    private AppCrashCaught() {
    }

    public void init(Context context, CrashHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.crashHandler = handler;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the swap when this is already the default keeps a second init from storing this
        // object as its own fallback, which would make uncaughtException call itself.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashModel model = null;
        // Any failure while reporting is logged and swallowed so the code below still decides how
        // the process ends.
        try {
            model = buildModel(thread, throwable);
            writeReport(model);
            if (crashHandler != null) {
                crashHandler.onCatchCrash(model);
            }
        } catch (Throwable e) {
            AppLog.e(TAG, "crash handling failed: " + e.getMessage());
        }
        // With no CrashHandler, or when buildModel threw, the crash goes to the earlier handler if
        // there is one; otherwise, and whenever a model was built and handed over, the process is
        // killed.
        if (crashHandler == null || model == null) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
                return;
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private CrashModel buildModel(Thread thread, Throwable throwable) {
        CrashModel model = new CrashModel();
        Throwable root = throwable;
        // Walks to the innermost cause, stopping at a self-referencing cause; e.g. a
        // RuntimeException wrapping an IOException reports IOException with its message and top
        // frame.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        model.setThreadName(thread == null ? "" : thread.getName());
        model.setExceptionType(root.getClass().getName());
        model.setExceptionMsg(root.getMessage());
        StackTraceElement[] elements = root.getStackTrace();
        if (elements != null && elements.length > 0) {
            model.setClassName(elements[0].getClassName());
            model.setMethodName(elements[0].getMethodName());
            model.setLineNumber(elements[0].getLineNumber());
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        model.setStackTrace(sw.toString());
        model.setTime(System.currentTimeMillis());
        model.setDevice(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        model.setVersionName(com.blankj.utilcode.util.AppUtils.getAppVersionName());
        return model;
    }

    private void writeReport(CrashModel model) {
        // The file name is the crash time formatted to the second in the device locale.
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date(model.getTime()));
        String path = AppFileUtils.getExceptionDir() + File.separator + "crash" + File.separator + "crash-" + name + ".txt";
        AppFileUtils.writeFileFromString(path, model.toReport(), false);
    }
}
