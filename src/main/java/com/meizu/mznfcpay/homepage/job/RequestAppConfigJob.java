/*
 * Fetches the home-page configuration from the server as a queued background job and hands the
 * parsed HomeConfigModel to a caller-supplied Callback. The job runs at high priority, needs
 * network, has a 5000 ms deadline and carries the group and class tags. onRun posts the device
 * IMEI and either delivers the result or throws so the queue retries with exponential backoff.
 * onCancel reports only some cancel reasons and always clears the callback, after which any
 * further run exits early.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;

public class RequestAppConfigJob extends Job {

    private static final String TAG = "RequestAppConfigJob";

    private static final int TIME_LIMIT = 5000;
    private static final int RETRY_LIMIT = 3;

    private Context mContext;
    private Callback mCallback;

    public interface Callback {
        void onSuccess(HomeConfigModel result);
        void onCancelled();
    }

    public RequestAppConfigJob(Context context, String groupId, Callback callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).requireNetwork().overrideDeadlineToRunInMs(TIME_LIMIT).addTags(groupId, TAG));
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // A cleared callback means the job was cancelled or no listener was given, so the request
        // is skipped.
        if (mCallback == null) {
            return;
        }
        ServerResult s = new MzServerRequest("https://pay-api.example/unOauth/app/homeConfig.do")
                .addFormParam("imei", com.meizu.cloud.common.util.Machine.getImei(mContext))
                .parseAs(HomeConfigModel.class);
        if(s.isValid()) {
            if (mCallback!= null){
                mCallback.onSuccess((HomeConfigModel) s.getValue());
            }
        } else {
            // Throwing routes to shouldReRunOnThrowable, so the job is retried for at most
            // RETRY_LIMIT runs.
            throw new Exception(s.getMessage());
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Only reason codes 7 and 2 are reported through onCancelled; any other reason drops the
        // callback silently.
        if (cancelReason == 7 || cancelReason == 2) {
            if (mCallback != null) {
                mCallback.onCancelled();
            }
        }
        mCallback = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay starts at 200 ms and doubles per run: run 1 waits 200 ms and run 2 waits 400
        // ms.
        return RetryConstraint.createExponentialBackoff(runCount, 200);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }
}
