package com.zalmevel.app.businesskit.finger;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog base: the subclass names its layout and its window options; this class inflates the
 * layout and applies the options (gravity, width, dim, cancelable) when the dialog shows.
 */
public abstract class BaseDialog extends DialogFragment {

    private DialogOptions mOptions;

    /** Window options of this dialog. */
    protected abstract DialogOptions initDialogOptions();

    /** Layout resource of the dialog content. */
    protected abstract int injectLayoutDependency();

    private DialogOptions getOptions() {
        if (mOptions == null) {
            mOptions = initDialogOptions();
            if (mOptions == null) {
                mOptions = DialogOptions.normalDialogOptions();
            }
        }
        return mOptions;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogOptions options = getOptions();
        setCancelable(options.cancelable);
        dialog.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(injectLayoutDependency(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        DialogOptions options = getOptions();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = options.gravity;
        params.dimAmount = options.dimAmount;
        if (options.widthRatio > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            params.width = (int) (metrics.widthPixels * options.widthRatio);
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
