/*
 * Wraps a ProgressDialogManager for the observers in this package. With a null context there is no
 * manager, so show and dismiss do nothing.
 */
package com.zalmevel.app.util.rx;

import android.content.Context;

import com.zalmevel.app.util.dialog.ProgressDialogManager;

/**
 * The progress dialog an observer shows while its stream runs.
 */
final class RxProgress {
    private final ProgressDialogManager mManager;
    private final String mMessage;

    RxProgress(Context context, String message) {
        mManager = context != null ? new ProgressDialogManager(context) : null;
        mMessage = message;
    }

    void show() {
        if (mManager != null) {
            mManager.showProgressDialog(mMessage);
        }
    }

    void dismiss() {
        if (mManager != null) {
            mManager.dismissProgressDialog();
        }
    }
}
