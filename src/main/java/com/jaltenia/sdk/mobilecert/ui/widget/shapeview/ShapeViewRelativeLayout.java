/*
 * Gives a RelativeLayout a white rounded background with a fixed stroke colour, drawn by a single
 * GradientDrawable the view keeps. setStrokeColor recolours that same drawable and invalidates the
 * view.
 */
package com.jaltenia.sdk.mobilecert.ui.widget.shapeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a rounded rectangle with a 1 dp stroke whose colour can be changed.
 */
public class ShapeViewRelativeLayout extends RelativeLayout {

    private final GradientDrawable shape = new GradientDrawable();
    private final int strokeWidth;

    public ShapeViewRelativeLayout(Context context) {
        this(context, null);
    }

    public ShapeViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Density is truncated to whole pixels with a minimum of 1, so density 3.5 gives a 3 px
        // stroke and 0.75 gives 1 px.
        strokeWidth = Math.max(1, (int) density);
        shape.setCornerRadius(6 * density);
        shape.setColor(Color.WHITE);
        shape.setStroke(strokeWidth, Color.parseColor("#E5E7EA"));
        setBackground(shape);
    }

    public void setStrokeColor(int color) {
        // The stroke width stays as it was at construction; only the colour is replaced.
        shape.setStroke(strokeWidth, color);
        invalidate();
    }
}
