/*
 * Runs the "readCard" applet management request for one bus card after two local checks. It fails
 * at once when no card is stored for the aid or the stored card number differs from the expected
 * one. It succeeds at once when the local trade for this order, type and aid already has status
 * "0000". Otherwise it builds an AppletManageRequest from the order, app code, token and amount,
 * sends it through the Snowball proxy and delivers the parsed response.
 */
package com.meizu.mznfcpay.buscard.job.se;

import snowball.AppletManageRequest;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.trade.model.TradeItem;


import applog.AppLogger;

import com.meizu.mznfcpay.trade.dao.TradeDao;

public final class ReadCardContentsJob extends AbsAppletManageJob {
    public static final String TAG = "ReadCardContentsJob";
    private static final String CATEGORY = "readCard";


    private String mCardNo;

    /**
     * Stays -1 until setOrderAmount is called and is sent as-is, so set it before the job runs.
     */
    private int mOrderAmount = -1;

    private TradeDao mTradeDao;
    private String mTradeType;

    public ReadCardContentsJob(String aid, String orderNo, String tradeType, String appCode,
                               String cardNo, JobCallback<SnbResultModel> cb) {
        super(aid, CATEGORY, cb);
        spOrderNumber = orderNo;
        this.appCode = appCode;
        this.mTradeType = tradeType;
        this.mCardNo = cardNo;
        this.mTradeDao = new TradeDao(MeizuPayApp.getInstance());
    }

    /**
     * Returns this so it can be chained onto the constructor before the job is queued.
     */
    public ReadCardContentsJob setOrderAmount(int orderAmount) {
        mOrderAmount = orderAmount;
        return this;
    }

    @Override
    public void doInBackground() throws Throwable {
        BusCardItem cardItem = (BusCardItem) CardDatabase.getCardByAid(aid);
        if (cardItem == null || !TextUtils.equals(mCardNo, cardItem.getCardNumber())) {
            result = SnbResultModel.newFailedInstance("");
            deliverResponse();
            return;
        }

        // The trade is looked up by order number, trade type and aid together; no row or any other
        // status sends the request.
        TradeItem tradeItem = mTradeDao.find(spOrderNumber, mTradeType, aid);
        if (tradeItem != null && "0000".equals(tradeItem.getTradeStatus())) {
            result = SnbResultModel.newSuccessInstance("");
            deliverResponse();
            return;
        }

        AppletManageRequest builder = AppletManageRequest.builder()
                .setCategory(CATEGORY)
                .setInstanceId(aid)
                .setSnbToken(getToken())
                .setSpOrderNumber(spOrderNumber)
                .setAppCode(appCode)
                .setExtraInfo(getExtraInfo())
                .setOrderAmount(mOrderAmount);
        // This local String shadows the result field, which is why the parsed model is assigned to
        // this.result.
        String result = mSnowballApiProxy.appletManage(builder);
        AppLogger.print("AppletManageJob finished, category = [" + CATEGORY + "], tag = [" + getTag() + "], result = [" + result + "]");
        // Gson returns null for a null response string, so the delivered result can be null.
        this.result = new Gson().fromJson(result, SnbResultModel.class);
        deliverResponse();
    }

    /** Reading the card sends nothing extra. */
    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public SnbToken getSnbToken() {
        return new SnbToken(spOrderNumber);
    }

    @Override
    public String getTag() {
        // Adding the aid gives each card its own tag.
        return TAG + "-" + aid;
    }
}
