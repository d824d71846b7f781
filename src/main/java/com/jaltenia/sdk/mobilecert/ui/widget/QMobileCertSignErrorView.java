/*
 * Shows one centred error message. The view starts hidden, and either setErrorType or
 * setErrorMessage makes it visible. setErrorType maps the three known type codes to fixed messages
 * and sends any other code to a general signing-failure message.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The message shown when a signing cannot go on or produced nothing.
 * Types: 1 the request could not be loaded, 2 no seal can sign it, 3 nothing was signed.
 */
public class QMobileCertSignErrorView extends LinearLayout {

    public static final int TYPE_LOAD_FAILED = 1;
    public static final int TYPE_NO_SEAL = 2;
    public static final int TYPE_NOTHING_SIGNED = 3;

    private final TextView messageView;

    public QMobileCertSignErrorView(Context context) {
        this(context, null);
    }

    public QMobileCertSignErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The view stays hidden until an error is set, and nothing in this class hides it again.
        setVisibility(GONE);
    }

    public void setErrorType(int type) {
        switch (type) {
            case TYPE_LOAD_FAILED:
                setErrorMessage("签署信息加载失败");
                break;
            case TYPE_NO_SEAL:
                setErrorMessage("当前设备暂无可用的印章");
                break;
            case TYPE_NOTHING_SIGNED:
                setErrorMessage("本次未签署任何文件");
                break;
            // Unknown codes, 0 among them, still show the general failure message rather than
            // leaving the view blank.
            default:
                setErrorMessage("签署失败");
                break;
        }
    }

    /**
     * Both ways of showing an error end here. Call it directly for text outside the fixed types.
     */
    public void setErrorMessage(String message) {
        messageView.setText(message);
        setVisibility(VISIBLE);
    }
}
