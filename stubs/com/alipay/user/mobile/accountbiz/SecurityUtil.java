// Stand-in for the login SDK's com.alipay.user.mobile.accountbiz.SecurityUtil: runs the SDK's
// background tasks, one after another, on a thread of their own.
package com.alipay.user.mobile.accountbiz;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecurityUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "aliuser-security");
        t.setDaemon(true);
        return t;
    });

    private SecurityUtil() {
    }

    public static void executeTask(Runnable task) {
        EXECUTOR.execute(task);
    }
}
