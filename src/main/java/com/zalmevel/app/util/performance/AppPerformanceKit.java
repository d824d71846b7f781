package com.zalmevel.app.util.performance;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.zalmevel.app.util.log.AppLog;

/**
 * Performance monitoring. Type "MONITOR_TYPE_BLOCK" watches the main thread: every message that
 * takes longer than {@link #BLOCK_THRESHOLD_MS} is logged with its duration and target.
 */
public class AppPerformanceKit {
    private static final String TAG = "AppPerformanceKit";
    public static final String MONITOR_TYPE_BLOCK = "MONITOR_TYPE_BLOCK";
    static final long BLOCK_THRESHOLD_MS = 300;

    private Application application;
    private boolean blockMonitoring = false;

    private static class Holder {
        private static final AppPerformanceKit INSTANCE = new AppPerformanceKit();
    }

    public static AppPerformanceKit getInstance() {
        return Holder.INSTANCE;
    }

    private AppPerformanceKit() {
    }

    public void init(Application application) {
        this.application = application;
    }

    /** Switches the given kind of monitoring on or off. */
    public void monitor(boolean enable, String type) {
        if (MONITOR_TYPE_BLOCK.equals(type)) {
            if (enable && !blockMonitoring) {
                Looper.getMainLooper().setMessageLogging(new BlockPrinter());
                blockMonitoring = true;
            } else if (!enable && blockMonitoring) {
                Looper.getMainLooper().setMessageLogging(null);
                blockMonitoring = false;
            }
        }
    }

    /** Looper logs ">>>>> Dispatching to ..." before and "<<<<< Finished to ..." after each message. */
    private static class BlockPrinter implements Printer {
        private long start = -1;

        @Override
        public void println(String x) {
            if (x == null) {
                return;
            }
            if (x.startsWith(">>>>> Dispatching")) {
                start = SystemClock.uptimeMillis();
            } else if (x.startsWith("<<<<< Finished") && start >= 0) {
                long cost = SystemClock.uptimeMillis() - start;
                start = -1;
                if (cost > BLOCK_THRESHOLD_MS) {
                    AppLog.w(TAG, "main thread blocked " + cost + " ms: " + x);
                }
            }
        }
    }
}
