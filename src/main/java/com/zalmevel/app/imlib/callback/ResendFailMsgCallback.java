package com.zalmevel.app.imlib.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Result of resending a failed message: the message as resent, or the message that failed again.
 */
public abstract class ResendFailMsgCallback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T message);

    public abstract void onError(T message);

    public void onSuccessMainThread(final T message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onSuccess(message);
        } else {
            MAIN.post(() -> onSuccess(message));
        }
    }

    public void onErrorMainThread(final T message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onError(message);
        } else {
            MAIN.post(() -> onError(message));
        }
    }
}
