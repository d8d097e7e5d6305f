/*
 * Runs as a secure-element access job that reports the element's available memory to a callback.
 * It first turns NFC on if it is off, then reads the value through SEManager, stores it in result
 * and calls deliverResponse. A failed run is never retried.
 */
package com.meizu.mznfcpay.job;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.tsmagent.se.SEManager;

public class MemoryQueryJob extends AbsSeAccessJob<Integer> {
    public static final String TAG = "MemoryQueryJob";

    public MemoryQueryJob(ResponseCallback<Integer> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).setRequiresNetwork(false), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        CardLog.log("MemoryQueryJob run");
        Context context = MeizuPayApp.getAppContext();
        // If NFC was off, it is enabled and the job waits a fixed 2000 ms before querying. If the
        // sleep is interrupted, the exception is only printed and the query still runs.
        if (!NfcUtils.isNfcEnabled(context)) {
            NfcUtils.enableNfc(context);
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.result = Integer.valueOf(SEManager.getInstance(context, null).getAvailableMemory());
        CardLog.log("MemoryQueryJob out " + this.result);
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return new RetryConstraint(false);
    }
}
