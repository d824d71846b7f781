/*
 * Paints a white mask with a round hole, a status ring on the hole's edge and an optional tip line
 * above it, all recomputed in onDraw from the current size. The ring colour follows activeLive,
 * and the tip text is drawn only when not empty.
 */
package com.zalmevel.library.mlkitface.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the face screen: dims everything outside a round window over the camera preview and
 * draws the current tip above it. The ring turns green while a liveness action is active.
 */
public class FaceDetectRoundView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String tipTopText = "";
    private boolean activeLive;

    public FaceDetectRoundView(Context context) {
        this(context, null);
    }

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the 20-unit text follow the user's font size setting as well as
        // screen density.
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIsActiveLive(boolean activeLive) {
        this.activeLive = activeLive;
        invalidate();
    }

    public void setTipTopText(String text) {
        tipTopText = text == null ? "" : text;
        // postInvalidate can be called from any thread, unlike the invalidate in setIsActiveLive.
        postInvalidate();
    }

    public String getTipTopText() {
        return tipTopText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The hole's radius is 35% of the smaller side, e.g. 1080x1920 gives 378 px.
        float radius = Math.min(getWidth(), getHeight()) * 0.35f;
        path.reset();
        // With even-odd filling the circle inside the rectangle is left unpainted, so the preview
        // shows through only there.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        ringPaint.setColor(activeLive ? Color.parseColor("#2DC76D") : Color.parseColor("#C8C8C8"));
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (!TextUtils.isEmpty(tipTopText)) {
            // The baseline sits one text size above the top of the circle.
            canvas.drawText(tipTopText, cx, cy - radius - textPaint.getTextSize(), textPaint);
        }
    }
}
