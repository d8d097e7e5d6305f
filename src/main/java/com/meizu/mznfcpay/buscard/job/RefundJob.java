/*
 * Requests a refund of the order identified by biz_serial_no and delivers the parsed
 * SnbResultModel on the UI thread, leaving the success check to the caller. A null reply is
 * delivered as null, because Gson returns null for null input. The group and the tag both include
 * the serial number, so refunds of different orders are queued apart, while repeated refunds of
 * one order run one after another.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;

public class RefundJob extends AbsSnowballJob<SnbResultModel> {
    private static final String TAG = "RefundJob";
    private String aid;
    private String app_code;
    private String biz_serial_no;

    public RefundJob(String aid, String biz_serial_no, String app_code, ResponseCallback<SnbResultModel> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).groupBy(TAG + "-" + biz_serial_no).setRequiresNetwork(true), callback);
        this.aid = aid;
        this.app_code = app_code;
        this.biz_serial_no = biz_serial_no;
    }

    @Override
    public void doInBackground() throws Throwable {
        String jsonStr = SnowballApiProxy.getInstance().refund(aid, biz_serial_no, app_code, this.mAccountId);
        Gson gson = new Gson();
        t = gson.fromJson(jsonStr, SnbResultModel.class);
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG + "-" + biz_serial_no;
    }
}
