package com.meizu.mznfcpay.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper that jobs and fragments use to hand work back to the UI thread.
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler() {
        this(Looper.getMainLooper());
    }

    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs the task at once when already on this handler's thread, else posts it.
     */
    public void runOnMainThread(Runnable task) {
        // Compared with this handler's looper, not the main looper, so with the Looper constructor
        // it checks for that looper's thread.
        if (Looper.myLooper() == getLooper()) {
            // Runs inline, so the task has finished when this returns; a posted task runs later,
            // after the messages already queued.
            task.run();
        } else {
            post(task);
        }
    }

    public void postTask(Runnable task, long delayMillis) {
        // Always goes through the queue, even with a delay of 0, unlike runOnMainThread.
        postDelayed(task, delayMillis);
    }
}
