package com.zalmevel.app.businesskit.finger;

import android.view.Gravity;

/**
 * Window settings of a dialog built on BaseDialog: where it sits, how wide it is (part of the
 * screen width), how dark the background gets and whether back or an outside tap closes it.
 */
public class DialogOptions {
    public int gravity = Gravity.CENTER;
    /** Width as a part of the screen width, e.g. 0.8f; 0 or less keeps the layout's own width. */
    public float widthRatio;
    public float dimAmount = 0.5f;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    /** A centred dialog, 80% of the screen wide, that back and an outside tap close. */
    public static DialogOptions normalDialogOptions() {
        DialogOptions options = new DialogOptions();
        options.widthRatio = 0.8f;
        return options;
    }
}
