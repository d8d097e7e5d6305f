/*
 * Removes the CardAids.CAR_KEY_LYNKCO_NFC car-key applet from the secure element and reports the
 * outcome through the job callback. When the applet is installed, doInBackground sends a delete
 * request carrying the access token; when it is absent, it reports success at once. On success it
 * calls CardsUpdateListener.refresh before deliverResponse.
 */
package com.meizu.mznfcpay.carkey.job;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.CardsUpdateListener;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

/**
 * 删除车钥匙
 */
public class BlankNfcCarKeyDeleteJob extends AbsAppletManageJob {
    private static final String TAG = "BlankNfcCarKeyDeleteJob";

    public BlankNfcCarKeyDeleteJob(JobCallback<SnbResultModel> callback) {
        super(CardAids.CAR_KEY_LYNKCO_NFC, "", callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        if (SEManager.getInstance().isAppInstalled(aid) == 1) {
            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("operation", "deleteLynkcoNfcBC");
            requestJson.addProperty("instance_id", aid);
            requestJson.addProperty("x-mztsm-access-token", getToken());
            String result = SEManager.getInstance().appletManage(true, requestJson.toString());
            Logger2.d(TAG, "doInBackground: result = " + result);
            // An empty reply parses to null, which skips the refresh and is delivered as is.
            t = new Gson().fromJson(result, SnbResultModel.class);
        } else {
            // A missing applet counts as already deleted, so the refresh still runs.
            t = SnbResultModel.newSuccessInstance("success");
        }
        if (t != null && t.isSuccess()) {
            CardsUpdateListener.refresh();
        }
        deliverResponse();
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
