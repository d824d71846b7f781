/*
 * Styles a text view as a small tag with a rounded background, fixed colours, 11 sp centred text
 * and padding. All of this is set after the XML attributes are applied, so it replaces matching
 * values given in XML.
 */
package com.jaltenia.sdk.mobilecert.ui.widget.shapeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small rounded tag label.
 */
public class TagShapeView extends AppCompatTextView {

    public TagShapeView(Context context) {
        this(context, null);
    }

    public TagShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(4 * density);
        shape.setColor(Color.parseColor("#E8F0FE"));
        setBackground(shape);
        setTextColor(Color.parseColor("#015BED"));
        setTextSize(11);
        setGravity(Gravity.CENTER);
        // Padding is 6 dp on the sides and 2 dp at top and bottom; at density 2.0 that is 12 px
        // and 4 px.
        int h = (int) (6 * density);
        int v = (int) (2 * density);
        setPadding(h, v, h, v);
    }
}
