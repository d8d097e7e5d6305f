/*
 * Tells the server that the card for mAppCode was issued, and maps the server's ResultModel onto a
 * Result that is delivered on the UI thread.
 */
package com.meizu.mznfcpay.entrancecard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.model.ResultModel;
import com.meizu.mznfcpay.network.MzServerManager;

public class IssuedEncryptedCardOkSyncJob extends AbsMeizuPayJob<Result> {

    private static final String TAG = "IssuedEncryptedCardOkSyncJob";

    private String mAppCode;

    public IssuedEncryptedCardOkSyncJob(String appCode, JobCallback<Result> jobCallback) {
        super(new Params(JobConfig.QUEUE_CONFIG).groupBy(TAG).setRequiresNetwork(true), jobCallback);
        mAppCode = appCode;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // Preset to failure, so a null server reply is delivered as a failure with no code or
        // message.
        t = Result.newFailure();
        ResultModel resultModel = MzServerManager.syncIssuedCardSuccess(mAppCode);
        if (resultModel != null) {
            // Success means a code of exactly 200, and the code is also kept as text, so 200
            // becomes "200".
            t.setSuccess(resultModel.getCode() == 200);
            t.setErrCode(resultModel.getCode() + "");
            t.setMessage(resultModel.getMessage());
            t.setData(resultModel.getValue());
        }
        deliverResponseOnUiThread();
    }
}
