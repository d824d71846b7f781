/*
 * Draws a battery charge inside its padding, either as one bar whose width follows a percentage or
 * as up to five equal segments for a level reading. Nothing is drawn until a paint is set.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalia.sdk.net.model.BatteryType;

/**
 * The charge inside the battery icon: a bar filled to {@code progress} percent, or
 * {@code progress} of five segments in LEVEL mode, in the colour of {@link #paint}.
 */
public class QYSBatteryView extends View {

    public BatteryType batteryType = BatteryType.PERCENT;
    public int progress;
    public Paint paint;

    public QYSBatteryView(Context context) {
        this(context, null);
    }

    public QYSBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        if (batteryType == BatteryType.LEVEL) {
            // Example: a content width of 100 gives a gap of max(1, 4) = 4 and segments (100 − 16)
            // / 5 = 16.8 wide, with the third starting 41.6 from the left; a progress above 5
            // still draws five.
            float gap = Math.max(1f, width / 25f);
            float segment = (width - gap * 4) / 5f;
            for (int i = 0; i < progress && i < 5; i++) {
                float x = left + i * (segment + gap);
                canvas.drawRect(x, top, x + segment, top + height, paint);
            }
        } else {
            // progress is clamped to 0–100, so 150 fills the whole width and −5 draws nothing.
            canvas.drawRect(left, top, left + width * Math.max(0, Math.min(100, progress)) / 100f, top + height, paint);
        }
    }
}
