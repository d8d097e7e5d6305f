/*
 * Requests a refund for each trade in a list, one call per order, and reports a single combined
 * outcome on the UI thread. Each successful refund is logged, reported, and marked in the local
 * trade table with status 1004. Each failure is reported and remembered. If every refund
 * succeeded, t ends up holding the last server reply; otherwise it holds a failed SnbResultModel
 * with the last error message available.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.List;

import applog.AppLogger;
import report.CardReportLogger;
import com.meizu.mznfcpay.trade.dao.TradeDao;

/**
 * 批量退款
 */
public class RefundMultipleJob extends AbsSnowballJob<SnbResultModel> {
    private static final String TAG = "RefundMultipleJob";

    private List<TradeItem> tradeItems;
    private String aid;
    private String appCode;

    public RefundMultipleJob(String aid, String appCode, List<TradeItem> items, JobCallback<SnbResultModel> callback) {
        super(new Params(JobConfig.JOB_PRIORITY)
                .groupBy(TAG)
                .setRequiresNetwork(true),
                callback);

        tradeItems = items;
        this.aid = aid;
        this.appCode = appCode;
    }

    @Override
    public void doInBackground() throws Throwable {
        String errMsg = null;
        boolean hasError = false;
        // Items are processed in list order, and a failure does not stop the remaining refunds.
        // With an empty list no request is made and t is left unchanged.
        for(TradeItem item : tradeItems) {
            String orderNo = item.getOrderNo();
            String response = SnowballApiProxy.getInstance().refund(aid, item.getOrderNo(), appCode,
                    mAccountId);
            t = new Gson().fromJson(response, SnbResultModel.class);
            if (t != null && t.isSuccess()) {
                AppLogger.log("Require refund success.");

                CardReportLogger.getInstance().reportRefund(true, orderNo);

                TradeDao tradeDao = new TradeDao(getApplicationContext());
                tradeDao.updateStatus(orderNo, item.getTradeType(), "1004");
            } else {
                AppLogger.log("refund failed.");

                CardReportLogger.getInstance().reportRefund(false, orderNo);

                hasError = true;
                if (t != null) {
                    // A later failure overwrites errMsg, so failures with messages X and then Y
                    // report Y. A null reply keeps the previous message.
                    errMsg = t.getResultMsg();
                }
            }
        }
        if (hasError) {
            // One failure is enough to replace the last successful reply, so the caller never sees
            // a success reply when any item failed.
            t =  SnbResultModel.newFailedInstance(errMsg);
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
