package com.zalmevel.app.imkit.richText;

import android.text.Spannable;

import com.zalmevel.app.imlib.domain.AtTarget;

import java.util.List;

/**
 * The full-screen rich editor closed: the draft to put back into the chat input (null when
 * nothing is left, e.g. after sending) and the @-targets it contains.
 */
public class FullCurrentSpanEvent {
    public final Spannable spannable;
    public final List<AtTarget> atTargetList;

    public FullCurrentSpanEvent(Spannable spannable, List<AtTarget> atTargetList) {
        this.spannable = spannable;
        this.atTargetList = atTargetList;
    }
}
