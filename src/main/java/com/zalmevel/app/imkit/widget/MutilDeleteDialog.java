/*
 * Builds a vertical sheet of text rows in code: title, optional subtitle, up to two choice rows
 * and a cancel row, in the order the constructor creates them. A choice row appears only after
 * setTxtDelete or setAllTxtDelete gives it text and a position. A tap on it passes that position
 * to the listener without closing the dialog; only the cancel row dismisses. builder must run
 * before show so the content and the bottom, full-width window layout are in place.
 */
package com.zalmevel.app.imkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.utils.DensityUtils;

/**
 * Bottom dialog choosing how to delete a message: the items set with setTxtDelete and
 * setAllTxtDelete report their position to the listener; the last row cancels.
 */
public class MutilDeleteDialog extends Dialog {

    public interface OnMutilItemClickListner {
        void onClickItem(int postion);
    }

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView deleteView;
    private final TextView allDeleteView;
    private final TextView cancelView;
    private OnMutilItemClickListner listener;
    /**
     * Reported on taps of the delete row; stays 0 until setTxtDelete sets it, though the row is
     * hidden until then.
     */
    private int deletePosition;
    private int allDeletePosition;

    public MutilDeleteDialog(Activity activity) {
        super(activity);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = row(activity, 16, Color.parseColor("#333333"));
        subTitleView = row(activity, 13, Color.parseColor("#999999"));
        deleteView = row(activity, 16, Color.parseColor("#333333"));
        allDeleteView = row(activity, 16, Color.parseColor("#333333"));
        cancelView = row(activity, 16, Color.parseColor("#666666"));
        cancelView.setText(android.R.string.cancel);
        subTitleView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        allDeleteView.setVisibility(View.GONE);
        // The choice rows leave closing the dialog to the listener.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(deletePosition);
                }
            }
        });
        allDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(allDeletePosition);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call appends the new row to root, so the call order in the constructor fixes the
     * top-to-bottom order.
     */
    private TextView row(Activity activity, int textSp, int color) {
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        tv.setTextColor(color);
        int pad = DensityUtils.dp2px(14);
        tv.setPadding(pad, pad, pad, pad);
        root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /** Lays the dialog out at the bottom of the screen; returns this dialog. */
    public MutilDeleteDialog builder() {
        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets only the white root show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    /**
     * Fills the title row inside the content. That row is never hidden, so an unset title leaves
     * an empty row.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        // Empty or null text hides the subtitle row again.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    /** Colours the choice rows with the theme colour. */
    public void setDialogTxtThemeColor(int color) {
        // The cancel row keeps its own colour.
        deleteView.setTextColor(color);
        allDeleteView.setTextColor(color);
    }

    public void setTxtDelete(CharSequence text, int position) {
        deleteView.setText(text);
        deleteView.setVisibility(View.VISIBLE);
        deletePosition = position;
    }

    public void setAllTxtDelete(CharSequence text, int position) {
        allDeleteView.setText(text);
        allDeleteView.setVisibility(View.VISIBLE);
        allDeletePosition = position;
    }

    public void setMutilItemClickListener(OnMutilItemClickListner listener) {
        this.listener = listener;
    }
}
