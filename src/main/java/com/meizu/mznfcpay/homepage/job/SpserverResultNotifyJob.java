/*
 * Reports the outcome of a pay-channel flow to the server as a fire-and-forget queued job, sending
 * the success flag and the result string as form fields. There is no callback. An invalid server
 * reply is only logged, and auth-token failures are ignored through an empty listener. Retry with
 * exponential backoff, up to two runs, applies only when the request chain itself throws.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;
import com.mzpay.log.MzPayLog;

public class SpserverResultNotifyJob extends Job {

    private static final String TAG = "SpserverResultNotifyJob";

    private static final int TIME_LIMIT = 5000;
    private static final int RETRY_LIMIT = 2;

    private boolean mSuccess;
    private String mResult;

    public SpserverResultNotifyJob(Context context, String groupId, boolean success, String result) {
        // The job has low priority but still needs network, with the same 5000 ms deadline.
        super(new Params(JobPriority.PRIORITY_NONE).requireNetwork().overrideDeadlineToRunInMs(TIME_LIMIT).addTags(groupId, TAG));
        mSuccess = success;
        mResult = result;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ServerResult s = new MzServerRequest("https://pay-api.example/oauth/spserver/resultNofify.do")
                .addFormParam("success", String.valueOf(mSuccess))
                .addFormParam("result", mResult)
                .setAuthExceptionListener(new MzServerRequest.AuthExceptionListener() {
                    @Override
                    public void onAuthException(AuthTokenException e) {
                    }
                })
                .parseAs(String.class);
        // An invalid reply does not throw, so a server-side rejection is never retried.
        if(!s.isValid()){
            MzPayLog.log(TAG, "not success");
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay starts at 200 ms and doubles per run.
        return RetryConstraint.createExponentialBackoff(runCount, 200);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

}
