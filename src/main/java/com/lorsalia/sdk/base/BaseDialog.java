/*
 * A DialogFragment base that applies its window options at three points in the lifecycle. The
 * cancelable flag is set in onCreate. The layout and the subclass hooks run in onCreateView. The
 * window's width, gravity, dim and outside-touch setting are applied in onStart, once the dialog
 * window exists.
 */
package com.lorsalia.sdk.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorsalia.sdk.wedgit.dialog.QYSDialogOptions;

/**
 * Base of the seal module's dialogs: inflates {@link #getLayoutId()} into {@link #rootView},
 * then calls {@link #initViews()}, {@link #initData()} and {@link #bindListeners()}, and applies
 * {@link #getDialogOptions()} to the window (null keeps the default options).
 */
public abstract class BaseDialog extends DialogFragment {

    protected View rootView;

    protected abstract QYSDialogOptions getDialogOptions();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void initData() {
    }

    protected void bindListeners() {
    }

    /**
     * getDialogOptions runs once in onCreate and again in onStart. A subclass returning different
     * options each time gets the cancelable flag of the first and the window layout of the second.
     */
    private QYSDialogOptions options() {
        QYSDialogOptions options = getDialogOptions();
        return options == null ? QYSDialogOptions.defaultOptions() : options;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(options().cancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can be null, for example when the fragment is shown as a plain view; then
            // the title removal is skipped.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false so the fragment manager attaches the view. rootView is set before
        // the hooks run, so they can look up their views through it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Without a created window there is nothing to size, so the options are left unapplied.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        QYSDialogOptions options = options();
        dialog.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The cast truncates: on a 1080-pixel-wide screen, a widthPercent of 0.8 gives 864 pixels.
        params.width = (int) (screenWidth * options.widthPercent);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = options.gravity;
        params.dimAmount = options.dimAmount;
        window.setAttributes(params);
    }
}
