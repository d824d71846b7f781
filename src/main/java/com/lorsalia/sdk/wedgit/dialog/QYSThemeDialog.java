/*
 * Builds its content from a Builder handed to newInstance. The title and message hide when empty.
 * The single button is used when its text is set, or when neither pair text is set, in which case
 * it reads OK. Otherwise the negative and positive row shows. bind wires each button and hides
 * those with no text. A dialog that the system restores dismisses itself in onCreate.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;

/**
 * The seal module's message dialog: a title, a message and either one button or a
 * negative/positive pair, as the {@link Builder} sets them. Each button closes the dialog after
 * its listener has run.
 */
public class QYSThemeDialog extends BaseDialog {

    public interface OnClickListener {
        void onClick();
    }

    /**
     * A plain holder read by the dialog. The button setters return it for chaining; title, content
     * and the cancel flags are set directly.
     */
    public static class Builder {
        public String title;
        public String content;
        public boolean cancelable = true;
        /**
         * Takes effect only when cancelable is also true; see getDialogOptions.
         */
        public boolean cancelOnTouchOutside = true;
        String negativeText;
        OnClickListener negativeListener;
        String positiveText;
        OnClickListener positiveListener;
        String singleText;
        OnClickListener singleListener;

        public Builder setNegative(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositive(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setSingleButton(String text, OnClickListener listener) {
            singleText = text;
            singleListener = listener;
            return this;
        }
    }

    /**
     * This default empty builder covers a dialog created without newInstance, which then shows
     * only the OK button.
     */
    private Builder builder = new Builder();

    public static QYSThemeDialog newInstance(Builder builder) {
        QYSThemeDialog dialog = new QYSThemeDialog();
        // A null builder becomes an empty one: a single OK button with no title or message.
        dialog.builder = builder == null ? new Builder() : builder;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The builder and its listeners are not kept across re-creation, so a restored dialog closes itself.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected QYSDialogOptions getDialogOptions() {
        QYSDialogOptions options = QYSDialogOptions.defaultOptions();
        options.cancelable = builder.cancelable;
        // Touch-outside cancel needs both flags. For example, cancelable false with
        // cancelOnTouchOutside true still gives false.
        options.canceledOnTouchOutside = builder.cancelable && builder.cancelOnTouchOutside;
        return options;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qys_dialog_theme;
    }

    @Override
    protected void initViews() {
        TextView titleView = rootView.findViewById(R.id.tv_theme_title);
        TextView contentView = rootView.findViewById(R.id.tv_theme_content);
        titleView.setText(builder.title);
        titleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        contentView.setText(builder.content);
        contentView.setVisibility(TextUtils.isEmpty(builder.content) ? View.GONE : View.VISIBLE);
        // Example: calling only setPositive gives single false, so the pair row shows with the
        // positive button visible and the negative one hidden. If setSingleButton was called,
        // single is true even when pair texts are set too.
        boolean single = builder.singleText != null || (builder.negativeText == null && builder.positiveText == null);
        rootView.findViewById(R.id.ll_theme_pair).setVisibility(single ? View.GONE : View.VISIBLE);
        // A single button with null text shows the OK string, so a chosen single button is never
        // hidden.
        bind(R.id.tv_theme_single, single ? (builder.singleText == null ? getString(R.string.ok) : builder.singleText) : null,
                builder.singleListener);
        bind(R.id.tv_theme_negative, single ? null : builder.negativeText, builder.negativeListener);
        bind(R.id.tv_theme_positive, single ? null : builder.positiveText, builder.positiveListener);
    }

    /**
     * Null text hides the button and attaches no click handler, while empty text still shows it.
     */
    private void bind(int id, String text, OnClickListener listener) {
        TextView button = rootView.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
            // isAdded skips the dismiss when the dialog has already left its host, possibly during
            // the listener.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        });
    }
}
