/*
 * Obtains a payment order number for a bus-card operation, reusing an unfinished order where one
 * can be found before asking the server for a new one. Each static factory fills a PayOrderParams
 * with one order type, from "2" to "6", and passes it to the private constructor. doInBackground
 * first checks the local trade table (types other than 1, 2 and 3), then the server's order list
 * (types other than 2), and only requests a new order when both give nothing. The outcome is
 * stored in the inherited field t and handed to deliverResponse. Matching unfinished server
 * orders, and new orders of types 4 to 6, are written through TradeDao with the value "02".
 */
package com.meizu.mznfcpay.buscard.job;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.cardwallet.data.snbdata.LntSupportCity;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountEntry;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.buscard.model.PayOrderInfo;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.List;

public class GetPayOrderJob extends AbsSnowballJob<PayOrderInfo> {

    public static final String TAG = "GetPayOrderJob";

    /**
     * Only the nested builder can create and fill this holder, so any field the chosen factory
     * does not set stays null and is passed to getPayOrder as null.
     */
    public static class PayOrderParams {
        private String aid;
        private String appId;
        private String amount;//充值，开卡使用充值金额否则使用0
        private String orderType;
        private String cardNo;//办卡订单使用卡号条件 0000000000000000
        private String fee;//仅开卡订单使用
        private String openFlag;//0：未开卡；1：已开卡
        private String appCode;
        private String extraParam;
        private SnbAccountInfo accountInfo;

        private PayOrderParams() {
        }

        /**
         * Every with-method writes into the one PayOrderParams made in the builder's constructor
         * and returns the builder, and build returns that same instance, so reusing a builder
         * after build changes params already handed out.
         */
        public static final class PayOrderParamsBuilder {
            private PayOrderParams params;

            public PayOrderParamsBuilder() {
                params = new PayOrderParams();
            }

            public PayOrderParamsBuilder withAid(String aid) {
                params.aid = aid;
                return this;
            }

            public PayOrderParamsBuilder withAppId(String appId) {
                params.appId = appId;
                return this;
            }

            public PayOrderParamsBuilder withAmount(String amount) {
                params.amount = amount;
                return this;
            }

            public PayOrderParamsBuilder withOrderType(String orderType) {
                params.orderType = orderType;
                return this;
            }

            public PayOrderParamsBuilder withCardNo(String cardNo) {
                params.cardNo = cardNo;
                return this;
            }

            public PayOrderParamsBuilder withFee(String fee) {
                params.fee = fee;
                return this;
            }

            public PayOrderParamsBuilder withOpenFlag(String openFlag) {
                params.openFlag = openFlag;
                return this;
            }

            public PayOrderParamsBuilder withAppCode(String appCode) {
                params.appCode = appCode;
                return this;
            }

            public PayOrderParamsBuilder withAccountInfo(SnbAccountInfo accountInfo) {
                params.accountInfo = accountInfo;
                return this;
            }

            public PayOrderParams build() {
                return params;
            }
        }
    }

    private PayOrderParams mParam;

    private TradeDao mTradeDao;

    /**
     * Order type "2" skips both the local and the server lookup, so each run requests a new order;
     * openFlag becomes "1" when the card is already open and "0" otherwise.
     */
    public static GetPayOrderJob Topup(int amount, String aid, boolean isCardOpen, String cardNum, String deviceOpenCardApp, ResponseCallback<PayOrderInfo> callback) {
        PayOrderParams.PayOrderParamsBuilder builder = new PayOrderParams.PayOrderParamsBuilder();
        builder.withOrderType("2")
                .withAppId("YOUR_SNB_APP_ID")
                .withCardNo(cardNum)
                .withAmount(String.valueOf(amount))
                .withAid(aid)
                .withAppCode(deviceOpenCardApp)
                .withOpenFlag(isCardOpen ? "1" : "0");
        return new GetPayOrderJob(builder.build(), callback);
    }

    /**
     * Order type "3" uses the all-zero card number and carries the fee as well as the amount; with
     * a null city the app code stays null. This type skips the local lookup but still searches the
     * server's unfinished orders.
     */
    public static GetPayOrderJob OpenCardAndTopup(int amount, int fee, boolean isCardOpen, String aid, LntSupportCity city, ResponseCallback<PayOrderInfo> callback) {
        PayOrderParams.PayOrderParamsBuilder builder = new PayOrderParams.PayOrderParamsBuilder();
        builder.withOrderType("3")
                .withAppId("YOUR_SNB_APP_ID")
                .withCardNo("0000000000000000")
                .withAmount(String.valueOf(amount))
                .withFee(String.valueOf(fee))
                .withAid(aid)
                .withAppCode(city == null ? null : city.getApp_code())
                .withOpenFlag(isCardOpen ? "1" : "0");
        return new GetPayOrderJob(builder.build(), callback);
    }

    /**
     * Order type "4" with amount "0" and a fixed AID; the account info is filled from the
     * signed-in account when there is one.
     */
    public static GetPayOrderJob ShiftOutSzt(ResponseCallback<PayOrderInfo> callback) {
        PayOrderParams.PayOrderParamsBuilder builder = new PayOrderParams.PayOrderParamsBuilder();
        builder.withOrderType("4")
                .withAppId("YOUR_SNB_APP_ID")
                .withCardNo("0000000000000000")
                .withAmount("0")
                .withAid("535A542E57414C4C45542E454E56");
        AccountEntry accountEntry = AccountUtils.getAccountEntry(MeizuPayApp.getAppContext());
        SnbAccountInfo info = new SnbAccountInfo();
        // Without an account entry the SnbAccountInfo is still attached, just with its user id and
        // phone left unset.
        if (accountEntry != null) {
            info.setOem_user_id(accountEntry.userId);
            info.setMobile_num(accountEntry.phone);
        }
        builder.withAccountInfo(info);
        return new GetPayOrderJob(builder.build(), callback);
    }

    /**
     * Same as ShiftOutSzt except for order type "5", which makes queryExistedOrder also accept the
     * trade status "1013".
     */
    public static GetPayOrderJob ShiftInSzt(ResponseCallback<PayOrderInfo> callback) {
        PayOrderParams.PayOrderParamsBuilder builder = new PayOrderParams.PayOrderParamsBuilder();
        builder.withOrderType("5")
                .withAppId("YOUR_SNB_APP_ID")
                .withCardNo("0000000000000000")
                .withAmount("0")
                .withAid("535A542E57414C4C45542E454E56");
        AccountEntry accountEntry = AccountUtils.getAccountEntry(MeizuPayApp.getAppContext());
        SnbAccountInfo info = new SnbAccountInfo();
        if (accountEntry != null) {
            info.setOem_user_id(accountEntry.userId);
            info.setMobile_num(accountEntry.phone);
        }
        builder.withAccountInfo(info);
        return new GetPayOrderJob(builder.build(), callback);
    }

    /**
     * Same as ShiftOutSzt except for order type "6", which makes queryExistedOrder also accept the
     * trade status "1015".
     */
    public static GetPayOrderJob ShiftInSztTopup(ResponseCallback<PayOrderInfo> callback) {
        PayOrderParams.PayOrderParamsBuilder builder = new PayOrderParams.PayOrderParamsBuilder();
        builder.withOrderType("6")
                .withAppId("YOUR_SNB_APP_ID")
                .withCardNo("0000000000000000")
                .withAmount("0")
                .withAid("535A542E57414C4C45542E454E56");
        AccountEntry accountEntry = AccountUtils.getAccountEntry(MeizuPayApp.getAppContext());
        SnbAccountInfo info = new SnbAccountInfo();
        if (accountEntry != null) {
            info.setOem_user_id(accountEntry.userId);
            info.setMobile_num(accountEntry.phone);
        }
        builder.withAccountInfo(info);
        return new GetPayOrderJob(builder.build(), callback);
    }

    /**
     * High priority and a network requirement; grouping by TAG makes the job queue run these
     * pay-order jobs one at a time, so two runs do not both create an order before either is
     * saved.
     */
    private GetPayOrderJob(PayOrderParams param, ResponseCallback<PayOrderInfo> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).setRequiresNetwork(true).groupBy(GetPayOrderJob.TAG), callback);
        mParam = param;
        mTradeDao = new TradeDao(MeizuPayApp.getAppContext());
    }

    @Override
    public void doInBackground() throws Throwable {
        String localOrderNo = null;
        // 除订单类型 1、2、3 以外的订单先查询本地订单并保存到数据库
        boolean saveOrderToDb = !"1".equals(mParam.orderType)
                && !"2".equals(mParam.orderType)
                && !"3".equals(mParam.orderType);
        if (saveOrderToDb) {
            localOrderNo = queryExistedOrder();
            Log.d(TAG, "queryExistedOrder " + localOrderNo);
        }
        // queryExistedOrder returns "" rather than null when nothing is found, and isEmpty covers
        // both; type "3" always reaches this branch because its local lookup was skipped.
        if (TextUtils.isEmpty(localOrderNo)&&!"2".equals(mParam.orderType)) {
            Logger.log("query local order empty, start query server unfinished order...");
            String queryResp = mSnowballApiProxy.orderQuery(mParam.aid, mAccountId,
                    mParam.appCode, "all");
            OrderListModel orderListModel = SnbResultParser.parseSnbObject(queryResp, OrderListModel.class);
            if (orderListModel != null) {
                List<OrderInfo> orderList = orderListModel.getOrdersAfterLastOpen();
                if (!ListUtils.isNullOrEmpty(orderList)) {
                    for (OrderInfo orderInfo : orderList) {
                        // Both values are compared as text, so the amount string given to a
                        // factory must print exactly as String.valueOf prints the server's
                        // orderAmount for the order to match.
                        if (TextUtils.equals(String.valueOf(orderInfo.orderType), mParam.orderType)
                                && TextUtils.equals(String.valueOf(orderInfo.orderAmount), mParam.amount)) {
                            // Every matching unfinished order is saved locally even when expired,
                            // but only unexpired ones are reused; the loop does not break, so with
                            // several matches the last unexpired one in the list wins.
                            if (orderInfo.isUnFinished()) {
                                if (!orderInfo.isExpired()) {
                                    localOrderNo = orderInfo.bizSerialNo;
                                }
                                TradeItem tradeItem = orderInfo.toTradeItem(mParam.aid, null);
                                mTradeDao.saveTrade(tradeItem, "02");
                            }
                        }
                    }
                }
            }
        }
        String jsonStr;
        if (TextUtils.isEmpty(localOrderNo)) {
            Logger.log("server failed order empty, request a new order");
            jsonStr = mSnowballApiProxy.getPayOrder(mParam.aid, mParam.appId,
                    mParam.amount, mParam.orderType, mParam.cardNo,
                    mParam.fee, mParam.openFlag, mParam.appCode,
                    mParam.extraParam, mParam.accountInfo, mAccountId);

            String errMsg = null;
            //解析返回结果，检查错误信息
            try {
                // The reply is first read as a generic SnbResultModel to detect errors: a null
                // model gives the localized unknown-error text, and an unsuccessful one gives the
                // server's message.
                SnbResultModel snbModel = new Gson().fromJson(jsonStr, SnbResultModel.class);
                if (snbModel == null) {
                    errMsg = MeizuPayApp.getAppContext().getString(R.string.error_msg_unknow);
                } else if (!snbModel.isSuccess()) {
                    errMsg = snbModel.getResultMsg();//后台返回错误信息否则使用默认
                }
                // A null or empty server message does not stop the job; it falls through to
                // parsing a PayOrderInfo just as a success would.
                if (errMsg!=null && errMsg.length() > 0) {
                    t = new PayOrderInfo();
                    t.setErrMsg(errMsg);
                    // Returning here keeps the final deliverResponse from running a second time.
                    deliverResponse();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // t can be null here if parsing fails, and that null is delivered; only types 4 to 6
            // record the new order.
            t = SnbResultParser.parseSnbObject(jsonStr, PayOrderInfo.class);
            if (t != null && saveOrderToDb) {
                saveOrder2Db(t.getSnbOrderNo());
            }
        } else {
            // A reused order carries only its number; every other PayOrderInfo field keeps its
            // default.
            t = new PayOrderInfo();
            t.setSnbOrderNo(localOrderNo);
        }
        deliverResponse();
    }

    /**
     * Records a newly created order with the current timestamp and the same "1006" value that
     * queryExistedOrder filters on; Integer.parseInt throws if getOrderAmount returns a null or
     * non-numeric string, though types 4 to 6 always carry "0".
     */
    private void saveOrder2Db(String orderId) {
        TradeItem tradeItem = new TradeItem(MapEncoder.formatTimestamp(System.currentTimeMillis()),
                null, Integer.parseInt(getOrderAmount()), mParam.orderType, orderId,
                "1006", mParam.aid);
        mTradeDao.saveTrade(tradeItem, "02");
    }

    /**
     * Any throwable cancels the job instead of retrying, so a failed order request is never sent
     * again automatically.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount,
                                                 int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    /**
     * Type "3" records the fee rather than the amount; for example amount "5000" with fee "2000"
     * gives "2000", and any other type gives the amount.
     */
    private String getOrderAmount() {
        String amount = mParam.amount;
        if (TextUtils.equals(mParam.orderType, "3")) {
            amount = mParam.fee;
        }
        return amount;
    }

    /**
     * Finds the newest trade row under this AID whose trade_type equals the order type and whose
     * status is "1006" or the type's own status: "1011" for 4, "1013" for 5, "1015" for 6, and
     * "0001" otherwise.
     */
    private String queryExistedOrder() {
        Logger.log("start query local order...");
        String[] projection = {"order_no"};
        String tradeStatus = "0001";
        if(TextUtils.equals(mParam.orderType, "6")){
            tradeStatus = "1015";
        } else if(TextUtils.equals(mParam.orderType, "5")){
            tradeStatus = "1013";
        } else if(TextUtils.equals(mParam.orderType, "4")){
            tradeStatus = "1011";
        }
        String[] args = new String[]{mParam.orderType, "1006", tradeStatus};
        String orderNo = "";
        // The AID is appended to the provider URI as a path segment, so the lookup only sees
        // trades of this card.
        Uri aidUri = Uri.parse(Provider.tradeAidUri + "/" + mParam.aid);
        Cursor cursor = getApplicationContext().getContentResolver().query(aidUri,
                projection,
                "trade_type =? AND (trade_status =? OR trade_status=?)",
                args,
                "_id desc", null);
        if (cursor != null) {
            // Sorting by "_id desc" and reading just the first row returns the most recently
            // inserted match.
            if (cursor.moveToNext()) {
                orderNo = cursor.getString(cursor.getColumnIndex("order_no"));
            }
            cursor.close();
        }
        // With no matching row or a null cursor the result stays "", which doInBackground treats
        // as no local order.
        Logger.log("local order found = [" + orderNo + "]");
        return orderNo;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
