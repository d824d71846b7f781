/*
 * Provides one shared thread pool, created when first used, for background tasks posted through
 * postTask.
 */
package com.zalmevel.app.imlib;

import com.zalmevel.app.util.log.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static final String TAG = "TaskExecutor";

    private ExecutorService mCachedThreadPool;

    private static class SingletonHolder {
        private static TaskExecutor sInstance = new TaskExecutor();
    }

    private TaskExecutor() {
        // Because the work queue is unbounded, it never fills. The pool therefore stays at its 8
        // core threads, and the 128-thread maximum is never reached.
        mCachedThreadPool = new ThreadPoolExecutor(8, 128, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy()) {
            @Override
            public Future<?> submit(Runnable task) {
                AppLog.v(TAG, "pool size: " + getPoolSize() + ", active count: " + getActiveCount() + ", queue size: " + getQueue().size());
                return super.submit(task);
            }
        };
    }

    public static ExecutorService getExecutor() {
        return SingletonHolder.sInstance.mCachedThreadPool;
    }

    public static void postTask(Runnable runnable) {
        // The returned Future is discarded, so an exception thrown by the task is held in that
        // Future and never surfaces.
        getExecutor().submit(runnable);
    }
}
