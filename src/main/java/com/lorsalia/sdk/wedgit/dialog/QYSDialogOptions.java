package com.lorsalia.sdk.wedgit.dialog;

import android.view.Gravity;

/**
 * Window options of a seal dialog: width as a fraction of the screen, gravity, dim amount and
 * whether a touch outside or Back closes it.
 */
public class QYSDialogOptions {

    public float widthPercent = 0.8f;
    public int gravity = Gravity.CENTER;
    public float dimAmount = 0.5f;
    public boolean cancelable = false;
    public boolean canceledOnTouchOutside = false;

    public static QYSDialogOptions defaultOptions() {
        return new QYSDialogOptions();
    }
}
