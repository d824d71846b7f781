// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: text selection
// settings (the stand-in has no text layer to select from).
package com.foxitjj.uiextensions.textselect;

import com.foxitjj.uiextensions.Module;

public class TextSelectModule implements Module {
    private boolean docContentSelectEnable;
    private int tolerance;

    @Override
    public String getName() {
        return "TextSelect Module";
    }

    public void setDocContentSelectEnable(boolean enable) {
        this.docContentSelectEnable = enable;
    }

    /** How far from a character a touch may be, in pixels. */
    public void setTextSelectTolerance(int tolerance) {
        this.tolerance = tolerance;
    }
}
