/*
 * Each call may show a non-cancellable progress dialog, runs the task on a shared thread pool, and
 * then posts one runnable to the main looper. That runnable dismisses the dialog and calls at most
 * one of the callbacks. The dialog is dismissed before the activity check, so it closes even when
 * the callbacks are skipped.
 */
package com.zalmevel.app.util.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.log.AppLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable on a background thread and reports its value or exception on the main thread.
 * When an activity is given and it is gone by then, nothing is reported.
 */
public final class AppTask {
    private static final String TAG = "AppTask";

    private AppTask() {
    }

    private static final class Holder {
        /**
         * The holder creates the pool and the main-thread handler only when doTask first runs. A
         * cached pool reuses idle threads and adds new ones without a limit.
         */
        private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
    }

    public static <T> void doTask(Activity activity, Callable<T> task, Callback<T> success, Callback<Exception> failure) {
        doTask(activity, task, success, failure, false, null);
    }

    /**
     * @param showProgress whether a progress dialog with progressText stays up while the task runs
     */
    public static <T> void doTask(final Activity activity, final Callable<T> task, final Callback<T> success,
                                  final Callback<Exception> failure, boolean showProgress, String progressText) {
        final EMobileDialog progress;
        // The dialog is built only for a live activity; otherwise progress stays null and the
        // later dismiss is skipped.
        if (showProgress && activity != null && !activity.isFinishing()) {
            progress = new EMobileDialog(activity, EMobileDialog.PROGRESS_TYPE)
                    .showConfirmButton(false)
                    .setEMCancelable(false)
                    .setEMCanceledOnTouchOutside(false);
            if (progressText != null && progressText.length() > 0) {
                progress.setContentText(progressText);
            }
            progress.show();
        } else {
            progress = null;
        }
        Holder.EXECUTOR.execute(() -> {
            T result = null;
            Exception error = null;
            try {
                result = task.call();
            } catch (Exception e) {
                AppLog.e(TAG, "task failed", e);
                // The error alone decides which callback runs, so a task that returns null still
                // reaches success, with null.
                error = e;
            }
            final T finalResult = result;
            final Exception finalError = error;
            Holder.MAIN.post(() -> {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // A null activity means there is no lifecycle check, and the callbacks always run.
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    return;
                }
                if (finalError != null) {
                    if (failure != null) {
                        failure.onCallback(finalError);
                    }
                } else if (success != null) {
                    success.onCallback(finalResult);
                }
            });
        });
    }
}
