package com.zalmevel.app.util.rx;

import android.os.SystemClock;
import android.view.View;

import com.zalmevel.app.util.log.AppLog;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * Click handling that ignores repeated taps.
 */
public final class RxBindingUtils {
    private static final String TAG = "RxBindingUtils";
    /** Taps closer together than this count once. */
    private static final long CLICK_INTERVAL_MS = 500;

    private RxBindingUtils() {
    }

    /**
     * Calls action with the view on a click, at most once per 500 ms.
     */
    public static void setViewClicks(final View view, final Consumer<Object> action) {
        setViewClicks(view, CLICK_INTERVAL_MS, TimeUnit.MILLISECONDS, action);
    }

    /**
     * Calls action with the view on a click, at most once per the given interval.
     */
    public static void setViewClicks(final View view, long interval, TimeUnit unit, final Consumer<Object> action) {
        final long intervalMs = unit.toMillis(interval);
        if (view == null || action == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (mLastClick != 0 && now - mLastClick < intervalMs) {
                    return;
                }
                mLastClick = now;
                try {
                    action.accept(v);
                } catch (Exception e) {
                    AppLog.e(TAG, "click action failed", e);
                }
            }
        });
    }
}
