package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.AbsSnowballJob;
import com.meizu.mznfcpay.job.ResponseCallback;

/**
 * Common base for jobs that reach the secure element through the snowball API.
 */
public abstract class AbsSeAccessJob<T> extends AbsSnowballJob<T> {

    /** Result that SE jobs fill in; handed over as the delivered data. */
    protected T result;

    public AbsSeAccessJob(Params request, ResponseCallback<T> callback) {
        super(request, callback);
    }

    @Override
    protected void deliverResponse() {
        if (result != null) {
            t = result;
        }
        super.deliverResponse();
    }
}
