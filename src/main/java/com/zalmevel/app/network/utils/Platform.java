/*
 * Supplies one shared executor that runs callbacks on the Android main thread; execute forwards to
 * it.
 */
package com.zalmevel.app.network.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Delivers request callbacks on the main thread.
 */
public class Platform {
    private final Executor mainExecutor = new MainThreadExecutor();

    public static Platform get() {
        return Holder.INSTANCE;
    }

    public Executor defaultCallbackExecutor() {
        return mainExecutor;
    }

    public void execute(Runnable runnable) {
        defaultCallbackExecutor().execute(runnable);
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // On the main thread the runnable runs at once, before execute returns. From any other
            // thread it is queued on the main looper and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * call to get().
     */
    private static class Holder {
        private static final Platform INSTANCE = new Platform();
    }
}
