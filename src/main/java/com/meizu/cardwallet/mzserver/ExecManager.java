package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the wallet server commands one after another on a single worker thread. A command is queued
 * with {@link #enqueue(Runnable)}; a {@link Runner} then calls {@link #execute()}, which runs the
 * queued commands in order until the queue is empty. {@link #reset()} drops the commands not yet run.
 */
public class ExecManager {
    private static final String TAG = "ExecManager";
    private static ExecManager sInstance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ArrayDeque<Runnable> commands = new ArrayDeque<>();
    private boolean running;

    private ExecManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static synchronized ExecManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExecManager(context);
        }
        return sInstance;
    }

    public void enqueue(Runnable command) {
        synchronized (commands) {
            commands.add(command);
            // A Runner is already draining the queue and will reach this command.
            if (running) {
                return;
            }
            running = true;
        }
        worker.execute(new Runner(this));
    }

    public void execute() {
        while (true) {
            Runnable command;
            synchronized (commands) {
                command = commands.poll();
                if (command == null) {
                    // This is cleared in the same lock as the empty poll. A concurrent enqueue
                    // then sees running false and starts a new Runner rather than leaving its
                    // command queued.
                    running = false;
                    return;
                }
            }
            try {
                command.run();
            } catch (RuntimeException e) {
                Log.w(TAG, "command failed: " + e);
            }
        }
    }

    public void reset() {
        synchronized (commands) {
            Log.i(TAG, "reset, dropped " + commands.size() + " command(s)");
            // A command that is already running is not stopped.
            commands.clear();
        }
    }
}
