/*
 * Fetches the service configuration list from ServiceCtrlManager as a network-requiring job-queue
 * job and hands the array to the callback. A failed request throws, so the queue retries up to
 * three times with exponential backoff. Cancellation for two particular reasons reports
 * onCancelled, and every cancellation drops the callback so a later run does nothing.
 */
package com.meizu.mznfcpay.homepage.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.MeizuPayRunningException;
import com.meizu.mznfcpay.homepage.model.ServiceConfigModel;
import com.meizu.mznfcpay.job.JobConfig;

import servicectrl.ServiceCtrlManager;

public class RequestServiceCtrlJob extends Job {
    public interface Callback {
        void onSuccess(ServiceConfigModel[] serviceConfigModel);

        void onCancelled();
    }

    private static final String TAG = "RequestServiceCtrlJob";

    /**
     * Passed as the run deadline in milliseconds.
     */
    private static final int TIME_LIMIT = 5000;
    private static final int RETRY_LIMIT = 3;

    private Context mContext;
    private Callback mCallback;

    public RequestServiceCtrlJob(Context context, String group, Callback callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY)
                .requireNetwork()
                .overrideDeadlineToRunInMs(TIME_LIMIT)
                .addTags(group, TAG));
        // Keeps the application context rather than the caller's, so the job does not hold an
        // activity.
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public int getRetryLimit() {
        //最大3次重试运行
        return RETRY_LIMIT;
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        // Backoff grows from 200 ms using the run count i.
        return RetryConstraint.createExponentialBackoff(i, 200L);
    }

    @Override
    public void onRun() throws Throwable {
        if (mCallback == null) {
            return;
        }
        // Starts as failure; unless requestServiceConfigs marks it successful, its message is
        // thrown to trigger a retry.
        Result r = Result.newFailure();
        ServiceConfigModel[] serviceConfigModel = ServiceCtrlManager.getInstance().requestServiceConfigs(r);
        if (!r.isSuccess()) {
            throw new MeizuPayRunningException(r.getMessage());
        }
        if (mCallback != null) {
            mCallback.onSuccess(serviceConfigModel);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Only cancel reasons 7 and 2 call onCancelled; any other reason drops the callback
        // silently.
        if (cancelReason == 7 || cancelReason == 2) {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onCancelled();
            }
        }
        mCallback = null;
    }
}
