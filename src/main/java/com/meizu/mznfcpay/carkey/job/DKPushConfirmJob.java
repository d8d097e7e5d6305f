/*
 * Confirms one push id with the server, passing the isControl flag, and delivers the returned
 * Boolean on the UI thread.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

import log.Logger2;

public class DKPushConfirmJob extends AbsMeizuPayJob<Boolean> {

    private static final String TAG = "DKPushConfirmJob";

    private final int mPushId;
    private final boolean isControl;

    public DKPushConfirmJob(int pushId, boolean isControl
            , JobCallback<Boolean> jobCallback) {
        // The single-instance id includes the push id, so confirmations for different pushes do
        // not collapse into one job.
        super(new Params(JobConfig.PRIORITY_DEFAULT).singleInstanceBy(TAG + "-" + pushId).setRequiresNetwork(true),
                jobCallback);

        this.mPushId = pushId;
        this.isControl = isControl;
    }

    @Override
    public void doInBackground() throws Throwable {

        Logger2.debug(this, "doing...");

        try {
            // If the call throws, t is not assigned here, so the delivered value is whatever t
            // held before.
            t = MzCarKeyServerAccess.confirmPush(mPushId, isControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug(this, "done!!!");

        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
