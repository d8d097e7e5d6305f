/*
 * Asks the Snowball service for every order of one card and account, then looks for unfinished
 * orders of type "2" among the orders after the last card opening. If an order number is given,
 * only the matching order is stored and reported. If it is empty, every such order is stored and
 * the last one is reported. The shared Result t starts as success and becomes a failure only on a
 * missing or failed response or an exception. Each matched order is written to the local trade
 * table through TradeDao before the result is delivered.
 */
package com.meizu.mznfcpay.buscard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.trade.model.TradeItem;
import com.meizu.mznfcpay.common.util.MaskUtil;

import com.meizu.mznfcpay.trade.dao.TradeDao;

import java.util.List;

import log.Logger2;


public class UnfinishedRechargeOrdersCheckJob extends AbsSnowballJob<Result> {
    public static final String TAG = "UnfinishedRechargeOrdersCheckJob";

    private String mOrderNo;
    private String mAppCode;
    private String mAid;

    private TradeDao mTradeDao;

    public UnfinishedRechargeOrdersCheckJob(String aid, String appCode, String orderNo, JobCallback<Result> cb) {
        // The check is a remote query, so it needs the network. Grouping by TAG makes the queue
        // run these jobs one at a time.
        super(new Params(JobConfig.GROUP_SNOWBALL).setRequiresNetwork(true)
                .groupBy(TAG), cb);
        mAid = aid;
        mOrderNo = orderNo;
        mAppCode = appCode;
        mTradeDao = new TradeDao(MeizuPayApp.getAppContext());
    }

    @Override
    public void doInBackground() throws Throwable {
        // Starts as a success with no data; checkUnfinishedOrders only adds data, adds a message,
        // or marks the result as failed.
        t = Result.newSuccess();
        checkUnfinishedOrders();
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void checkUnfinishedOrders() {
        Logger2.print(TAG, "checkUnfinishedOrders... " + mAid + "-" + mAppCode + " - " + MaskUtil.mask(mOrderNo));
        try {
            String result = mSnowballApiProxy.orderQuery(mAid, mAccountId, mAppCode, "all");
            // A null response skips parsing and ends in the failure below.
            if (result != null) {
                SnbResultModel resultModel = new Gson().fromJson(result, SnbResultModel.class);
                // A failed or unparsable response keeps its message if it has one, then falls
                // through to setSuccess(false).
                if (resultModel == null || !resultModel.isSuccess()) {
                    if (resultModel != null && !TextUtils.isEmpty(resultModel.getResultMsg())) {
                        t.setMessage(resultModel.getResultMsg());
                    }
                } else {
                    OrderListModel orderListModel = SnbResultParser.parseSnbObject(result, OrderListModel.class);
                    if (orderListModel != null) {
                        List<OrderInfo> afterLastOpenList = orderListModel.getOrdersAfterLastOpen();
                        if (!CollectionUtils.isEmpty(afterLastOpenList)) {
                            for (OrderInfo orderInfo : afterLastOpenList) {
                                // String.valueOf compares the order type's value as text against
                                // "2".
                                if ("2".equals(String.valueOf(orderInfo.orderType)) && orderInfo.isUnFinished()) {
                                    // TextUtils.equals treats two nulls as equal. If the order
                                    // number is null and an order's serial is "X", this test
                                    // fails, isEmpty(null) is true, and the order is saved.
                                    if (TextUtils.equals(orderInfo.bizSerialNo, mOrderNo)) {
                                        t.setData(orderInfo.bizSerialNo);
                                        saveOrder2Db(orderInfo);
                                        break;
                                    } else if (TextUtils.isEmpty(mOrderNo)) {
                                        t.setData(orderInfo.bizSerialNo);
                                        saveOrder2Db(orderInfo);
                                    }
                                }
                            }
                        }
                    }
                    // The success path returns here and stays a success even when no order matched
                    // and the data is unset.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a null response, a failed response, or any caught exception.
        t.setSuccess(false);
    }

    private void saveOrder2Db(OrderInfo orderInfo) {
        TradeItem tradeItem = orderInfo.toTradeItem(mAid, "");
        mTradeDao.saveTrade(tradeItem, "");
    }

    /**
     * A throwable that escapes doInBackground cancels the job instead of retrying it.
     */
    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
