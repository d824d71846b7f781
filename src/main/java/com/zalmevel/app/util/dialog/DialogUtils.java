package com.zalmevel.app.util.dialog;

import android.app.Activity;
import android.content.Context;

import com.zalmevel.app.util.R;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.task.Callback;

/**
 * Ready-made dialogs. Unlike a bare EMobileDialog, these close themselves before calling the
 * confirm or cancel listener.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A notice the user must acknowledge, e.g. before the app quits.
     *
     * @param cancelable             whether the back key closes it
     * @param canceledOnTouchOutside whether a touch outside closes it
     * @param showCancel             whether a cancel button is shown beside the confirm button
     */
    public static EMobileDialog showQuitDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                                               String title, String content, boolean showCancel,
                                               EMobileDialog.OnDialogClickListener confirmListener,
                                               EMobileDialog.OnDialogCancelListener cancelListener) {
        EMobileDialog dialog = build(context, title, content, confirmListener, cancelListener)
                .showCancelButton(showCancel)
                .setEMCancelable(cancelable)
                .setEMCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * A confirm/cancel question.
     */
    public static EMobileDialog showNomalDialog(Context context, String title, String content,
                                                EMobileDialog.OnDialogClickListener confirmListener,
                                                EMobileDialog.OnDialogCancelListener cancelListener) {
        EMobileDialog dialog = build(context, title, content, confirmListener, cancelListener)
                .showCancelButton(true);
        dialog.show();
        return dialog;
    }

    /**
     * Tells the user that storage is not available; only a confirm button.
     */
    public static EMobileDialog showStorageNew(Activity activity, String title, String content, String confirmText,
                                               EMobileDialog.OnDialogClickListener confirmListener) {
        EMobileDialog dialog = build(activity, title, content, confirmListener, null)
                .setConfirmText(confirmText)
                .showCancelButton(false)
                .setEMCancelable(false)
                .setEMCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Asks once whether content may be handed to other apps. Once the user allows it, the answer
     * is kept under cacheKey and later calls go straight to the callback.
     *
     * @param callback called with true when sharing is allowed
     */
    public static void showShareToOtherDialog(Context context, String content, final String cacheKey,
                                              final Callback callback) {
        if (AppCacheUtils.get(cacheKey, false)) {
            if (callback != null) {
                callback.onCallback(true);
            }
            return;
        }
        build(context, context.getString(R.string.em_dialog_share_title), content, dialog -> {
            AppCacheUtils.putBoolean(cacheKey, true);
            if (callback != null) {
                callback.onCallback(true);
            }
        }, null)
                .setConfirmText(context.getString(R.string.em_dialog_allow))
                .showCancelButton(true)
                .show();
    }

    /**
     * A progress dialog ("loading") without buttons, for showDialog/dismissDialog.
     */
    public static AppDialogFragment getProgressAppDialogFragment(String content) {
        AppDialogFragment fragment = AppDialogFragment.init().setDialogParam(new DialogParam()
                .setDialogType(EMobileDialog.PROGRESS_TYPE)
                .setContentText(content)
                .showConfirmButton(false)
                .showCancelButton(false)
                .getBundle());
        fragment.setCancelable(false);
        return fragment;
    }

    private static EMobileDialog build(Context context, String title, String content,
                                       final EMobileDialog.OnDialogClickListener confirmListener,
                                       final EMobileDialog.OnDialogCancelListener cancelListener) {
        return new EMobileDialog(context)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(dialog);
                    }
                })
                .setCancelClickListener((dialog, isCancelButton) -> {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, isCancelButton);
                    }
                });
    }
}
