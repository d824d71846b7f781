/*
 * Holds a hue, saturation and value and turns them into a colour for the listener. Callers set the
 * hue through refreshSatValPicker, which rebuilds the gradient shader and reports at once; touches
 * and setSaturationAndValue move the point and report when asked. The shader depends on both the
 * hue and the view size, so onSizeChanged rebuilds it too, and drawing reads the current fields
 * each time.
 */
package com.zalmevel.app.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The saturation / value square of one hue: saturation grows to the right, value upwards. A
 * touch picks a colour; the listener gets it with its hex "#AARRGGBB".
 */
public class SatValPicker extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHue;
    private float mSaturation = 1f;
    private float mValue = 1f;
    /**
     * Only stored and returned here; the view itself never reads it when reporting.
     */
    private boolean mCanUpdateHexVal = true;
    private OnColorSelectedListener mListener;

    public SatValPicker(Context context) {
        this(context, null);
    }

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mMarkPaint.setColor(Color.WHITE);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Whether the next selection may rewrite the hex value the screen shows.
     */
    public boolean isCanUpdateHexVal() {
        return mCanUpdateHexVal;
    }

    public void setCanUpdateHexVal(boolean canUpdateHexVal) {
        this.mCanUpdateHexVal = canUpdateHexVal;
    }

    /**
     * Shows the square of {@code hue} (degrees) and reports the colour at the current point.
     */
    public void refreshSatValPicker(float hue) {
        mHue = hue;
        updateShader();
        invalidate();
        notifyColor();
    }

    /**
     * Moves the point to saturation / value (0..1), reporting the colour when {@code notify}.
     */
    public void setSaturationAndValue(float saturation, float value, boolean notify) {
        // Out-of-range input is pinned to the square's edges, so a drag past the right edge gives
        // saturation 1.
        mSaturation = clamp(saturation);
        mValue = clamp(value);
        invalidate();
        if (notify) {
            notifyColor();
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    private void notifyColor() {
        if (mListener != null) {
            int color = Color.HSVToColor(new float[]{mHue, mSaturation, mValue});
            // %08X writes all four bytes with alpha first; HSVToColor returns an opaque colour, so
            // the text starts with #FF.
            mListener.onColorSelected(color, String.format("#%08X", color));
        }
    }

    private void updateShader() {
        // Gradients need a real extent; before layout this returns, and onSizeChanged builds the
        // shader once the size is known.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Shader value = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        int pure = Color.HSVToColor(new float[]{mHue, 1f, 1f});
        Shader saturation = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
        // Multiplying white-to-black (top to bottom) by white-to-pure-hue (left to right) gives
        // value times the saturation blend: top-left white, top-right the pure hue, bottom row
        // black.
        mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // Maps the point back to pixels, e.g. in a 300x300 view saturation 0.5 and value 0.25 sit
        // at (150, 225).
        float x = mSaturation * getWidth();
        float y = (1f - mValue) * getHeight();
        canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, mMarkPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // While the finger is down or moving the parent may not take over the drag, e.g.
                // to scroll; the block is lifted on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                // y is inverted because value grows upwards: a touch at the top gives value 1.
                setSaturationAndValue(event.getX() / getWidth(), 1f - event.getY() / getHeight(), true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, String hexValue);
    }
}
