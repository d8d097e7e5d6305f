package com.meizu.mznfcpay.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared worker pool for short background tasks (database writes, server calls made
 * outside the job queues). Idle threads end after 60 seconds.
 */
public class ExecutorHolder {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Threads are numbered from 1 so they can be told apart in traces.
     */
    private static final ThreadFactory FACTORY = r -> new Thread(r, "mzpay-worker-" + COUNT.incrementAndGet());
    private static final ThreadPoolExecutor EXECUTOR;

    static {
        // Fixed at four threads with an unbounded queue, so tasks beyond four wait and a submit is
        // never rejected for being full. Core timeout lets all four end when idle.
        EXECUTOR = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), FACTORY);
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * All three getters hand out the same pool.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static ExecutorService getBgExecutor() {
        return EXECUTOR;
    }
}
