/*
 * Reports a delete press to an optional listener along three paths: key events reaching onKeyDown,
 * key events that soft keyboards send through the wrapped input connection's sendKeyEvent, and
 * single-character backspaces that soft keyboards send as deleteSurroundingText. On each path a
 * true answer from the listener swallows the deletion, while false or no listener lets normal
 * editing go ahead.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports the delete key, also for soft keyboards that send
 * deleteSurroundingText instead of a key event. The listener may consume the deletion.
 */
public class DetectDelEventEditText extends AppCompatEditText {

    public interface DelEventListener {
        /** @return true when the deletion was handled and must not be applied */
        boolean delEvent();
    }

    /**
     * Null until setDelListener is called; every path then skips the check and deletes normally.
     */
    private DelEventListener delEventListener;

    public DetectDelEventEditText(Context context) {
        super(context);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelListener(DelEventListener listener) {
        this.delEventListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // With no connection from the superclass there is nothing to wrap, so none is returned and
        // the view gets no soft-keyboard input.
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && delEventListener != null && delEventListener.delEvent()) {
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a plain backspace counts: one character before the cursor and none after.
                // For example (1,0) asks the listener, while (2,0) or (0,1) go straight through.
                if (beforeLength == 1 && afterLength == 0 && delEventListener != null && delEventListener.delEvent()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && delEventListener != null && delEventListener.delEvent()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
