/*
 * Removes the Dcep security domain from the secure element by sending a fixed command name with
 * the fixed SSD AID through SEManager.createAmsd, then parsing the JSON reply into an
 * SnbResultModel and delivering it. The setters return this so they can be chained after
 * construction, before the job is queued.
 */
package com.meizu.mznfcpay.dcep.job;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

public class DcepDeleteSSDJob extends AbsAppletManageJob {
    public static final String TAG = "DcepDeleteSSDJob";

    private static final String SSD_AID = CardAids.DCEP_SSD_AID;

    private static final String SSD_CMD = "deleteDCAmsd";

    private boolean remoteRevokeFlag;
    private String mFromWhere;

    public DcepDeleteSSDJob(JobCallback<SnbResultModel> callback) {
        // TAG is passed in the superclass category position, where DcepCreateSSDJob passes its own
        // category string.
        super(SSD_AID, TAG, callback);
    }

    public DcepDeleteSSDJob setRemoteRevokeFlag(boolean remoteRevokeFlag) {
        this.remoteRevokeFlag = remoteRevokeFlag;
        return this;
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
    public void doInBackground() throws Throwable {
        final String result = SEManager.createAmsd(SSD_CMD, SSD_AID);
        // A null model (from a null or empty reply) gives a failure carrying the raw text. An
        // unsuccessful model keeps its resultCode. Anything else becomes a success with message
        // "OK".
        SnbResultModel resultModel = new Gson().fromJson(result, SnbResultModel.class);
        if (resultModel == null) {
            t = SnbResultModel.newFailedInstance(null, "[" + "INSTALLED_NOT_PERSO" + "] create SSD fail:" + result);
        } else if (!resultModel.isSuccess()) {
            t = SnbResultModel.newFailedInstance(resultModel.resultCode, "[" + "INSTALLED_NOT_PERSO" + "] create SSD fail:" + resultModel.getResultMsg());
        } else {
            t = SnbResultModel.newSuccessInstance("OK");
        }
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public DcepDeleteSSDJob from(String where) {
        mFromWhere = where;
        return this;
    }
}
