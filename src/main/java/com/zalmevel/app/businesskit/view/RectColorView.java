/*
 * A clickable colour swatch that draws its colour as a rounded rectangle, inset so the selection
 * ring drawn around it in the same colour fits within the view. The colour and corner radius come
 * from XML attributes, defaulting to gray and 4dp.
 */
package com.zalmevel.app.businesskit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevel.app.businesskit.R;

/**
 * A colour swatch: a rounded rectangle filled with its colour (attribute {@code rectColor}),
 * outlined with a ring while selected.
 */
public class RectColorView extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mColor;
    private final float mRadius;
    private final float mRingWidth;

    public RectColorView(Context context) {
        this(context, null);
    }

    public RectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectColorView);
        mColor = a.getColor(R.styleable.RectColorView_rectColor, Color.GRAY);
        mRadius = a.getDimension(R.styleable.RectColorView_rectRadius, 4 * density);
        a.recycle();
        // The ring is 2dp wide at any density; at density 2 it is 4px wide and the fill is inset
        // 8px.
        mRingWidth = 2 * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        setClickable(true);
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is inset by twice the ring width so the ring drawn around it when selected
        // stays inside the view bounds.
        float inset = mRingWidth * 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mFillPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mFillPaint);
        if (isSelected()) {
            float half = mRingWidth / 2;
            // The stroke is centred on its path, so insetting by half the width keeps the whole
            // ring inside the bounds.
            mRect.set(half, half, getWidth() - half, getHeight() - half);
            mRingPaint.setColor(mColor);
            // The ring's corners are widened by the fill inset, so they run roughly parallel to
            // the fill's corners; a 4px fill radius with an 8px inset gives a 12px ring radius.
            canvas.drawRoundRect(mRect, mRadius + inset, mRadius + inset, mRingPaint);
        }
    }
}
