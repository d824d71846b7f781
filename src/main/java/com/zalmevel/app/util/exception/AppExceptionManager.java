/*
 * Maps any Throwable to one user-facing text and shows it as a short toast. getMessage tests types
 * in a fixed order: the server's CustomException first, then timeout, unknown-host and connect
 * failures, TLS failures, any other IOException, and finally the throwable's own message. The
 * singleton lives in a nested holder class, so it is built on the first getInstance call.
 */
package com.zalmevel.app.util.exception;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.util.exception.domain.CustomException;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns failures into a message for the user: network errors get a fixed text, server errors
 * (CustomException) their own message, anything else its message or a generic text.
 */
public class AppExceptionManager {
    private static final String TAG = "AppExceptionManager";

    private static class Holder {
        private static final AppExceptionManager INSTANCE = new AppExceptionManager();
    }

    public static AppExceptionManager getInstance() {
        return Holder.INSTANCE;
    }

    private AppExceptionManager() {
    }

    public void showToast(Throwable throwable) {
        AppToast.toastShort(getMessage(throwable));
    }

    public void showToast(Context context, Throwable throwable) {
        AppToast.toastShort(context, getMessage(throwable));
    }

    /** Shows a server error's message (or a generic text when it has none). */
    public void handleCustom(CustomException exception) {
        // A null exception is logged with an empty code, and getMessage then falls through to the
        // generic operation-failed text.
        AppLog.e(TAG, "server error " + (exception == null ? "" : exception.getErrorCode()));
        AppToast.toastShort(getMessage(exception));
    }

    String getMessage(Throwable throwable) {
        if (throwable instanceof CustomException) {
            String msg = ((CustomException) throwable).getErrorMsg();
            return TextUtils.isEmpty(msg) ? "Request failed, please try again later" : msg;
        }
        // These IOException subclasses must be tested before the plain IOException branch below;
        // moving that branch up would give them its generic network text.
        if (throwable instanceof SocketTimeoutException) {
            return "The network timed out, please try again later";
        }
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            return "The network is unavailable, please check your connection";
        }
        if (throwable instanceof SSLException) {
            return "Secure connection failed";
        }
        if (throwable instanceof IOException) {
            return "Network error, please try again later";
        }
        // Reached for non-network failures and for null; a null or empty message gives the generic
        // text.
        String msg = throwable == null ? null : throwable.getMessage();
        return TextUtils.isEmpty(msg) ? "Operation failed, please try again later" : msg;
    }
}
