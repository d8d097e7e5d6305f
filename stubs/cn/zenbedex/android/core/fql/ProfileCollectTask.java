// Stand-in for the device-data collector SDK's collection task (cn.zenbedex.android.core.fql.ProfileCollectTask),
// which is not in the tree: its collection plan (which collector fills which report field) and its
// upload are absent, so it collects nothing; it lets the caller waiting on the latch go on, and the
// core then answers with its offline box (FMCore.onEvent with nothing uploaded).
package cn.zenbedex.android.core.fql;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

public final class ProfileCollectTask implements Runnable {
    private final FMCore core;
    private final CountDownLatch countDownLatch;
    private final Context context;

    public ProfileCollectTask(FMCore core, CountDownLatch countDownLatch, Context context) {
        this.core = core;
        this.countDownLatch = countDownLatch;
        this.context = context;
    }

    @Override
    public void run() {
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }
}
