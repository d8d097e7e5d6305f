/*
 * Installs the digital key applet for a brand through the secure element. If the cap is not loaded
 * yet, it is loaded first. The brand's applet action then runs, and each JSON response is parsed
 * into the SnbResultModel result t.
 */
package com.meizu.mznfcpay.carkey.job;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.carkey.utils.CarKeyAppletHelper;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

import log.Logger2;

public class NfcDkInstallJob extends AbsAppletManageJob {

    private static final String TAG = "NfcDkInstallJob";
    private final int brandId;

    public NfcDkInstallJob(int brandId, JobCallback<SnbResultModel> callback) {
        super("", "", callback);
        this.brandId = brandId;
    }

    @Override
    public void doInBackground() throws Throwable {
        // One JsonObject serves both requests, and addProperty in the second step overwrites
        // operation and instance_id.
        JsonObject requestJson = new JsonObject();
        if (!CarKeyAppletHelper.isCapLoaded()) {
            requestJson.addProperty("operation", "loadBydNfcDkCap");
            requestJson.addProperty("instance_id", CardAids.BYD_CAP);
            String loadResponse = SEManager.getInstance().appletManage(true, requestJson.toString());
            Logger2.debug(TAG, "load cap: result = " + loadResponse);
            // t is assigned here only when the cap load ran.
            t = new Gson().fromJson(loadResponse, SnbResultModel.class);
        }
        String instanceId = CarKeyAppletHelper.appletInstanceId(brandId);
        // The applet step needs a non-null, successful t and isAppInstalled returning 1 for the
        // brand's instance id.
        if (t != null && t.isSuccess() && SEManager.getInstance().isAppInstalled(instanceId) == 1) {
            String action = CarKeyAppletHelper.appletAction(brandId);
            requestJson.addProperty("operation", action);
            requestJson.addProperty("instance_id", instanceId);
            String installResponse = SEManager.getInstance().appletManage(true, requestJson.toString());
            Logger2.debug(TAG, "install applet: instanceId = " + instanceId + ", action = " + action + ", result = " + installResponse);
            t = new Gson().fromJson(installResponse, SnbResultModel.class);
        }
        deliverResponse();
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken("");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
