/*
 * A horizontal row with a label at the start and a value pushed to the end. The label comes from
 * android:text in XML or from setTitle, and the value only from setDesc.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One "label: value" row of the certificate details. The label can be set in XML with
 * {@code android:text}.
 */
public class MobileCertItemDescView extends LinearLayout {

    private final TextView titleView;
    private final TextView descView;

    public MobileCertItemDescView(Context context) {
        this(context, null);
    }

    public MobileCertItemDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(14);
        descView = new TextView(context);
        descView.setTextSize(14);
        descView.setGravity(Gravity.END);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the value all the space the label leaves, and the END
        // gravity set above moves its text to the far edge.
        addView(descView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (attrs != null) {
            // Reads only the standard text attribute, so index 0 in getText matches the one-entry
            // array. The text is taken before recycle hands the TypedArray back for reuse.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            // Without a text attribute the label stays empty until setTitle is called.
            if (text != null) {
                titleView.setText(text);
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public CharSequence getDesc() {
        return descView.getText();
    }
}
