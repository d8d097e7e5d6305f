/*
 * Fetches the asset information of the card identified by the constructor's guid and delivers it
 * through the callback. The JSON reply is parsed as an SnbResultModel that wraps a CardAssetInfo,
 * and only the inner data is kept in t.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.model.CardAssetInfo;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

import java.lang.reflect.Type;

public class GetCardAssetJob extends AbsSnowballJob<CardAssetInfo> {
    private static final String TAG = "GetCardAssetJob";

    private String mGuid;

    public GetCardAssetJob(String guid, JobCallback<CardAssetInfo> response) {
        super(new Params(JobConfig.JOB_PRIORITY)
                .setRequiresNetwork(true)
                .groupBy(TAG), response);

        mGuid = guid;
    }

    @Override
    public void doInBackground() throws Throwable {
        String snbResult = SnowballApiProxy.getInstance().getCardAsset(mGuid);
        // On a null reply nothing is parsed and t keeps its earlier value, but deliverResponse
        // still runs, so the callback path is reached without a reply.
        if (snbResult != null) {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can build the
            // nested CardAssetInfo.
            Type type = new TypeToken<SnbResultModel<CardAssetInfo>>() {}.getType();
            SnbResultModel<CardAssetInfo> snbResultModel = new Gson().fromJson(snbResult, type);
            t = SnbResultModel.getData(snbResultModel);
        }
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
