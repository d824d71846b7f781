package com.zalmevel.app.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts from any thread. {@link #init} gives the application context used when no context is
 * passed. A new toast replaces the one still showing.
 */
public class AppToast {

    private static Context sContext;
    private static Toast sToast;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppToast() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void toastShort(CharSequence msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    public static void toastShort(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /** A string resource; a number that is no resource id is shown as it is. */
    public static void toastShort(int resId) {
        String text;
        try {
            text = sContext == null ? String.valueOf(resId) : sContext.getString(resId);
        } catch (Exception e) {
            text = String.valueOf(resId);
        }
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(CharSequence msg) {
        show(null, msg, Toast.LENGTH_LONG);
    }

    public static void toastLong(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /** An information message (short). */
    public static void info(CharSequence msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    /** An error message (long, so it can be read). */
    public static void error(CharSequence msg) {
        show(null, msg, Toast.LENGTH_LONG);
    }

    public static void error(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final CharSequence msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Context ctx = context != null ? context.getApplicationContext() : sContext;
        if (ctx == null) {
            ctx = context;
        }
        if (ctx == null) {
            return;
        }
        final Context finalCtx = ctx;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(finalCtx, msg, duration);
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
