/*
 * Asks the server through MzEidServerAccess when the eID expires and passes the
 * EIDExpireCheckResult to the callback once a network is available.
 */
package com.meizu.mznfcpay.eid.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.eid.model.EIDExpireCheckResult;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzEidServerAccess;

import log.Logger2;

/**
 * eID到期检查
 */
public class EIDExpireCheckJob extends AbsMeizuPayJob<EIDExpireCheckResult> {
    private static final String TAG = "EIDExpireCheckJob";

    public EIDExpireCheckJob(JobCallback<EIDExpireCheckResult> callback) {
        super(new Params(JobConfig.PRIORITY).groupBy("EIDExpireCheckJob").setRequiresNetwork(true), callback);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {

        // A positive debug expire type skips the server and fakes a result of that type that
        // expires three days from now.
        if (DebugFlags.debugEidExpireType > 0) {
            t = new EIDExpireCheckResult();
            t.expireType = DebugFlags.debugEidExpireType;
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in int arithmetic before it is
            // added to the long timestamp.
            t.expireTime = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000;
            Logger2.d(TAG, "DBG_EID_EXPIRE_TYPE = " + DebugFlags.debugEidExpireType);
            deliverResponse();
            return;
        }

        // Whatever checkExpire returns is delivered unchecked.
        EIDExpireCheckResult result = MzEidServerAccess.checkExpire(null);
        t = result;
        deliverResponse();
    }
}
