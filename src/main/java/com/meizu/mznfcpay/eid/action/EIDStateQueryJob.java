/*
 * Runs a queued background job that reads the eID state from EIDManager and hands the integer to
 * the caller's JobCallback through deliverResponse.
 */
package com.meizu.mznfcpay.eid.action;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

/**
 * 应用安全域 eID 状态查询
 */
public class EIDStateQueryJob extends AbsSeAccessJob<Integer> {

    private static final String TAG = "EIDStateQueryJob";

    public EIDStateQueryJob(JobCallback<Integer> callback) {
        // Jobs share the group "EIDStateQueryJob", so the job queue runs them one at a time, and
        // each waits until a network is available.
        super(new Params(JobConfig.PRIORITY).groupBy("EIDStateQueryJob").setRequiresNetwork(true), callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // The inherited result field t must be set before deliverResponse passes it on.
        t = EIDManager.getInstance().getEidState();
        deliverResponse();
    }
}
