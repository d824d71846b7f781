/*
 * Builds a tappable settings row in code, with no layout file. It is a horizontal LinearLayout
 * holding a 15sp title that fills the free width and a grey arrow glyph at the right edge. Only
 * the title can be changed after construction.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.utils.DensityUtils;

/**
 * A settings row: title on the left, an arrow on the right.
 */
public class CommonFieldView extends LinearLayout {

    private final TextView titleView;

    public CommonFieldView(Context context) {
        this(context, null);
    }

    public CommonFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sets a row height of at least 52dp and 16dp side padding; there is no vertical padding,
        // so the minimum height sets the spacing.
        setMinimumHeight(DensityUtils.dp2px(52));
        int pad = DensityUtils.dp2px(16);
        setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 gives the title all remaining space, which pushes the arrow to the
        // right edge.
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        // The arrow is the single right-pointing angle quotation mark drawn as text, not an image.
        arrow.setText("\u203A");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrow.setTextColor(Color.parseColor("#AAAAAA"));
        addView(arrow);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
