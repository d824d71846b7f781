/*
 * Custom View that paints its own check indicator in onDraw, using three Paints and a reused tick
 * Path; setChecked and setCheckedColor trigger a redraw through invalidate().
 */
package com.zalmevel.app.util.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check mark for selection lists: a grey ring when unchecked, a filled circle in the checked
 * colour with a white tick when checked. A background set on the view (e.g. a "can't select"
 * image) is drawn instead of the ring.
 */
public class CustomCheckBox extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private boolean mChecked;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke widths are given in dp and scaled by the display density, so 1.5 dp becomes 3 px
        // at density 2.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(1.5f * density);
        mRingPaint.setColor(Color.parseColor("#CCCCCC"));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.parseColor("#1A76FF"));
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(2f * density);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setColor(Color.WHITE);
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    public void setCheckedColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() != null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the ring stroke: a 48 by 40 px view with a 3 px stroke gives
        // 40 / 2 - 3 = 17 px. A view too small for a positive radius draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        if (!mChecked) {
            canvas.drawCircle(cx, cy, radius, mRingPaint);
            return;
        }
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        // The tick is rebuilt on each draw from the current centre and radius, so it follows size
        // changes. With radius 20 it starts 9 px left of centre, dips to 2 px left and 7 px down,
        // and ends 9 px right and 6 px up.
        mTick.reset();
        mTick.moveTo(cx - radius * 0.45f, cy);
        mTick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        mTick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        canvas.drawPath(mTick, mTickPaint);
    }
}
