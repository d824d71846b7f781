/*
 * Lays out reaction cells in rows of six inside a vertical list, with the expand button in the
 * last cell and a divider line below. setExpanded rebuilds every row from scratch. Collapsed, it
 * shows the first five reactions plus the button in one row; expanded, it shows the whole table
 * with the button after it. Taps on a reaction or on the button go to the listener, and the button
 * reports the new state.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.util.autoservice.PopMenuEmojiViewClickListener;

/**
 * Emoji reaction row at the top of a message's long-press menu: the frequent reactions and an
 * expand button; expanded, all reactions show in rows (the host hides the menu items meanwhile).
 */
public class PopMenuEmojiView extends LinearLayout {

    /**
     * Cells per row, counting the expand button when it shares a row.
     */
    private static final int PER_ROW = 6;
    private static final String[] REACTIONS = {
            "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDE4F",
            "\uD83D\uDC4F", "\uD83C\uDF89", "\uD83D\uDD25", "\uD83D\uDCAA", "\uD83D\uDE0A", "\uD83D\uDE04",
            "\uD83D\uDC4C", "\u2705", "\uD83D\uDE80", "\uD83C\uDF39", "\uD83D\uDE09", "\uD83E\uDD14"};

    private final LinearLayout rows;
    private final View divide;
    private final TextView expandButton;
    private PopMenuEmojiViewClickListener listener;
    private boolean expanded;

    public PopMenuEmojiView(Context context, boolean autoExpanded) {
        super(context);
        setOrientation(VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandButton = new TextView(context);
        expandButton.setGravity(Gravity.CENTER);
        expandButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first so the listener receives the state now shown.
                setExpanded(!expanded);
                if (listener != null) {
                    listener.onExpandClick(expanded);
                }
            }
        });
        divide = new View(context);
        divide.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // The divider is added after rows, so it stays below every row however often rows is
        // rebuilt.
        addView(divide, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setExpanded(autoExpanded);
    }

    public void setPopMenuEmojiViewClickListener(PopMenuEmojiViewClickListener listener) {
        this.listener = listener;
    }

    public void hideDivide() {
        divide.setVisibility(GONE);
    }

    public void showDivide() {
        divide.setVisibility(VISIBLE);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        rows.removeAllViews();
        // Collapsed takes PER_ROW - 1 = 5 reactions, leaving the sixth cell of the single row for
        // the button.
        int count = expand ? REACTIONS.length : PER_ROW - 1;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % PER_ROW == 0) {
                row = newRow();
            }
            row.addView(emojiCell(REACTIONS[i]), cellParams());
        }
        // A new row is needed for the button when the last row is full. Expanded, the 18 reactions
        // fill three rows of six exactly, so the button goes alone into a fourth; collapsed, the
        // five-cell row still has room.
        if (row == null || row.getChildCount() == PER_ROW) {
            row = newRow();
        }
        expandButton.setText(expand ? "\u25B2" : "\u25BC");
        // removeAllViews detaches the old rows from rows but not the button from its old row, and
        // a view that still has a parent cannot be added again.
        if (expandButton.getParent() != null) {
            ((ViewGroup) expandButton.getParent()).removeView(expandButton);
        }
        row.addView(expandButton, cellParams());
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        rows.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44)));
        return row;
    }

    /**
     * Zero width with weight 1 shares each row equally among its cells, six in a full row.
     */
    private LayoutParams cellParams() {
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private View emojiCell(final String emoji) {
        TextView tv = new TextView(getContext());
        tv.setText(emoji);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiClick(emoji);
                }
            }
        });
        return tv;
    }
}
