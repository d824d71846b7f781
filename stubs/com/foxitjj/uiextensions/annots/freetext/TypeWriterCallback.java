// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: told when the
// text of a typewriter annotation changes, with a bitmap of it.
package com.foxitjj.uiextensions.annots.freetext;

import android.graphics.Bitmap;

public interface TypeWriterCallback {
    void onTextChanged(String text, boolean textCountExceeding, Bitmap bitmap);
}
