package com.zalmevel.app.imkit.widget.conversationPersonInfo;

/**
 * Text style of one item of the person info line: colour and size in sp.
 */
public class PersonInfoStyle {
    private final int textColor;
    private final int textSizeSp;

    public PersonInfoStyle(int textColor, int textSizeSp) {
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSizeSp() {
        return textSizeSp;
    }
}
