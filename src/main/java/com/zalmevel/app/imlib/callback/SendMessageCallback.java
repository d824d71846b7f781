package com.zalmevel.app.imlib.callback;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;

/**
 * Follows a sent message: onMessageAction is called each time its status changes (attached,
 * progress, success, failed), onError when the request could not be made.
 */
public abstract class SendMessageCallback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onMessageAction(UIMessage message);

    public abstract void onError(ErrorMsg errorMsg);

    public void onMessageActionMainThread(final UIMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMessageAction(message);
        } else {
            MAIN.post(() -> onMessageAction(message));
        }
    }

    public void onErrorMainThread(final ErrorMsg errorMsg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onError(errorMsg);
        } else {
            MAIN.post(() -> onError(errorMsg));
        }
    }
}
