/*
 * Builds a message dialog from public fields that the caller sets before showing it. initView
 * hides every title, message or button whose text is empty and falls back to centred text where no
 * gravity is given. A button click first dismisses the dialog and then runs that button's action.
 * Whether the dialog can be cancelled comes from dialogBuilder, read once in onCreate.
 */
package dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltenia.sdk.mobilecert.R;

import common.BaseDialog;

/**
 * A message dialog with up to three buttons (positive, negative, neutral); a button is shown
 * when its text is set, and its action runs after the dialog closes.
 */
public class CommonDialog extends BaseDialog {

    public interface DialogAction {
        void onAction();
    }

    public int dialogStyle;
    public boolean showIcon;
    public boolean showClose;
    public String title;
    public String message;
    public String extraMessage;
    public String positiveText;
    public String negativeText;
    public String neutralText;
    public DialogAction positiveAction;
    public DialogAction negativeAction;
    public DialogAction neutralAction;
    /** 0 keeps the default colour. */
    public int positiveColor;
    /** 0 keeps the default gravity. */
    public int titleGravity;
    public int messageGravity;
    public int contentGravity;
    /**
     * Applied only to the message text, not to the title, extra text or buttons.
     */
    public Typeface typeface;
    /**
     * It must be set before onCreate runs, since that is the only place it is read.
     */
    public DialogBuilder dialogBuilder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no builder is given, the dialog cannot be cancelled with Back or an outside touch.
        setCancelable(dialogBuilder != null && dialogBuilder.cancelable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qys_cert_dialog_common;
    }

    @Override
    protected void initView(View root) {
        LinearLayout content = root.findViewById(R.id.ll_common_content);
        // Gravity 0 leaves the gravity set in the layout.
        if (contentGravity != 0) {
            content.setGravity(contentGravity);
        }
        root.findViewById(R.id.iv_common_icon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
        View close = root.findViewById(R.id.iv_common_close);
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> dismiss());
        bindText(root.findViewById(R.id.tv_common_title), title, titleGravity);
        TextView messageView = root.findViewById(R.id.tv_common_message);
        bindText(messageView, message, messageGravity);
        if (typeface != null) {
            messageView.setTypeface(typeface);
        }
        // The extra text takes no caller gravity and is always centred when shown.
        bindText(root.findViewById(R.id.tv_common_extra), extraMessage, 0);
        bindButton(root.findViewById(R.id.tv_common_negative), negativeText, negativeAction);
        bindButton(root.findViewById(R.id.tv_common_neutral), neutralText, neutralAction);
        TextView positive = root.findViewById(R.id.tv_common_positive);
        bindButton(positive, positiveText, positiveAction);
        // Applied after bindButton, so the colour holds even when the button is hidden.
        if (positiveColor != 0) {
            positive.setTextColor(positiveColor);
        }
    }

    /**
     * Null and empty text both hide the view.
     */
    private static void bindText(TextView view, String text, int gravity) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        // Gravity 0 means centred, so a caller cannot ask for Gravity.NO_GRAVITY here.
        view.setGravity(gravity != 0 ? gravity : Gravity.CENTER);
    }

    private void bindButton(TextView view, String text, DialogAction action) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(v -> {
            // The dialog is dismissed before the action runs, and a null action makes the button
            // close the dialog and do nothing else.
            dismiss();
            if (action != null) {
                action.onAction();
            }
        });
    }
}
