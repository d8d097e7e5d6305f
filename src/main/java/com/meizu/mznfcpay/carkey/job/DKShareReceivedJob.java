/*
 * Tells the car key server that the share in one mailbox was received under the given share key
 * id, and delivers the server's boolean reply. The queue keeps one such job per mailbox
 * identifier, and it requires network.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzCarKeyServerAccess;

public class DKShareReceivedJob  extends AbsMeizuPayJob<Boolean> {
    private static final String TAG = "DKShareReceivedJob";

    private String mMailboxId;
    private String mShareKeyId;
    public DKShareReceivedJob(String mailboxId, String shareKeyId,JobCallback<Boolean> callback) {
        super(new Params(JobConfig.JOB_PRIORITY).singleInstanceBy("DKShareReceivedJob-" + mailboxId)
                .setRequiresNetwork(true), callback);
        mMailboxId = mailboxId;
        mShareKeyId =  shareKeyId;

    }
    @Override
    public void doInBackground() throws Throwable {
        log.Logger2.debug(this, "doing...");

        try {

            // If the report throws, t is not set here, but the delivery below still runs.
            t = MzCarKeyServerAccess.reportShareReceived(mMailboxId, mShareKeyId);


        } catch (Exception e) {
            e.printStackTrace();
        }
        log.Logger2.debug(this, "done!!!");
        deliverResponseOnUiThread();
    }
    @Override
    public String getTag() {
        return TAG;
    }
}
