// Stand-in for the cashier SDK's com.alipay.android.app.framework.concurrent.GlobalExcutorUtil:
// the cashier's shared background executor.
package com.alipay.android.app.framework.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlobalExcutorUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "msp-global");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
