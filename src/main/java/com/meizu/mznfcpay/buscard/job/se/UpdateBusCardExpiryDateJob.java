/*
 * Sends a "renewal" applet management request for one card and delivers the parsed Snowball
 * response. The request uses order amount 0 and the inherited mAccountId as its token. getSnbToken
 * separately builds a token from the order number, and getExtraInfo supplies no extra info.
 */
package com.meizu.mznfcpay.buscard.job.se;

import snowball.AppletManageRequest;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.job.JobCallback;


import log.Logger2;

public class UpdateBusCardExpiryDateJob extends AbsAppletManageJob {
    private static final String CATEGORY_RENEWAL = "renewal";
    private static final String TAG = "UpdateBusCardExpiryDateJob";

    public UpdateBusCardExpiryDateJob(String aid, String orderNo, JobCallback<SnbResultModel> cb) {
        super(aid, CATEGORY_RENEWAL, cb);
        this.aid = aid;
        this.spOrderNumber = orderNo;
    }

    @Override
    public void doInBackground() throws Throwable {
        AppletManageRequest builder = AppletManageRequest.builder()
                .setCategory(CATEGORY_RENEWAL)
                .setInstanceId(aid)
                .setSnbToken(mAccountId)
                .setSpOrderNumber(spOrderNumber)
                .setAppCode(appCode)
                .setExtraInfo(getExtraInfo())
                .setOrderAmount(0);
        String result = mSnowballApiProxy.appletManage(builder);
        Logger2.print(TAG, "doInBackground: result = " + result);
        // Gson returns null for a null response, so the delivered result may be null.
        this.result = new Gson().fromJson(result, SnbResultModel.class);
        deliverResponse();
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getTag() {
        // There is no separator, so the tag is TAG followed directly by the aid.
        return TAG + aid;
    }
}
