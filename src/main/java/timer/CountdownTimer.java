package timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot or repeating timer on the main thread, in seconds.
 */
public class CountdownTimer {

    public interface Callback {
        /**
         * @param value the seconds waited (one-shot) or the tick number (repeating)
         */
        void onTime(long value);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    /**
     * Calls back once after {@code seconds}.
     */
    public void start(long seconds, Callback callback) {
        cancel();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (task == this) {
                    task = null;
                    callback.onTime(seconds);
                }
            }
        };
        task = r;
        handler.postDelayed(r, seconds * 1000L);
    }

    /**
     * Calls back after {@code delaySeconds}, then every {@code periodSeconds}.
     */
    public void schedule(long delaySeconds, long periodSeconds, Callback callback) {
        cancel();
        long period = Math.max(1, periodSeconds) * 1000L;
        Runnable r = new Runnable() {
            long count;

            @Override
            public void run() {
                if (task != this) {
                    return;
                }
                callback.onTime(count++);
                if (task == this) {
                    handler.postDelayed(this, period);
                }
            }
        };
        task = r;
        handler.postDelayed(r, Math.max(0, delaySeconds) * 1000L);
    }

    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
