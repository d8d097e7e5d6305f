/*
 * Runs background tasks on one shared ThreadPoolExecutor with 2 core and 5 maximum threads, backed
 * by a bounded queue of 30. When all 5 threads are busy and the queue is full, DiscardOldestPolicy
 * drops the oldest queued task to make room. execute builds a new executor if the old one was shut
 * down, reusing the same queue and thread factory.
 */
package com.ixlelor.tools;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 5;
    /**
     * 10 * 1000 is 10000, and the executor reads it in TimeUnit.SECONDS, so threads above the 2
     * core ones wait 10000 seconds idle before they exit.
     */
    private static final int KEEP_ALIVE_TIME = 10 * 1000;
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(30);

    private ThreadPoolUtils() {
    }

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0, so threads are numbered 0, 1, 2 and so on in creation
            // order.
            return new Thread(r, "Ixlelor-Pool-Thread:" + threadNumber.getAndIncrement());
        }
    };


    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue,
            threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void execute(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            synchronized (ThreadPoolUtils.class) {
                // The second check, made under the class lock, stops two callers racing here from
                // both building a replacement executor.
                if (executor == null || executor.isShutdown()) {
                    executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue,
                            threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        executor.execute(task);
    }


}
