/*
 * Keeps one lazily created instance whose constructor registers a HookMonitor. Each init call
 * queues a task on AppExecutors' diskIO() executor. That task runs every monitor against the
 * application and logs a warning for each one that reports a risk.
 */
package com.zalmevel.app.util.monitor;

import android.app.Application;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.monitor.function.HookMonitor;
import com.zalmevel.app.util.monitor.function.Monitor;
import com.zalmevel.app.util.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the environment checks (hooking frameworks) once at start-up, off the main thread, and
 * keeps the result.
 */
public class AppMonitor {
    private static final String TAG = "AppMonitor";

    private final List<Monitor> monitors = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final AppMonitor INSTANCE = new AppMonitor();
    }

    public static AppMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private AppMonitor() {
        monitors.add(new HookMonitor());
    }

    public void init(final Application application) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (Monitor monitor : monitors) {
                    try {
                        if (monitor.monitor(application)) {
                            AppLog.w(TAG, monitor.getClass().getSimpleName() + " found a risk");
                        }
                    } catch (Throwable e) {
                        AppLog.e(TAG, "monitor failed: " + e.getMessage());
                    }
                }
            }
        });
    }
}
