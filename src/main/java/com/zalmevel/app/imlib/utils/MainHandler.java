/*
 * Posts runnables to the main thread's message queue, either at once or after a delay in
 * milliseconds.
 */
package com.zalmevel.app.imlib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class MainHandler {

    /**
     * One Handler bound to the main looper, created when the class loads and shared by both
     * methods.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
