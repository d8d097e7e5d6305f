/*
 * Fetches a card's online order records, passing count and a null third argument to the proxy. It
 * keeps only the orders returned by getOrdersAfterLastOpen and delivers them on the UI thread. The
 * list stays null when the reply cannot be parsed. High priority and grouping by TAG make these
 * queries run one at a time.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.buscard.model.OrderInfo;
import com.meizu.mznfcpay.buscard.model.OrderListModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

import java.util.List;

public class RecordsOnlineQueryJob extends AbsSnowballJob<List<OrderInfo>> {
    private static final String TAG = "RecordsOnlineQueryJob";
    private String aid;
    private int count;

    public RecordsOnlineQueryJob(String aid, int count, ResponseCallback<List<OrderInfo>> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).groupBy(TAG).setRequiresNetwork(true), callback);
        this.aid = aid;
        this.count = count;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        String jsonStr = mSnowballApiProxy.recordsOnlineQuery(aid, mAccountId, null, count);
        OrderListModel orderListModel = SnbResultParser.parseSnbObject(jsonStr, OrderListModel.class);
        if (orderListModel != null) {
            t = orderListModel.getOrdersAfterLastOpen();
        }
        deliverResponseOnUiThread();
    }
}
