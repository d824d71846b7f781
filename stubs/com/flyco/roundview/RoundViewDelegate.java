// Stand-in for the FlycoRoundView library (com.flyco.roundview), which no registry here serves:
// only the members this project calls.
package com.flyco.roundview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a view's background as a rounded rectangle with a fill, an optional pressed fill and an
 * optional stroke. Every setter rebuilds the background at once. Corner radius and stroke width are
 * given in dp and kept in px.
 */
public class RoundViewDelegate {

    private final View view;
    private int backgroundColor = Color.TRANSPARENT;
    private int backgroundPressColor;
    private boolean hasBackgroundPressColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;

    public RoundViewDelegate(View view) {
        this.view = view;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    /**
     * The fill shown while the view is pressed.
     */
    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        this.hasBackgroundPressColor = true;
        setBgSelector();
    }

    public void setCornerRadius(int cornerRadiusDp) {
        this.cornerRadius = dp2px(cornerRadiusDp);
        setBgSelector();
    }

    public void setStrokeWidth(int strokeWidthDp) {
        this.strokeWidth = dp2px(strokeWidthDp);
        setBgSelector();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    /**
     * Builds the background from the current values and sets it on the view.
     */
    public void setBgSelector() {
        GradientDrawable normal = shape(backgroundColor);
        if (hasBackgroundPressColor) {
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, shape(backgroundPressColor));
            selector.addState(new int[]{}, normal);
            view.setBackground(selector);
        } else {
            view.setBackground(normal);
        }
    }

    private GradientDrawable shape(int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    private int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics()) + 0.5f);
    }
}
