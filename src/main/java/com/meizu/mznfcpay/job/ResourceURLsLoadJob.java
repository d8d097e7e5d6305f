/*
 * Loads resource URLs on the network-priority job queue: a Result starting as failure is handed to
 * ResourceURLs' load, then delivered through deliverResponseOnUiThread.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.settings.ResourceURLs;

public class ResourceURLsLoadJob extends AbsMeizuPayJob<Result>{

    public static final String TAG = "ResourceURLsLoadJob";
    public ResourceURLsLoadJob(JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY_NETWORK).groupBy("ResourceURLsLoadJob").setRequiresNetwork(true), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        // Starting as failure means the delivered Result reports failure unless load marks it
        // otherwise.
        t = Result.newFailure();
        ResourceURLs.getInstance().load(t, null);
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return "ResourceURLsLoadJob";
    }
}
