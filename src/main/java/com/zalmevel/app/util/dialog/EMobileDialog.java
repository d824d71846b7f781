/*
 * Dialog subclass that inflates one layout and turns parts of it on or off. The title hides when
 * empty; the message hides when empty, except in the progress type; the list area appears when
 * list data is set; and the button row hides when both buttons are hidden. The type is fixed in
 * the constructor: PROGRESS_TYPE shows the spinner and a default loading text and hides the cancel
 * button. The default button actions close through dismissWithAnimation, which fades the root view
 * and then calls the plain Dialog dismiss after a Handler delay of the same length.
 */
package com.zalmevel.app.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevel.app.util.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alert dialog: title, message, optional list or progress spinner, and cancel/confirm
 * buttons. Setters return the dialog so calls can be chained before show().
 * <p>
 * A confirm or cancel listener takes over the button: the dialog stays up until the listener
 * dismisses it. Without a listener the button just closes the dialog. A list item click closes
 * the dialog after telling the item listener.
 */
public class EMobileDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int PROGRESS_TYPE = 5;
    public static final int LIST_TYPE = 8;

    /**
     * Length of the fade-out, also used as the delay before the real dismiss so that both end
     * together.
     */
    private static final long DISMISS_ANIMATION_MS = 150;

    private final int mType;
    private final View mRootView;
    private final TextView mTitleView;
    private final TextView mContentView;
    private final TextView mReasonView;
    private final ProgressBar mProgressBar;
    private final ScrollView mListScroll;
    private final LinearLayout mListLayout;
    private final LinearLayout mButtonLayout;
    private final Button mCancelButton;
    private final Button mConfirmButton;

    private final List<String> mListData = new ArrayList<>();
    /**
     * List text size in sp and gravity are stored so that buildList can re-apply them whichever
     * list setter is called, in any order.
     */
    private float mListItemSize = 16f;
    private int mListItemGravity = Gravity.CENTER;
    private boolean mShowCancel = true;
    private boolean mShowConfirm = true;
    /**
     * True from the start of a fade-out until the real dismiss; a second dismissWithAnimation call
     * during this time ends the fade at once.
     */
    private boolean mDismissing;
    /**
     * Main-thread Handler that runs the delayed dismiss. finishDismiss clears all its callbacks,
     * so a pending dismiss does not run after an immediate one.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnDialogClickListener mConfirmClickListener;
    private OnDialogCancelListener mCancelClickListener;
    private OnClickItemListener mOnClickItemListener;

    public interface OnDialogClickListener {
        void onClick(EMobileDialog dialog);
    }

    public interface OnDialogCancelListener {
        /**
         * @param isCancelButton true when the cancel button was pressed, false when the dialog
         *                       was cancelled with the back key or a touch outside
         */
        void onClick(EMobileDialog dialog, boolean isCancelButton);
    }

    public interface OnClickItemListener {
        void onClick(int index, String item);
    }

    public EMobileDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public EMobileDialog(Context context, int type) {
        super(context);
        mType = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = View.inflate(context, R.layout.util_em_dialog, null);
        setContentView(mRootView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mTitleView = mRootView.findViewById(R.id.em_dialog_title);
        mContentView = mRootView.findViewById(R.id.em_dialog_content);
        mReasonView = mRootView.findViewById(R.id.em_dialog_reason);
        mProgressBar = mRootView.findViewById(R.id.em_dialog_progress);
        mListScroll = mRootView.findViewById(R.id.em_dialog_list_scroll);
        mListLayout = mRootView.findViewById(R.id.em_dialog_list);
        mButtonLayout = mRootView.findViewById(R.id.em_dialog_buttons);
        mCancelButton = mRootView.findViewById(R.id.em_dialog_cancel);
        mConfirmButton = mRootView.findViewById(R.id.em_dialog_confirm);

        // The button handlers read the listener fields at click time, so listeners set after
        // construction still take effect.
        mCancelButton.setOnClickListener(v -> {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(EMobileDialog.this, true);
            } else {
                dismissWithAnimation();
            }
        });
        mConfirmButton.setOnClickListener(v -> {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(EMobileDialog.this);
            } else {
                dismissWithAnimation();
            }
        });
        // Cancelling with the back key or a touch outside reports isCancelButton as false; in that
        // case the Dialog closes itself whether or not a listener is set.
        setOnCancelListener(dialog -> {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(EMobileDialog.this, false);
            }
        });
        // The message starts hidden. Only the progress type shows it from the start, filled with
        // the default loading string, and turns on the spinner.
        mContentView.setVisibility(View.GONE);
        if (mType == PROGRESS_TYPE) {
            mContentView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mContentView.setText(R.string.em_dialog_loading);
            mShowCancel = false;
        }
        updateTitle();
        updateButtons();
    }

    public EMobileDialog setTitleText(String text) {
        mTitleView.setText(text);
        updateTitle();
        return this;
    }

    public EMobileDialog setContentText(CharSequence text) {
        mContentView.setText(text);
        // A progress dialog keeps its message line visible even when the new text is empty.
        mContentView.setVisibility(TextUtils.isEmpty(text) && mType != PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * A smaller line under the message, e.g. why a request failed.
     */
    public EMobileDialog setReasonText(String text) {
        mReasonView.setText(text);
        mReasonView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public EMobileDialog setConfirmText(String text) {
        // Null or empty text keeps the label the layout already shows.
        if (!TextUtils.isEmpty(text)) {
            mConfirmButton.setText(text);
        }
        return this;
    }

    public EMobileDialog setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mCancelButton.setText(text);
        }
        return this;
    }

    public EMobileDialog setConfirmTextColor(int color) {
        mConfirmButton.setTextColor(color);
        return this;
    }

    public EMobileDialog setCancelTextColor(int color) {
        mCancelButton.setTextColor(color);
        return this;
    }

    public EMobileDialog showCancelButton(boolean show) {
        mShowCancel = show;
        updateButtons();
        return this;
    }

    public EMobileDialog showConfirmButton(boolean show) {
        mShowConfirm = show;
        updateButtons();
        return this;
    }

    public EMobileDialog setConfirmClickListener(OnDialogClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public EMobileDialog setCancelClickListener(OnDialogCancelListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public EMobileDialog setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
        return this;
    }

    public EMobileDialog setEMCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public EMobileDialog setEMCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Gravity of the title and message text.
     */
    public EMobileDialog setTitleContentGravity(int gravity) {
        mTitleView.setGravity(gravity);
        mContentView.setGravity(gravity);
        mReasonView.setGravity(gravity);
        return this;
    }

    /**
     * With a gravity other than centre the buttons shrink to their text and line up on that side.
     */
    public EMobileDialog setButtonGravity(int gravity) {
        // Vertical centring is always added to the row. If the horizontal part is centre, each
        // button gets width 0 and weight 1, so two visible buttons share the row equally;
        // otherwise they get weight 0 and wrap_content. For example, Gravity.END masked with
        // HORIZONTAL_GRAVITY_MASK is not CENTER_HORIZONTAL, so both buttons wrap their text and
        // sit at the end.
        mButtonLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
        boolean centered = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
        for (Button button : new Button[]{mCancelButton, mConfirmButton}) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.width = centered ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = centered ? 1 : 0;
            button.setLayoutParams(lp);
        }
        return this;
    }

    public EMobileDialog setListData(List<String> data) {
        // A null list clears the items and hides the list area.
        mListData.clear();
        if (data != null) {
            mListData.addAll(data);
        }
        buildList();
        return this;
    }

    /**
     * @param size text size of the list items in sp
     */
    public EMobileDialog setListItemSize(float size) {
        mListItemSize = size;
        buildList();
        return this;
    }

    public EMobileDialog setListItemGravity(int gravity) {
        mListItemGravity = gravity;
        buildList();
        return this;
    }

    /**
     * Fades the dialog out, then dismisses it.
     */
    public void dismissWithAnimation() {
        // If a fade is already running or the dialog is not showing, it dismisses right away
        // instead of starting another animation.
        if (mDismissing || !isShowing()) {
            finishDismiss();
            return;
        }
        mDismissing = true;
        mRootView.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(DISMISS_ANIMATION_MS).start();
        // The Handler, not an animation callback, ends the fade. finishDismiss cancels both the
        // animation and the posted callback, so whichever path reaches it first leaves nothing
        // pending.
        mHandler.postDelayed(this::finishDismiss, DISMISS_ANIMATION_MS);
    }

    private void finishDismiss() {
        mHandler.removeCallbacksAndMessages(null);
        mRootView.animate().cancel();
        super.dismiss();
        // After the window closes, alpha and scale are reset so that a later show() starts from
        // the normal look.
        mRootView.setAlpha(1f);
        mRootView.setScaleX(1f);
        mRootView.setScaleY(1f);
        mDismissing = false;
    }

    private void updateTitle() {
        mTitleView.setVisibility(TextUtils.isEmpty(mTitleView.getText()) ? View.GONE : View.VISIBLE);
    }

    private void updateButtons() {
        mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        mConfirmButton.setVisibility(mShowConfirm ? View.VISIBLE : View.GONE);
        mButtonLayout.setVisibility(mShowCancel || mShowConfirm ? View.VISIBLE : View.GONE);
    }

    private void buildList() {
        // Rows are rebuilt from scratch on each call, so repeated setter calls do not duplicate
        // items.
        mListLayout.removeAllViews();
        boolean hasList = !mListData.isEmpty();
        mListScroll.setVisibility(hasList ? View.VISIBLE : View.GONE);
        // When a list is shown and there is no message text, the message line is hidden so that no
        // empty line appears above the list.
        if (hasList && TextUtils.isEmpty(mContentView.getText())) {
            mContentView.setVisibility(View.GONE);
        }
        // 14 dp of padding converted to pixels for this screen, e.g. 28 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < mListData.size(); i++) {
            final int index = i;
            final String item = mListData.get(i);
            TextView itemView = new TextView(getContext());
            itemView.setText(item);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mListItemSize);
            itemView.setTextColor(Color.parseColor("#333333"));
            itemView.setGravity(mListItemGravity);
            itemView.setPadding(padding, padding, padding, padding);
            // Each row captures its own index and item. A click calls dismiss() at once, without
            // the fade, and then reports the row.
            itemView.setOnClickListener(v -> {
                dismiss();
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.onClick(index, item);
                }
            });
            mListLayout.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
