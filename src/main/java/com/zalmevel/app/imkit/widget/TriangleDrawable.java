/*
 * Fills a downward triangle across its bounds in one colour, with the base along the top edge and
 * the tip at the middle of the bottom edge. The path is rebuilt from the current bounds on each
 * draw. Alpha and colour filter go to the shared paint and request a redraw.
 */
package com.zalmevel.app.imkit.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle pointing down, filling its bounds (the arrow under a speech bubble).
 */
public class TriangleDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleDrawable(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        path.reset();
        path.moveTo(b.left, b.top);
        path.lineTo(b.right, b.top);
        // The tip sits at the bottom centre: bounds (0,0)-(20,10) give the points (0,0), (20,0)
        // and (10,10).
        path.lineTo(b.left + b.width() / 2f, b.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
