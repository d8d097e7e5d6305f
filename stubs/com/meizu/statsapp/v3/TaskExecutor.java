/*
 * Stand-in for the maker's usage-stats SDK class com.meizu.statsapp.v3.TaskExecutor (not served by any
 * registry): runs the SDK's work in order on one background thread.
 */
package com.meizu.statsapp.v3;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "UsageStatsTask");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
