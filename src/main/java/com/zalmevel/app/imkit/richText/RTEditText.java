package com.zalmevel.app.imkit.richText;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Editor of the full-screen rich text composer. The send button given to it is enabled only while
 * there is something besides blanks to send.
 */
public class RTEditText extends AppCompatEditText {

    private View sendView;

    public RTEditText(Context context) {
        super(context);
        init();
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendView();
            }
        });
    }

    public void setTooBarSendView(View sendView) {
        this.sendView = sendView;
        updateSendView();
    }

    /** Starts editing from the given text, with its styles and images; the cursor goes to the end. */
    public void setOriginalTxtSpan(Spannable text) {
        if (text == null) {
            return;
        }
        setText(text, BufferType.SPANNABLE);
        setSelection(length());
    }

    private void updateSendView() {
        if (sendView != null) {
            boolean enabled = getText() != null && !TextUtils.isEmpty(getText().toString().trim());
            sendView.setEnabled(enabled);
            sendView.setAlpha(enabled ? 1f : 0.5f);
        }
    }
}
