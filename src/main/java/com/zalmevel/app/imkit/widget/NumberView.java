package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count with a prefix, e.g. "x 3": the prefix and the number are separate texts so each can be
 * styled.
 */
public class NumberView extends LinearLayout {

    private final TextView prefixTv;
    private final TextView numberTv;

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        prefixTv = new TextView(context);
        prefixTv.setText("x");
        numberTv = new TextView(context);
        addView(prefixTv);
        addView(numberTv);
    }

    public TextView getPrefixTv() {
        return prefixTv;
    }

    public TextView getNumberTv() {
        return numberTv;
    }

    public void setNumber(int number) {
        numberTv.setText(String.valueOf(number));
    }
}
