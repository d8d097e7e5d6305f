/*
 * Registers a payment order for a pay channel with the server as a queued job and returns the
 * parsed SpserverOrderModel through a Callback. onRun posts the channel name and the channel's
 * order parameters. A valid result goes to onSuccess, and an invalid one throws so the queue
 * retries with exponential backoff for up to two runs. An auth-token failure during the request
 * reports onCancelled and clears the callback. Later runs then stop at the null check, as they do
 * after onCancel.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.homepage.model.SpserverOrderModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.network.MzServerRequest;
import com.meizu.mznfcpay.network.ServerResult;
import com.meizu.mznfcpay.spserver.PayChannel;

public class SpserverOrderJob extends Job {

    private static final String TAG = "SpserverOrderJob";

    private static final int TIME_LIMIT = 5000;
    private static final int RETRY_LIMIT = 2;

    private PayChannel mChannel;
    private Callback mCallback;

    public interface Callback {
        void onSuccess(SpserverOrderModel result);
        void onCancelled();
    }

    public SpserverOrderJob(Context context, String groupId, PayChannel channel, Callback callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).requireNetwork().overrideDeadlineToRunInMs(TIME_LIMIT).addTags(groupId, TAG));
        mChannel = channel;
        mCallback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (mCallback == null) {
            return;
        }
        // A null order parameter string is sent as an empty form value.
        String orderParams = mChannel.getOrderParams();
        ServerResult s = new MzServerRequest("https://pay-api.example/oauth/spserver/registerOrder.do")
                .addFormParam("channel", mChannel.getChannelName())
                .addFormParam("param", orderParams == null ? "" : orderParams)
                .setAuthExceptionListener(new MzServerRequest.AuthExceptionListener() {
                    @Override
                    public void onAuthException(AuthTokenException e) {
                        if(mCallback != null) {
                            mCallback.onCancelled();
                        }
                        mCallback = null;
                    }
                })
                .parseAs(SpserverOrderModel.class);
        if(s.isValid()) {
            if(mCallback != null) {
                mCallback.onSuccess((SpserverOrderModel) s.getValue());
            }
        } else {
            throw new Exception(s.getMessage());
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Reason codes 7 and 2 reach onCancelled; other reasons only clear the callback.
        if(cancelReason == 7 || cancelReason == 2){
            if (mCallback != null) {
                mCallback.onCancelled();
            }
        }
        mCallback = null;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The backoff starts at 200 ms and doubles per run.
        return RetryConstraint.createExponentialBackoff(runCount, 200);
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

}
