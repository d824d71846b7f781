package com.zalmevel.app.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over the hue circle (progress in degrees, max 360), drawn as the rainbow gradient.
 * {@link #setHue} reports the hue to the {@link OnHuePickedListener}.
 */
public class HuePicker extends AppCompatSeekBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private OnHuePickedListener mListener;

    public HuePicker(Context context) {
        this(context, null);
    }

    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        // The gradient is the track; the default progress drawable is not drawn.
        setProgressDrawable(null);
    }

    public void setOnHuePickedListener(OnHuePickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Takes {@code hue} (degrees) as the picked hue and tells the listener.
     */
    public void setHue(float hue) {
        if (mListener != null) {
            mListener.onPicked(hue);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        float left = getPaddingLeft();
        float right = w - getPaddingRight();
        mPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        float half = h / 6f;
        mBar.set(left, h / 2f - half, right, h / 2f + half);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mBar, mBar.height() / 2, mBar.height() / 2, mPaint);
        super.onDraw(canvas);
    }

    public interface OnHuePickedListener {
        void onPicked(float hue);
    }
}
