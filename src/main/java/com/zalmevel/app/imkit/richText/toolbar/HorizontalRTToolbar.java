/*
 * Builds six text buttons in a horizontal row at construction, each forwarding its Tool to the one
 * listener set with setToolListener. The picture and quick-text buttons start hidden and are shown
 * only through setImageEnterEnable and setQuickTxtEnable. setToolActive marks the four style
 * buttons by selected state and opacity, leaving the other two untouched.
 */
package com.zalmevel.app.imkit.richText.toolbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.utils.DensityUtils;

/**
 * Tool row of the rich text composer: bold, italic, underline, text colour, insert picture and
 * quick texts (the last two only when enabled). Taps go to the listener (the RTManager).
 */
public class HorizontalRTToolbar extends LinearLayout {

    public enum Tool {
        BOLD, ITALIC, UNDERLINE, COLOR, IMAGE, QUICK_TEXT
    }

    public interface ToolListener {
        void onToolClick(Tool tool);
    }

    private ToolListener listener;
    private final TextView bold;
    private final TextView italic;
    private final TextView underline;
    private final TextView color;
    private final TextView image;
    private final TextView quickText;

    public HorizontalRTToolbar(Context context) {
        this(context, null);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bold = button(context, "B", Tool.BOLD);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        italic = button(context, "I", Tool.ITALIC);
        italic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        underline = button(context, "U", Tool.UNDERLINE);
        color = button(context, "A", Tool.COLOR);
        image = button(context, "\uD83D\uDDBC", Tool.IMAGE);
        quickText = button(context, "\u2630", Tool.QUICK_TEXT);
        // Both stay hidden until the owner enables them, so a composer that does not offer
        // pictures or quick texts never shows them.
        image.setVisibility(GONE);
        quickText.setVisibility(GONE);
    }

    /**
     * Adds the button to this row as a side effect, 40 dp wide and full height; taps before a
     * listener is set are dropped.
     */
    private TextView button(Context context, String text, final Tool tool) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToolClick(tool);
                }
            }
        });
        addView(tv, new LayoutParams(DensityUtils.dp2px(40), ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    public void setToolListener(ToolListener listener) {
        this.listener = listener;
    }

    public void setQuickTxtEnable(boolean enable) {
        quickText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setImageEnterEnable(boolean enable) {
        image.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Marks the style buttons that are switched on. */
    public void setToolActive(Tool tool, boolean active) {
        // Only the four style tools map to a button; IMAGE and QUICK_TEXT give null, and the call
        // does nothing.
        TextView view = tool == Tool.BOLD ? bold : tool == Tool.ITALIC ? italic
                : tool == Tool.UNDERLINE ? underline : tool == Tool.COLOR ? color : null;
        if (view != null) {
            view.setSelected(active);
            // Buttons that are off are drawn at 60% opacity.
            view.setAlpha(active ? 1f : 0.6f);
        }
    }
}
