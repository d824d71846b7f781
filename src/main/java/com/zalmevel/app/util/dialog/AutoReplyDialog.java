/*
 * Wraps a plain Dialog that asks how a deferred item should be handled: a radio group built from
 * the AutoStatus list, a checkbox that enables the reply text field, and an edit link for the
 * reply text. builder() inflates the layout, creates one radio button per status and creates the
 * Dialog, so every other method needs it to have run first. Callers then fill in saved values with
 * setAutoStatusViews, attach listeners and call show(). On confirm, the listener gets the checkbox
 * state, the selected AutoStatus and the reply text, all read from the views at click time.
 */
package com.zalmevel.app.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmevel.app.util.R;
import com.zalmevel.app.util.bean.AutoStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog of "handle later": whether to ask again next time (one of the given choices), and
 * whether to send an automatic reply with which text. Call builder() before the setters.
 * <p>
 * The confirm button leaves the dialog open (the caller closes it when its work is done); the
 * cancel button closes it.
 */
public class AutoReplyDialog {
    private final Context mContext;
    /**
     * Private copy of the choices; index i here matches the tag on the i-th radio button, which
     * getSelectedStatus uses to map the checked button back to its AutoStatus.
     */
    private final List<AutoStatus> mStatusList = new ArrayList<>();
    private Dialog mDialog;
    private TextView mTitleView;
    private TextView mContentView;
    private RadioGroup mStatusGroup;
    private CheckBox mReplyEnable;
    private EditText mReplyText;
    private TextView mReplyEdit;
    private Button mSureButton;
    private Button mCancelButton;

    public interface onDialogClickListener {
        void onSureClick(View view, boolean quickReplyEnable, AutoStatus autoStatus, String content);
    }

    public interface onAutoReplyEditClickListener {
        void onReplyEditClick(View view);
    }

    /**
     * A null list gives an empty radio group, and then the confirm listener receives a null
     * status.
     */
    public AutoReplyDialog(Context context, List<AutoStatus> statusList) {
        mContext = context;
        if (statusList != null) {
            mStatusList.addAll(statusList);
        }
    }

    public AutoReplyDialog builder() {
        View view = View.inflate(mContext, R.layout.util_auto_reply_dialog, null);
        mTitleView = view.findViewById(R.id.auto_reply_title);
        mContentView = view.findViewById(R.id.auto_reply_content);
        mStatusGroup = view.findViewById(R.id.auto_reply_status_group);
        mReplyEnable = view.findViewById(R.id.auto_reply_enable);
        mReplyText = view.findViewById(R.id.auto_reply_text);
        mReplyEdit = view.findViewById(R.id.auto_reply_edit);
        mSureButton = view.findViewById(R.id.auto_reply_sure);
        mCancelButton = view.findViewById(R.id.auto_reply_cancel);

        // Each button gets a generated id because RadioGroup.check works by id, while the tag
        // holds the list index. The first choice starts checked, so a selection exists unless the
        // list is empty.
        for (int i = 0; i < mStatusList.size(); i++) {
            RadioButton button = new RadioButton(mContext);
            button.setId(View.generateViewId());
            button.setText(mStatusList.get(i).auto_name);
            button.setTextColor(Color.parseColor("#333333"));
            button.setTag(i);
            mStatusGroup.addView(button);
            if (i == 0) {
                mStatusGroup.check(button.getId());
            }
        }
        // The listener only fires on later changes, so the next line applies the same enable rule
        // to the checkbox's initial state.
        mReplyEnable.setOnCheckedChangeListener((buttonView, isChecked) -> mReplyText.setEnabled(isChecked));
        mReplyText.setEnabled(mReplyEnable.isChecked());
        // Default cancel action; setCancelButton replaces this listener with one that also
        // dismisses.
        mCancelButton.setOnClickListener(v -> dismiss());

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setDialogTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setDialogContent(String content) {
        mContentView.setText(content);
        mContentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills in the saved settings.
     *
     * @param autoReplyType the auto_type of the choice to preselect
     */
    public void setAutoStatusViews(boolean quickReplyEnable, String quickReplyContent, int autoReplyType) {
        // The explicit setEnabled covers the case where the checkbox already had this value,
        // because then its change listener does not fire.
        mReplyEnable.setChecked(quickReplyEnable);
        mReplyText.setEnabled(quickReplyEnable);
        setAutoReplyContent(quickReplyContent);
        // Finds the first status whose auto_type matches and checks the radio button at the same
        // position; with no match, the earlier selection stays, which is the first choice checked
        // in builder().
        for (int i = 0; i < mStatusList.size(); i++) {
            if (mStatusList.get(i).auto_type == autoReplyType) {
                mStatusGroup.check(mStatusGroup.getChildAt(i).getId());
                break;
            }
        }
    }

    public void setAutoReplyContent(String content) {
        mReplyText.setText(content == null ? "" : content);
        // Puts the cursor after the text, so typing continues at the end.
        mReplyText.setSelection(mReplyText.getText().length());
    }

    public void setSureButton(String text, final onDialogClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            mSureButton.setText(text);
        }
        mSureButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSureClick(v, mReplyEnable.isChecked(), getSelectedStatus(),
                        mReplyText.getText().toString());
            }
        });
    }

    public void setCancelButton(String text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            mCancelButton.setText(text);
        }
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        mCancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void setAutoReplyEdit(final onAutoReplyEditClickListener listener) {
        mReplyEdit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReplyEditClick(v);
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing if builder() has not run or the dialog is not showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Maps the checked button back through its index tag; with nothing checked it falls back to
     * the first status, and it returns null only when the list is empty.
     */
    private AutoStatus getSelectedStatus() {
        View checked = mStatusGroup.findViewById(mStatusGroup.getCheckedRadioButtonId());
        if (checked != null && checked.getTag() instanceof Integer) {
            return mStatusList.get((Integer) checked.getTag());
        }
        return mStatusList.isEmpty() ? null : mStatusList.get(0);
    }
}
