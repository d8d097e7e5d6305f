/*
 * Issues a card for aid and skips installation when the applet is already personalized. onAdded
 * marks the card as activating and the "3" trade as ongoing. doInBackground replaces the base
 * flow: it queries the card; if the card is personalized, the result is a synthetic success.
 * Otherwise it creates an AMSD through SEManager, and only when that succeeds runs the "issuecard"
 * call. A null or unsuccessful result at either step marks the card and trade as failed. Delivery
 * happens once at the end.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.CardQueryEntity;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.tsmagent.se.SEManager;

public class IssueCardJob extends AbsAppletManageJob {

    private static final String TAG = "IssueCardJob";
    private static final String CATEGORY_ISSUE = "issuecard";
    private static final String CATEGORY_LOAD = "load";

    private String orderNo;
    private String phoneNumber;
    private CardDaoImpl mCardDao;
    private TradeDao mTradeDao;

    public IssueCardJob(String aid, String orderNo, String appCode, String phoneNumber, ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY_ISSUE, callback);
        this.orderNo = orderNo;
        this.appCode = appCode;
        this.phoneNumber = phoneNumber;

        // Mirrors orderNo into the base field that appletManage sends.
        this.spOrderNumber = orderNo;

        // Both DAOs are created once and shared by onAdded, the mark methods and doInBackground.
        mCardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
        mTradeDao = new TradeDao(MeizuPayApp.getAppContext());
    }

    private void markIssueCardFailed() {
        ContentValues values = new ContentValues(1);

        // Uses the same column that markIssueCardOnGoing sets to 1.
        values.put("card_activate_status", 5);
        mCardDao.updateCardByAid(aid, values);
        mTradeDao.updateStatus(orderNo, "3", "1001");
    }

    private void markIssueCardOnGoing() {
        ContentValues values = new ContentValues(1);

        values.put("card_activate_status", 1);
        mCardDao.updateCardByAid(aid, values);
        mTradeDao.updateStatus(orderNo, "3", "10000001");
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // Marks the card as ongoing as soon as the job is queued, before it runs.
        markIssueCardOnGoing();
    }

    @Override
    public void doInBackground() throws Throwable {
        String response = mSnowballApiProxy.cardQuery(aid, "card_number", "balance");

        CardQueryEntity entity = SnbResultParser.parseSnbObject(response, CardQueryEntity.class);
        // "2" only when an entity was parsed and reports personalization. A parse failure counts
        // as "0" and leads to a fresh issue.
        String status = (entity != null && entity.hasPersonalized()) ? "2" : "0";

        if ("2".equals(status)) {
            // This path writes no card or trade status.
            result = SnbResultModel.newSuccessInstance("INSTALLED_ADN_PERSO");
        } else {
            response = SEManager.getInstance(MeizuPayApp.getAppContext(), null).createSnbAmsd();
            SnbResultModel amsdResult = new Gson().fromJson(response, SnbResultModel.class);

            // A failed AMSD step becomes the job result, and the issuecard call is not attempted.
            if ((amsdResult == null) || !amsdResult.isSuccess()) {
                result = amsdResult;
                if (result == null) {
                    Logger.log("[INSTALLED_NOT_PERSO] create amsd fail:" + response);
                } else if (!result.isSuccess()) {
                    Logger.log("[INSTALLED_NOT_PERSO] create amsd fail:" + result.getResultMsg());
                }

                markIssueCardFailed();
            } else {
                Logger.log("[NOT_INSTALLED] issue card start.token:" + mAccountId + "/spOrderNumber:" + spOrderNumber);
                // The same call the base class makes, with the issue category and this job's order
                // number.
                response = mSnowballApiProxy.appletManage(CATEGORY_ISSUE, aid, mAccountId, spOrderNumber, appCode, getExtraInfo());
                Logger.log("[NOT_INSTALLED] issue card result:" + response);
                result = new Gson().fromJson(response, SnbResultModel.class);

                if (result == null) {
                    markIssueCardFailed();
                    Logger.log("[NOT_INSTALLED] issue card fail:" + response);
                } else if (!result.isSuccess()) {
                    markIssueCardFailed();
                    Logger.log("[NOT_INSTALLED] issue card fail:" + result.getResultMsg());
                }
            }
        }

        // On success, no success status is written here. The card and trade rows keep the values
        // from onAdded.
        deliverResponse();
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(orderNo);
    }

    @Override
    public String getExtraInfo() {
        // Builds {"mob_num": phoneNumber}, or null when the phone number is empty, the same way
        // getExtraInfoCq does.
        String extraInfo = null;
        if (phoneNumber != null && phoneNumber.length() > 0) {
            JsonObject ob = new JsonObject();
            ob.addProperty("mob_num", phoneNumber);
            extraInfo = ob.toString();
        }

        return extraInfo;
    }

    @Override
    public String getTag() {
        // The aid is appended with no separator.
        return TAG + aid;
    }

}
