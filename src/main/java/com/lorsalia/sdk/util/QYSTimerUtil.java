package com.lorsalia.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A repeating timer on the main thread. Each tick passes the tick count, starting at 0.
 */
public class QYSTimerUtil {

    public interface OnTick {
        void onTick(long count);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    /**
     * Starts ticking after {@code delay}, then every {@code period}; a running interval is
     * cancelled first.
     */
    public void interval(long delay, long period, TimeUnit unit, OnTick onTick) {
        cancel();
        final long periodMs = Math.max(1, unit.toMillis(period));
        task = new Runnable() {
            long count;

            @Override
            public void run() {
                if (task != this) {
                    return;
                }
                onTick.onTick(count++);
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(task, Math.max(0, unit.toMillis(delay)));
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
