/*
 * Asks the snowball proxy to switch to the card applet for aid under the current account, then
 * parses the reply into an SnbResultModel and delivers it at high priority.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public class CardSwitchJob extends AbsSeAccessJob<SnbResultModel> {

    private static final String TAG = "CardSwitchJob";

    private String aid;

    public CardSwitchJob(String aid, ResponseCallback<SnbResultModel> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH), callback);
        this.aid = aid;
    }

    @Override
    public void doInBackground() throws Throwable {
        String response = mSnowballApiProxy.cardSwitch(aid, mAccountId);
        // A null parse leaves result null, so deliverResponse keeps t as it was.
        result = new Gson().fromJson(response, SnbResultModel.class);
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
