/*
 * A vertical layout with one centred message line. showMessage replaces the text and shows the
 * view, and hide takes the view out of the layout with GONE.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown instead of a screen's content when there is nothing to show or loading failed.
 */
public class EmptyView extends LinearLayout {

    private final TextView messageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        // No visibility is set here, so the view starts visible with empty text until hide or
        // showMessage is called.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(14);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Can be called any number of times; each call only replaces the text and makes the view
     * visible again.
     */
    public void showMessage(String message) {
        messageView.setText(message);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
