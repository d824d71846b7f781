package com.zalmevel.app.util.callback;

/**
 * The user's answer to a confirmation dialog.
 */
public interface DialogCallback {

    void onConfirm();

    void onCancel();
}
