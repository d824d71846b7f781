package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text of a message: links and @-mentions are clickable, the rest of the text passes touches on
 * to the parent (so a bubble still gets its click and long press).
 */
public class MessageTextView extends AppCompatTextView {

    public MessageTextView(Context context) {
        super(context);
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spannable && getLayout() != null) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = getLayout().getLineForVertical(y);
            int offset = getLayout().getOffsetForHorizontal(line, x);
            android.text.style.ClickableSpan[] links = ((Spannable) text).getSpans(offset, offset,
                    android.text.style.ClickableSpan.class);
            if (links.length > 0) {
                return LinkMovementMethod.getInstance().onTouchEvent(this, (Spannable) text, event);
            }
        }
        return false;
    }
}
