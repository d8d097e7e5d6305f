/*
 * Loads the details of one push message, keyed by the constructor's mInfold value, and passes them
 * to the callback. The reply is parsed as an SnbResultModel that wraps a PushDetailInfo.
 * SnbResultModel.getData then extracts the inner object into t.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.model.PushDetailInfo;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

import java.lang.reflect.Type;

public class GetPushDetailInfoJob extends AbsSnowballJob<PushDetailInfo> {
    private static final String TAG = "GetPushDetailInfoJob";

    private String mInfold;
    public GetPushDetailInfoJob(String infold, JobCallback<PushDetailInfo> callback) {
        // The job requires network, and jobs in this TAG group run one after another.
        super(new Params(JobConfig.JOB_PRIORITY).setRequiresNetwork(true).groupBy(TAG), callback);

        mInfold = infold;
    }

    @Override
    public void doInBackground() throws Throwable {
        String snbResult = SnowballApiProxy.getInstance().queryPushDetailInfo(mInfold);
        // A null reply skips parsing and leaves t as it was, but deliverResponse is still called,
        // so the callback gets an answer.
        if (snbResult != null) {
            Type type = new TypeToken<SnbResultModel<PushDetailInfo>>() {}.getType();
            SnbResultModel<PushDetailInfo> snbResultModel = new Gson().fromJson(snbResult, type);
            t = SnbResultModel.getData(snbResultModel);
        }
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
