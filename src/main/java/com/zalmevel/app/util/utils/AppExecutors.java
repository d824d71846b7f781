/*
 * Hands out one shared pair of executors, created lazily by the holder class on the first
 * getInstance call. Disk work goes to a single daemon thread, so tasks run one at a time in the
 * order they were submitted. UI work goes to the main looper.
 */
package com.zalmevel.app.util.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executors: a single background thread for disk work and the main thread.
 */
public class AppExecutors {

    private final ExecutorService diskIO;
    private final Executor mainThread;

    private static class Holder {
        private static final AppExecutors INSTANCE = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return Holder.INSTANCE;
    }

    private AppExecutors() {
        final AtomicInteger count = new AtomicInteger();
        // With one worker thread, a second task waits until the first one ends. Daemon threads do
        // not keep the process alive on their own.
        diskIO = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "app-disk-io-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        mainThread = new MainThreadExecutor();
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs at once, before execute returns; from any other
            // thread it is queued behind the pending main-thread messages.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mainThreadHandler.post(command);
            }
        }
    }
}
