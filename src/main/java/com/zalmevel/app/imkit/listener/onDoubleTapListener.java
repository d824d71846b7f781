package com.zalmevel.app.imkit.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Click listener that tells a double tap from a single tap: a second click within
 * {@link #DOUBLE_TAP_TIMEOUT} ms is a double tap; otherwise the single tap is reported once the
 * timeout has passed.
 */
public abstract class onDoubleTapListener implements View.OnClickListener {

    private static final long DOUBLE_TAP_TIMEOUT = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastClickTime;
    private Runnable pendingSingleTap;

    @Override
    public void onClick(final View v) {
        long now = System.currentTimeMillis();
        if (pendingSingleTap != null && now - lastClickTime < DOUBLE_TAP_TIMEOUT) {
            handler.removeCallbacks(pendingSingleTap);
            pendingSingleTap = null;
            lastClickTime = 0;
            onDoubleTapClick(v);
            return;
        }
        lastClickTime = now;
        pendingSingleTap = new Runnable() {
            @Override
            public void run() {
                pendingSingleTap = null;
                onSingleTopClick(v);
            }
        };
        handler.postDelayed(pendingSingleTap, DOUBLE_TAP_TIMEOUT);
    }

    public abstract void onDoubleTapClick(View v);

    /** A single tap; nothing by default. */
    public void onSingleTopClick(View v) {
    }
}
