/*
 * Tops up a card through the "topup" applet-management call. Jobs are built only through the two
 * factories, which fix tradeType to "3" or "2". onAdded writes a pending status when the job is
 * queued: the card status for "3" and the trade status for "2". After the base run has delivered
 * its result, doInBackground records the trade as "0000" on success or "1002" otherwise, then
 * updates the card status for aid whatever the outcome.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.text.TextUtils;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.dao.TradeDao;

public class CardTopupJob extends AbsAppletManageJob {

    public static final String TAG = "CardTopupJob";
    private static final String CATEGORY = "topup";

    private String mobNum;
    private String tradeType;

    public static CardTopupJob newOpenCardTopupJob(String aid, String spOrderNumber, String appCode, String mobNum,
                                                   ResponseCallback<SnbResultModel> callback) {
        // tradeType "3" selects the card-status branch in onAdded.
        return new CardTopupJob(aid, spOrderNumber, "3", appCode, mobNum, callback);
    }

    public static CardTopupJob newOnlyCardTopupJob(String aid, String spOrderNumber, String appCode, String mobNum,
                                                   ResponseCallback<SnbResultModel> callback) {
        // tradeType "2" selects the trade-status branch in onAdded.
        return new CardTopupJob(aid, spOrderNumber, "2", appCode, mobNum, callback);
    }

    private CardTopupJob(String aid, String spOrderNumber, String tradeType, String appCode, String mobNum,
                         ResponseCallback<SnbResultModel> callback) {
        super(aid, CATEGORY, callback);
        this.spOrderNumber = spOrderNumber;
        this.appCode = appCode;
        this.mobNum = mobNum;
        this.tradeType = tradeType;
    }

    @Override
    public SnbToken getSnbToken() {
        // The token is built from the order number.
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getExtraInfo() {
        // Returns {"mob_num": mobNum}, or null when mobNum is empty.
        return getExtraInfoCq(appCode, mobNum);
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // The factories set only "3" or "2", so exactly one of these branches runs.
        if (TextUtils.equals(tradeType, "3")) {
            CardDaoImpl cardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
            cardDao.updateCardStatus(aid, 1, 3);
        } else if (TextUtils.equals(tradeType, "2")) {
            TradeDao tradeDao = new TradeDao(MeizuPayApp.getAppContext());
            tradeDao.updateStatus(spOrderNumber, tradeType, "10000002");
        }
    }

    @Override
    public void doInBackground() throws Throwable {
        // The base run has already delivered the result, so the database writes below happen after
        // delivery.
        super.doInBackground();
        TradeDao tradeDao = new TradeDao(MeizuPayApp.getAppContext());
        CardDaoImpl cardDao = new CardDaoImpl(MeizuPayApp.getAppContext());
        if (result != null && result.isSuccess()) {
            tradeDao.updateStatus(spOrderNumber, tradeType, "0000");
        } else {
            // Also taken when the reply did not parse and result is null.
            tradeDao.updateStatus(spOrderNumber, tradeType, "1002");
        }
        // Runs on both success and failure.
        cardDao.updateCardStatus(aid, -1, 2);
    }

    @Override
    public String getTag() {
        // Includes the aid, so each card gets its own tag, for example "CardTopupJob-" followed by
        // the aid.
        return TAG + "-" + aid;
    }


    /** The paid amount of the order (fen), for the log of the top-up. */
    private int orderAmount;

    /**
     * Returns this so it can be chained after a factory call.
     */
    public CardTopupJob setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
        return this;
    }
}
