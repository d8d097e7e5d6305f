/*
 * Asks the server for the supported cities and card list for a target id near the given longitude
 * and latitude, then parses the reply into LntSupportCityResp. t is null when parsing fails, and
 * that null is still delivered on the UI thread. The job has no priority, needs network and is
 * grouped by TAG, so these queries run one at a time.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.LntSupportCityResp;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public class QueryCityAndCardListJob extends AbsSnowballJob<LntSupportCityResp> {
    public static final String TAG = "QueryCityAndCardListJob";
    private String targetId;
    private double longitude;
    private double latitude;

    public QueryCityAndCardListJob(String targetId, double longitude, double latitude, ResponseCallback<LntSupportCityResp> callback) {
        super(new Params(JobPriority.PRIORITY_NONE).setRequiresNetwork(true).groupBy(TAG), callback);
        this.targetId = targetId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // A job cancelled before it starts throws before any network call, and nothing is
        // delivered.
        if (isCancelled()) {
            throw new RuntimeException("QueryCityAndCardListJob has been requested to cancel");
        }
        String jsonStr = mSnowballApiProxy.queryCityAndCardList(targetId, longitude, latitude, mAccountId);
        t = SnbResultParser.parseSnbObject(jsonStr, LntSupportCityResp.class);
        deliverResponseOnUiThread();
    }
}
