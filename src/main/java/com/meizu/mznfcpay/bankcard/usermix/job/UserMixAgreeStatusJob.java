/*
 * Sends the device IMEI to the agree-status endpoint and reports the reply through t. Unlike the
 * other jobs, it has no cancel check and no local precheck.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;

import com.meizu.mznfcpay.network.AuthErrorCallback;

import s8.ApiUrls;

public class UserMixAgreeStatusJob extends AbsMeizuPayJob<Result> {
    private static final String TAG = "UserMixAgreeStatusJob";

    public UserMixAgreeStatusJob(JobCallback<Result> response) {
        super(new Params(JobConfig.PRIORITY).groupBy(TAG).setRequiresNetwork(true), response);
    }

    @Override
    public void doInBackground() throws Throwable {
        // Stays a failure with no code or message when the request returns null.
        t = Result.newFailure();

        NetResponse<com.meizu.mznfcpay.common.Result> response = new NetRequest(ApiUrls.AGREE_STATUS_URL)
                .addParam("imei", Machine.getImei(MeizuPayApp.getAppContext()))
                .setErrorCallback(new AuthErrorCallback())
                .execute(com.meizu.mznfcpay.common.Result.class);
        if (response != null) {
            // Success depends only on the response code being exactly 200. A code of 500, for
            // example, gives false with errCode "500".
            t.setSuccess(response.getCode() == 200);
            t.setErrCode("" + response.getCode());
            t.setMessage(response.getMessage());
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
