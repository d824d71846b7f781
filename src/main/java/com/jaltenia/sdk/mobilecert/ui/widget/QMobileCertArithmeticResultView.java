/*
 * Shows the result of an encryption or decryption as a title line and a message line, then makes
 * the view visible. The title joins the action word for the mode with a success or failure word.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertDesResult;

/**
 * The outcome of an encryption or decryption: success, or the reason it failed.
 */
public class QMobileCertArithmeticResultView extends LinearLayout {

    private final TextView titleView;
    private final TextView messageView;

    public QMobileCertArithmeticResultView(Context context) {
        this(context, null);
    }

    public QMobileCertArithmeticResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showResult(MCertDesResult result, boolean encryptMode, String commonName) {
        String action = encryptMode ? "加密" : "解密";
        // Success is taken from the result flag alone; neither status nor isFinished is checked. A
        // null result counts as a failure.
        boolean ok = result != null && result.result;
        titleView.setText(action + (ok ? "成功" : "失败"));
        if (ok) {
            // On success the message names the certificate used, or is empty when commonName is
            // null.
            messageView.setText(commonName == null ? "" : "使用证书：" + commonName);
        } else {
            // On failure the server's failReason is shown unchanged. When there is no result or no
            // reason the message is empty and only the title remains.
            messageView.setText(result == null || result.failReason == null ? "" : result.failReason);
        }
        setVisibility(VISIBLE);
    }
}
