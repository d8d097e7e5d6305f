/*
 * Creates a security domain on the secure element. It reads an AID and creation command pair from
 * CardUtils.getSsdCommands, passes them to SEManager.createAmsd, parses the JSON reply with Gson
 * into an SnbResultModel and stores the outcome in t before calling deliverResponse. Each path
 * that returns normally, including the debug UI shortcut, sets t and delivers once.
 */
package com.meizu.mznfcpay.dcep.job;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.tsmagent.se.SEManager;

import com.meizu.mznfcpay.util.CardUtils;
import applog.AppLogger;
import log.Logger2;

public class DcepCreateSSDJob extends AbsAppletManageJob {
    private static final String TAG = "DcepCreateSSDJob";

    private static final String CATEGORY_ISSUE = "open_car_key";

    public DcepCreateSSDJob(String aid, JobCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_ISSUE, callback);
    }

    @Override
    public String getTag() {
        return "DcepCreateSSDJob-" + aid;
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
    public void doInBackground() throws Throwable {
        Logger2.info(this, "begin...");

        // With DEBUG_UI set, success is reported without touching the secure element.
        if (DebugFlags.DEBUG_UI) {
            t = SnbResultModel.newSuccessInstance("DBG UI");
            deliverResponse();
            return;
        }

        // Expects at least two entries: index 0 is the domain AID and index 1 the creation
        // command.
        String[] cmd = CardUtils.getSsdCommands();
        // This local aid shadows the inherited field used by getTag, so the job tag and the
        // created domain can refer to different AIDs.
        final String aid = cmd[0];
        final String createSSDCmd = cmd[1];
        if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(createSSDCmd)) {
            markFailedAndExit(null, "INVALID SSD_CREATE_CMD " + aid + "-" + createSSDCmd);
            return;
        }

        final String result = SEManager.createAmsd(createSSDCmd, aid);
        // Gson returns null for a null or empty reply, which the first branch reports with the raw
        // text. An unsuccessful model passes its resultCode on into the failure.
        SnbResultModel resultModel = new Gson().fromJson(result, SnbResultModel.class);
        if (resultModel == null) {
            markFailedAndExit(null, "[" + "INSTALLED_NOT_PERSO" + "] create SSD fail:" + result);
        } else if (!resultModel.isSuccess()) {
            markFailedAndExit(resultModel.resultCode, "[" + "INSTALLED_NOT_PERSO" + "] create SSD fail:" + resultModel.getResultMsg());
        } else {
            t = SnbResultModel.newSuccessInstance("OK");
            deliverResponse();
        }

        Logger2.debug(TAG, "end!!!");
    }

    /**
     * errCode is null when no model could be parsed; the message is logged before the failure
     * result is delivered.
     */
    private void markFailedAndExit(String errCode, String msg) {
        AppLogger.e(msg);
        t = SnbResultModel.newFailedInstance(errCode, msg);
        deliverResponse();
    }
}
