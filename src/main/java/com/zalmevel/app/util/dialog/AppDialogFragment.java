/*
 * Builds an EMobileDialog from argument Bundle keys and shows it either through the host's
 * FragmentManager or, for a plain Activity, as a bare dialog kept in mPlainDialog. The
 * builder-style setters must be called before showDialog, since buildDialog reads the arguments
 * and wraps the listeners when the dialog is created. Button clicks go to the caller's listener,
 * or dismiss the dialog when none was set; dismissDialog closes whichever of the two display paths
 * was used.
 */
package com.zalmevel.app.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;

/**
 * An {@link EMobileDialog} kept in a DialogFragment, so it survives configuration changes; one
 * whose buttons had listeners closes instead, as the listeners are not kept.
 * Arguments come from {@link DialogParam#getBundle()}.
 */
public class AppDialogFragment extends DialogFragment {
    private static final String TAG = "AppDialogFragment";
    private static final String KEY_HAD_LISTENERS = "hadListeners";

    /**
     * Held only in memory; onSaveInstanceState records whether either was set so a recreated
     * instance can close itself.
     */
    private EMobileDialog.OnDialogClickListener mConfirmClickListener;
    private EMobileDialog.OnDialogCancelListener mCancelClickListener;
    /** Used when the host activity is not a FragmentActivity. */
    private EMobileDialog mPlainDialog;

    public AppDialogFragment() {
    }

    public static AppDialogFragment init() {
        return new AppDialogFragment();
    }

    public AppDialogFragment setDialogParam(Bundle bundle) {
        setArguments(bundle);
        return this;
    }

    public AppDialogFragment setConfirmClickListener(EMobileDialog.OnDialogClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public AppDialogFragment setCancelClickListener(EMobileDialog.OnDialogCancelListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost the listeners, so its buttons would do nothing but dismiss;
        // it closes at once instead.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_HAD_LISTENERS)) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAD_LISTENERS, mConfirmClickListener != null || mCancelClickListener != null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return buildDialog(requireContext());
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on back press or touch outside; the listener gets false for isCancelButton since no
        // button was pressed.
        if (mCancelClickListener != null && dialog instanceof EMobileDialog) {
            mCancelClickListener.onClick((EMobileDialog) dialog, false);
        }
    }

    /**
     * Shows the dialog over the current activity.
     */
    public void showDialog() {
        showDialog(AppActivityManager.getInstance().getCurrentActivity());
    }

    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            AppLog.w(TAG, "no activity to show the dialog on");
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // After the host has saved its state, show would throw IllegalStateException, so the
            // fragment is added with a state-loss commit instead.
            if (fm.isStateSaved()) {
                showAllowingStateLoss(fm);
            } else {
                show(fm, TAG);
            }
        } else {
            // Non-fragment hosts get an unmanaged dialog, tracked in mPlainDialog so dismissDialog
            // can close it.
            mPlainDialog = buildDialog(activity);
            mPlainDialog.show();
        }
    }

    public void dismissDialog() {
        if (mPlainDialog != null) {
            mPlainDialog.dismiss();
            mPlainDialog = null;
        }
        // getFragmentManager is non-null only while the fragment is added, so the plain-dialog
        // path skips this; state loss is allowed so dismissing after onSaveInstanceState does not
        // throw.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    private void showAllowingStateLoss(FragmentManager fm) {
        fm.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    private EMobileDialog buildDialog(Context context) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Missing keys fall back to NORMAL_TYPE, a shown confirm button and a hidden cancel
        // button.
        EMobileDialog dialog = new EMobileDialog(context, args.getInt(DialogParam.KEY_TYPE, EMobileDialog.NORMAL_TYPE));
        dialog.setTitleText(args.getString(DialogParam.KEY_TITLE))
                .setContentText(args.getString(DialogParam.KEY_CONTENT))
                .setReasonText(args.getString(DialogParam.KEY_REASON))
                .setConfirmText(args.getString(DialogParam.KEY_CONFIRM_TEXT))
                .setCancelText(args.getString(DialogParam.KEY_CANCEL_TEXT))
                .showConfirmButton(args.getBoolean(DialogParam.KEY_SHOW_CONFIRM, true))
                .showCancelButton(args.getBoolean(DialogParam.KEY_SHOW_CANCEL, false));
        // Gravities are applied only when present, leaving EMobileDialog's own defaults otherwise.
        if (args.containsKey(DialogParam.KEY_TITLE_CONTENT_GRAVITY)) {
            dialog.setTitleContentGravity(args.getInt(DialogParam.KEY_TITLE_CONTENT_GRAVITY));
        }
        if (args.containsKey(DialogParam.KEY_BUTTON_GRAVITY)) {
            dialog.setButtonGravity(args.getInt(DialogParam.KEY_BUTTON_GRAVITY));
        }
        // The fields are read at click time, not when the dialog is built; a caller's listener
        // must close the dialog itself, while without one the click just dismisses.
        dialog.setConfirmClickListener(d -> {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(d);
            } else {
                dismissDialog();
            }
        });
        dialog.setCancelClickListener((d, isCancelButton) -> {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(d, isCancelButton);
            } else {
                dismissDialog();
            }
        });
        return dialog;
    }
}
