package com.zalmevel.app.callkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that hides itself a moment after it was last shown (the speaking-volume icon).
 */
public class FleetingImageView extends AppCompatImageView {
    private static final long HIDE_DELAY_MS = 1000L;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FleetingImageView(Context context) {
        super(context);
    }

    public FleetingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FleetingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the view after the delay; a new call restarts the delay.
     */
    public void hideDelay() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
