package com.obvizo.v2.core.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool that runs the blocking network requests (DownloadRunnable and others) off the
 * main thread. Tasks run in the order they were queued, at most POOL_SIZE at a time.
 */
public class GBThreadPoolExecutor extends ThreadPoolExecutor {

    private static final String TAG = GBThreadPoolExecutor.class.getSimpleName();
    private static final int POOL_SIZE = 4;
    private static final long KEEP_ALIVE_SECONDS = 30;

    private static GBThreadPoolExecutor mInstance;

    private GBThreadPoolExecutor() {
        super(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "GBPool-" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    public static synchronized GBThreadPoolExecutor instance() {
        if (mInstance == null) {
            mInstance = new GBThreadPoolExecutor();
        }
        return mInstance;
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // An exception thrown by a task is logged; the pool thread goes on with the next task.
        if (throwable != null) {
            GBLog.e(TAG, "Task failed: " + throwable.getMessage(), throwable);
        }
    }
}
