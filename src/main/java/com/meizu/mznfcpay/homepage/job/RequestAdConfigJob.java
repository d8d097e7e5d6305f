/*
 * Fetches the ad slot configuration in a network-bound, medium-priority job, sending the device
 * IMEI, and hands the parsed AdConfigModel to AdConfigCallback. An invalid response throws, so the
 * job queue retries with exponential backoff up to RETRY_LIMIT times. Cancellation for reasons 7
 * or 2 is reported through onCancelled before the callback is dropped.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;

/**
 * 此job主要用来获取广告位的配置
 */
public class RequestAdConfigJob extends Job {
    private static final String TAG = "RequestAdConfigJob";

    private static final int TIME_LIMIT = 10000;

    private static final int RETRY_LIMIT = 3;

    private Context mContext;
    private AdConfigCallback mCallback;

    public RequestAdConfigJob(Context context, String groupId, AdConfigCallback callback) {
        // Forced to run within 10 s, and tagged by groupId and TAG.
        super(new Params(JobPriority.PRIORITY_MEDIUM).requireNetwork().overrideDeadlineToRunInMs((long) TIME_LIMIT).addTags(groupId, TAG));
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // With no callback the request is not sent at all.
        if (mCallback != null) {
            MzServerRequest request = new MzServerRequest("https://api.wallet.example/unOauth/app/adConfig.do")
                    .addFormParam("imei", Machine.getImei(mContext));
            ServerResult result = request.parseAs(AdConfigModel.class);
            // Throwing with the server message passes control to shouldReRunOnThrowable.
            if (!result.isValid()) {
                throw new Exception(result.getMessage());
            }

            // Checked again because onCancel sets mCallback to null.
            if (mCallback != null) {
                mCallback.onAdConfigLoaded((AdConfigModel) result.getValue());
            }
        }
    }

    @Override
    protected void onCancel(int reason, Throwable throwable) {
        if (reason == 7 || reason == 2) {
            // cancel
            if (mCallback != null) {
                mCallback.onCancelled();
            }
        }

        mCallback = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 200L);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

    public interface AdConfigCallback {
        void onCancelled();

        void onAdConfigLoaded(AdConfigModel model);
    }
}
