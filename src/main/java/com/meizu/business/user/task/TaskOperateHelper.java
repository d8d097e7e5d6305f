/*
 * Serializes operations on one looper's thread and makes each caller wait on a latch. run posts
 * the work and blocks. cancelAll removes queued messages and claims every unstarted operation, so
 * its caller wakes with null.
 */
package com.meizu.business.user.task;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs TSM operations on one looper's thread, one after another, and lets the caller wait for
 * each answer. cancelAll() drops the operations not yet started and releases their callers with
 * no answer (null), so a job that gives way to other SE work does not hold its thread.
 */
public class TaskOperateHelper {
    private final Handler handler;
    private final Set<Pending> pending = new CopyOnWriteArraySet<>();

    public TaskOperateHelper(Looper looper) {
        this.handler = new Handler(looper);
    }

    /** Runs the operation on the helper's thread and answers its result; null when cancelled or failed. */
    public String run(final Callable<String> operation) {
        final Pending p = new Pending();
        pending.add(p);
        // run must not be called on the looper's own thread: the post would queue behind the
        // blocked caller and the latch would never open.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If cancelAll claimed it first, the operation is skipped and the result stays
                    // null.
                    if (p.started.compareAndSet(false, true)) {
                        p.result = operation.call();
                    }
                } catch (Exception e) {
                    p.result = null;
                } finally {
                    pending.remove(p);
                    p.done.countDown();
                }
            }
        });
        try {
            p.done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and keeps the flag set; the result may still be
            // null.
            Thread.currentThread().interrupt();
        }
        return p.result;
    }

    public void cancelAll() {
        // Drops every queued message of this handler, not only the ones run posted.
        handler.removeCallbacksAndMessages(null);
        for (Pending p : pending) {
            if (p.started.compareAndSet(false, true)) {
                pending.remove(p);
                p.done.countDown();
            }
        }
    }

    private static final class Pending {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean started = new AtomicBoolean(false);
        volatile String result;
    }
}
