/*
 * Issues a car key applet for a given AID and tracks progress in the local card row.
 * doInBackground first marks the row as in progress, then creates an SSD through
 * SEManager.createAmsd. It then sends the issue request through mSnowballApiProxy and marks the
 * row as succeeded or failed from the parsed result. The response is delivered once on every path.
 * setCarName must be called before the job runs for a car name to be sent.
 */
package com.meizu.mznfcpay.carkey.job;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.tsmagent.se.SEManager;

import java.util.Map;

import applog.AppLogger;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDao;
import log.Logger2;
import snowball.AppletManageRequest;

public class CarKeyOpenJob extends AbsAppletManageJob {
    private static final String TAG = "CarKeyOpenJob";

    private static final String CATEGORY_ISSUE = "open_car_key";

    private BaseCardItemStore mCardDao;
    private int type;
    private String carName;


    /**
     * extra params
     * token
     * businessID
     * signData
     * extraInfo
     */
    private Map<String, String> params;

    public CarKeyOpenJob(String aid, int type, Map<String, String> params, JobCallback<SnbResultModel> jobCallback) {
        super(aid, CATEGORY_ISSUE, jobCallback);
        this.type = type;
        this.params = params;
        mCardDao = new BaseCardItemStore(MeizuPayApp.getInstance());
    }

    /**
     * Logs the message, stores it in a failed result with the given code (null when the reply
     * could not be parsed), marks the row failed and delivers. Callers return immediately after.
     */
    private void markFailedAndExit(String errCode, String logMessage) {
        AppLogger.log(logMessage);
        t = SnbResultModel.newFailedInstance(errCode, logMessage);
        markIssueCardFailed();
        deliverResponse();
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger2.debug(this, "begin...");

        // Debug switch: reports success and marks the row issued without touching the secure
        // element or the server.
        if (DebugFlags.MOCK_CAR_KEY_OPEN) {
            t = SnbResultModel.newSuccessInstance("");
            markIssueCardSuccess();
            deliverResponse();
            return;
        }

        // card_activate_status is set to 1 before any secure element work, so the row shows in
        // progress while the steps below run.
        markIssueCardOnGoing();

        // SSD creation uses fixed arguments. A null parse result is logged with the raw reply,
        // while a failed result keeps its own resultCode.
        String result = SEManager.createAmsd("createBydCarSsd", "425944494B425944494b010101020008");
        SnbResultModel snbResultModel = new Gson().fromJson(result, SnbResultModel.class);
        t = snbResultModel;
        if (t == null) {
            markFailedAndExit(null, "[INSTALLED_NOT_PERSO] create SSD fail:" + result);
            return;
        } else if (!t.isSuccess()) {
            markFailedAndExit(snbResultModel.resultCode, "[INSTALLED_NOT_PERSO] create SSD fail:" + t.getResultMsg());
            return;
        }

        //发卡
        result = mSnowballApiProxy
                .appletManage(AppletManageRequest.builder()
                        .setBstpCategory(53)
                        .setCategory(CATEGORY_ISSUE)
                        .setInstanceId(aid)
                        .setSnbToken(getToken())
                        .setCarName(carName)
                        .setToken(params.get("token"))
                        .setBusinessId(params.get("businessID"))
                        .setSignData(params.get("signData"))
                        .setExtraInfo(getExtraInfo()));
        AppLogger.log("[NOT_INSTALLED] issue card result: " + result);

        // A null or failed issue result marks the row failed but, unlike the SSD step, does not
        // replace t, so the server's code and message, or null, reach the callback as they are.
        t = new Gson().fromJson(result, SnbResultModel.class);
        if (t == null) {
            AppLogger.log("[NOT_INSTALLED] issue card fail: " + result);
            markIssueCardFailed();
        } else if (!t.isSuccess()) {
            AppLogger.log("[NOT_INSTALLED] issue card fail:" + t.getResultMsg());
            markIssueCardFailed();
        } else {
            markIssueCardSuccess();
        }
        deliverResponse();
        Logger2.debug(this, "end!!!");
    }

    private void markIssueCardOnGoing() {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("card_activate_status", 1);
        mCardDao.updateCardByAid(aid, contentValues);
    }

    private void markIssueCardSuccess() {
        mCardDao.updateCardStatus(aid, 1, 2);
    }

    /**
     * Failure writes card_status 3 and card_activate_status 5 in a single update.
     */
    private void markIssueCardFailed() {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("card_status", 3);
        contentValues.put("card_activate_status", 5);
        mCardDao.updateCardByAid(aid, contentValues);
    }

    @Override
    public String getExtraInfo() {
        return params.get("extraInfo");
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken("");
    }

    @Override
    public String getTag() {
        return TAG + "-" + aid;
    }

    /**
     * Fluent setter; the value is read only when the issue request is built.
     */
    public CarKeyOpenJob setCarName(String carName) {
        this.carName = carName;
        return this;
    }
}
