/*
 * Builds a horizontal battery indicator in code: a 24×12 dp outlined frame with 2 dp padding that
 * holds the QYSBatteryView charge bar, followed by a 12 sp percentage label 4 dp to its right. The
 * fields are public and final, so callers update the charge view and the text directly.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.DisplayUtil;

/**
 * The seal's battery: a battery outline ({@link #batteryBackground}) holding the charge
 * ({@link #batteryView}) and the percentage beside it ({@link #percentText}). Hidden until the
 * first reading.
 */
public class QYSBatteryContainer extends LinearLayout {

    public final FrameLayout batteryBackground;
    public final QYSBatteryView batteryView;
    public final TextView percentText;

    public QYSBatteryContainer(Context context) {
        this(context, null);
    }

    public QYSBatteryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        batteryBackground = new FrameLayout(context);
        batteryBackground.setBackgroundResource(R.drawable.shape_battery_full);
        // The padding is the gap between the outline drawable and the charge bar drawn inside it.
        int pad = DisplayUtil.dip2px(context, 2);
        batteryBackground.setPadding(pad, pad, pad, pad);
        batteryView = new QYSBatteryView(context);
        batteryBackground.addView(batteryView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(batteryBackground, new LayoutParams(DisplayUtil.dip2px(context, 24), DisplayUtil.dip2px(context, 12)));
        percentText = new TextView(context);
        percentText.setTextSize(12);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DisplayUtil.dip2px(context, 4);
        addView(percentText, textParams);
        // Created from code it starts hidden; inflated from a layout, it keeps the layout's
        // visibility.
        if (attrs == null) {
            setVisibility(GONE);
        }
    }
}
