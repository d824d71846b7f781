/*
 * Fills its bounds with a translucent black rectangle and, when there is text, centres it on top
 * in white at 18sp. setText and setAlpha call invalidateSelf so the drawable redraws, and a colour
 * filter affects only the text.
 */
package com.zalmevel.app.businesskit.module.message.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A half-transparent dark mask with a short white text in its centre, laid over the last preview
 * image to tell how many more items follow (e.g. "+2").
 */
public class MaskWithTextDrawable extends Drawable {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String text = "";

    public MaskWithTextDrawable(Context context) {
        // ARGB 0x80000000 is black at alpha 0x80, about half opaque.
        maskPaint.setColor(0x80000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        // Null is stored as "", which draw treats as no text.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, maskPaint);
        if (text.isEmpty()) {
            return;
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting the text bounds' centre puts the middle of the glyphs on the centre of the
        // bounds: with the bounds centred at y=50 and text bounds from -20 to 0, the baseline is
        // 50+10=60.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The mask keeps half of the requested alpha, so setAlpha(255) gives it 127.
        maskPaint.setAlpha(alpha / 2);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
