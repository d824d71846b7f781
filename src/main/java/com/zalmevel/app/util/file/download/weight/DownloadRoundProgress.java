/*
 * A custom view that draws a circular progress ring: a full background circle, with an arc over it
 * whose sweep is progress/max of 360 degrees. setProgress clamps the value and requests a redraw
 * through postInvalidate, which may be called off the UI thread. The volatile field lets onDraw
 * see the latest value.
 */
package com.zalmevel.app.util.file.download.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0..max). setProgress may be called
 * from any thread.
 */
public class DownloadRoundProgress extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int progress = 0;
    private int max = 100;

    public DownloadRoundProgress(Context context) {
        this(context, null);
    }

    public DownloadRoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadRoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 4 dp, converted to pixels with the screen density, so the ring keeps its
        // thickness on every screen.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#5D9CEC"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke because strokes are centred on the path; without
        // the inset, the ring's outer edge would be clipped at the view bounds.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // Starting at -90 degrees puts the arc's start at the top. For example, progress 25 of 100
        // sweeps 90 degrees, a quarter of the ring.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
