package com.meizu.mznfcpay.common.util;

import android.os.Looper;
import android.util.Log;

/**
 * Thread helpers for blocking work: sleeping, thread checks and waiting on a lock object until
 * another thread notifies it.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    /** Sleeps; an interrupt ends the sleep early and keeps the thread's interrupt flag. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the flag cleared by the exception, so callers further up still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isOnMainThread() {
        // False on threads without a looper, where myLooper() is null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Guard for blocking work; throws when called on the main thread. */
    public static void checkWorkerThread() {
        if (isOnMainThread()) {
            throw new IllegalThreadStateException("Must not be called on the main thread");
        }
    }

    /**
     * Waits on the lock until notifyLock is called on it or the timeout passes.
     * Returns false when the wait timed out or was interrupted.
     */
    public static boolean waitLock(Object lock, long timeoutMillis, String reason) {
        // wait needs the lock's monitor; outside it, wait throws IllegalMonitorStateException.
        synchronized (lock) {
            long start = System.currentTimeMillis();
            try {
                lock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w(TAG, "waitLock interrupted: " + reason);
                return false;
            }
            // Judged by elapsed time: waking at 900 ms of a 1000 ms limit gives true, and at 1000
            // ms or later gives false.
            boolean notified = System.currentTimeMillis() - start < timeoutMillis;
            if (!notified) {
                Log.w(TAG, "waitLock timeout: " + reason);
            }
            return notified;
        }
    }

    public static void notifyLock(Object lock) {
        synchronized (lock) {
            // Wakes only threads already waiting. A call made before waitLock starts waiting is
            // not remembered, so that waiter runs to its timeout.
            lock.notifyAll();
        }
    }

    /** Sets the calling thread's priority (android.os.Process nice value). */
    public static void setPriority(int priority) {
        try {
            android.os.Process.setThreadPriority(priority);
        } catch (RuntimeException e) {
            log.Logger2.warn(TAG, "setPriority: " + e);
        }
    }
}
