/*
 * Builds a title bar entirely in code: a FrameLayout with a back glyph pinned to the start edge
 * and a single-line title centred on top. The host supplies the title and the back action; until a
 * listener is set, tapping the glyph does nothing.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar of the certificate screens: a back button on the left and a centred title.
 */
public class CertHeaderView extends FrameLayout {

    private final TextView backView;
    private final TextView titleView;

    public CertHeaderView(Context context) {
        this(context, null);
    }

    public CertHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp converted to pixels, used on both sides of the back glyph; at density 2.0 this
        // gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        backView = new TextView(context);
        backView.setText("\u2039");
        backView.setTextSize(26);
        backView.setPadding(pad, 0, pad, 0);
        backView.setGravity(Gravity.CENTER);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        // The title is centred on the whole bar, not on the space left beside the back glyph.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setHeaderTitle(String title) {
        titleView.setText(title);
    }

    public CharSequence getHeaderTitle() {
        return titleView.getText();
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }
}
