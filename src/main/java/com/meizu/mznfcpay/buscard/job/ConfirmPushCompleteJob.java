/*
 * Sends a push-completion confirmation for one card order on a background job and hands the reply
 * on. The four identifiers from the constructor go unchanged, in the same order, to
 * confirmPushComplete. The JSON reply is parsed into an SnbResultModel, stored in the inherited
 * field t, and then deliverResponse is called.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

public class ConfirmPushCompleteJob extends AbsSnowballJob<SnbResultModel> {
    private static final String TAG = "ConfirmPushCompleteJob";

    private String mAid;
    private String mSpOrderNo;
    private String mEvent;
    private String mLogicalNo;

    public ConfirmPushCompleteJob(String aid, String spOrderNo, String event, String logicalNo,
                                  JobCallback<SnbResultModel> callback) {
        // The job needs network, so the queue holds it until a connection exists; grouping by TAG
        // runs these jobs one at a time.
        super(new Params(JobConfig.JOB_PRIORITY)
                .setRequiresNetwork(true)
                .groupBy(TAG),
                callback);

        mAid = aid;
        mSpOrderNo = spOrderNo;
        mEvent = event;
        mLogicalNo = logicalNo;
    }

    @Override
    public void doInBackground() throws Throwable {
        String snbResult = SnowballApiProxy.getInstance().confirmPushComplete(mAid, mSpOrderNo, mEvent, mLogicalNo);
        // There is no null check here; Gson returns null for a null reply, so t can be null when
        // it is delivered.
        t = new Gson().fromJson(snbResult, SnbResultModel.class);

        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
