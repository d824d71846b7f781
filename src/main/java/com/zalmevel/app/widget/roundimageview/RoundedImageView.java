/*
 * Clips drawing to a path rebuilt on every draw from the current size: a rounded rectangle for a
 * positive radius, otherwise the oval inscribed in the bounds. The setters only store their value
 * and invalidate, so changes show on the next onDraw, where the optional background fill is
 * painted inside the clip before the image.
 */
package com.zalmevel.app.widget.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view clipped to a rounded rectangle of {@link #setCornerRadius} (px), or to a circle
 * while no radius is set. Optionally fills its shape with a background colour first.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;
    private boolean mShouldDrawBackGround;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        this.mCornerRadius = radius;
        invalidate();
    }

    public void setDrawBackColor(int color) {
        mBackPaint.setColor(color);
        invalidate();
    }

    public void setShouldDrawBackGround(boolean shouldDrawBackGround) {
        this.mShouldDrawBackGround = shouldDrawBackGround;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        // A radius of zero or less falls back to the oval; on a non-square view that oval is an
        // ellipse, e.g. 200x100 gives a shape 200 wide and 100 tall.
        if (mCornerRadius > 0) {
            mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        } else {
            mClipPath.addOval(mBounds, Path.Direction.CW);
        }
        // Saving and restoring around the clip keeps it from limiting anything drawn on this
        // canvas after the image.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        if (mShouldDrawBackGround) {
            canvas.drawPath(mClipPath, mBackPaint);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
