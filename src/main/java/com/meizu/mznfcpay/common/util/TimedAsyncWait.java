package com.meizu.mznfcpay.common.util;

import com.meizu.mznfcpay.common.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Turns an asynchronous call into a blocking one with a time limit: the task is started on its own
 * thread, its callback hands over the result ({@link #complete}), and the caller waits for it at
 * most the given time ({@link #await}). A timeout, a {@link #fail()} or a {@link #cancel()} give
 * the caller's default value. Only the first result counts.
 */
public class TimedAsyncWait<T> {
    private final String name;
    private final long timeoutMillis;
    /**
     * Count 1: the first complete, fail or cancel releases every waiter, and later calls change
     * nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Kept apart from result so that a null result can be told from no result.
     */
    private volatile boolean hasResult;
    private volatile T result;

    public TimedAsyncWait(String name, long timeoutMillis) {
        this.name = name;
        this.timeoutMillis = timeoutMillis;
    }

    /** Starts the asynchronous task on a thread of its own. */
    public void execute(Runnable task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Logger.logException(t, name + " task failed");
                fail();
            }
        }, name);
        // Each call starts a new thread, and all of them report to the same single result.
        thread.start();
    }

    public void start(Runnable task) {
        execute(task);
    }

    public void run(Runnable task) {
        execute(task);
    }

    /** Hands over the result and wakes the waiting caller. */
    public synchronized void complete(T value) {
        // A result that comes after the first one, or after fail, is dropped.
        if (latch.getCount() == 0) {
            return;
        }
        result = value;
        hasResult = true;
        latch.countDown();
    }

    public void setResult(T value) {
        complete(value);
    }

    public void notifyResult(T value) {
        complete(value);
    }

    /** Ends the wait with no result: the caller gets its default. */
    public synchronized void fail() {
        latch.countDown();
    }

    public void cancel() {
        fail();
    }

    /**
     * Waits for the result at most the time given at construction.
     *
     * @return the result, or {@code defaultValue} on timeout, failure, cancel or interrupt
     */
    public T await(T defaultValue) {
        try {
            // A timeout of 0 or less does not wait: only a result already handed over is returned.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                Logger.withTag("TimedAsyncWait").warn(name + " timed out after " + timeoutMillis + " ms");
                return defaultValue;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return defaultValue;
        }
        // After fail the latch is open but hasResult is false, so the default comes back.
        return hasResult ? result : defaultValue;
    }

    public T waitResult(T defaultValue) {
        return await(defaultValue);
    }
}
