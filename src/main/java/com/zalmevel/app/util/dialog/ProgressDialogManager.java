/*
 * Keeps one progress EMobileDialog per manager, created on first use and then reused. The volatile
 * mWanted flag records the latest request, and the show and dismiss runnables check it when they
 * actually run. As a result, a dismiss issued before a delayed show fires cancels that show, and a
 * dismiss posted from a background thread is skipped if a show was requested after it. Dialog work
 * runs on the main thread: directly when the caller is on it, otherwise posted; delayed shows are
 * always posted.
 */
package com.zalmevel.app.util.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Shows and hides one progress ("loading") dialog for a screen. Calls may come from any thread.
 */
public class ProgressDialogManager {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private EMobileDialog mDialog;
    private volatile boolean mWanted;

    public ProgressDialogManager(Context context) {
        mContext = context;
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, 0);
    }

    /**
     * @param delayMillis wait this long before showing, so quick work does not flash a dialog;
     *                    0 shows it at once
     */
    public void showProgressDialog(final String message, int delayMillis) {
        mWanted = true;
        Runnable show = () -> {
            // Skips showing when the request was withdrawn in the meantime, or when the activity
            // is finishing or destroyed.
            if (!mWanted || !canShow()) {
                return;
            }
            if (mDialog == null) {
                mDialog = new EMobileDialog(mContext, EMobileDialog.PROGRESS_TYPE)
                        .showConfirmButton(false)
                        .setEMCancelable(false)
                        .setEMCanceledOnTouchOutside(false);
            }
            // An empty message keeps the previous text, or the default loading text on first use.
            if (!TextUtils.isEmpty(message)) {
                mDialog.setContentText(message);
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        };
        if (delayMillis > 0) {
            mMainHandler.postDelayed(show, delayMillis);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mMainHandler.post(show);
        }
    }

    public void dismissProgressDialog() {
        mWanted = false;
        Runnable dismiss = () -> {
            if (mWanted) {
                return;
            }
            if (mDialog != null && mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // The window was already gone with its activity.
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            mMainHandler.post(dismiss);
        }
    }

    public boolean isDialogShow() {
        return mDialog != null && mDialog.isShowing();
    }

    private boolean canShow() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A non-Activity context has no lifecycle to check, so only a null context blocks showing.
        return mContext != null;
    }
}
