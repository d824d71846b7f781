package com.zalmevel.app.imkit.richText;

import android.text.SpannableString;

/**
 * A copy of a text with all its spans, independent of the editor it was taken from.
 */
public class ClonedSpannableString extends SpannableString {

    public ClonedSpannableString(CharSequence source) {
        super(source);
    }
}
