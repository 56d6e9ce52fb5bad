package com.braberel.android.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared executors for small background jobs.
 */
public final class ExecutorUtil {
    private ExecutorUtil() {
    }

    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * Runs jobs on up to POOL_SIZE threads; extra jobs wait in an unbounded queue. Idle threads
     * end after 30 seconds, so the pool keeps no thread alive when there is nothing to do.
     */
    public static final Executor THREAD_POOL_EXECUTOR = newThreadPoolExecutor();

    private static ThreadPoolExecutor newThreadPoolExecutor() {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
