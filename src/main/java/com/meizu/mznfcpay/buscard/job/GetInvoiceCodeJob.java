/*
 * Requests an invoice code for one order and delivers the parsed InvoiceCodeModel on the UI
 * thread. It calls the inherited mSnowballApiProxy and passes a token from getToken() between the
 * aid and the app code. SnbResultParser turns the reply into the model stored in t.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.cardwallet.buscard.utils.SnbResultParser;
import com.meizu.mznfcpay.buscard.model.InvoiceCodeModel;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

public class GetInvoiceCodeJob extends AbsSnowballJob<InvoiceCodeModel> {
    private static final String TAG = "GetInvoiceCodeJob";

    private String aid;
    private String appCode;
    private String orderNo;

    public GetInvoiceCodeJob(String aid, String appCode, String orderNo, JobCallback<InvoiceCodeModel> callback) {
        // The queue settings match the other jobs: it waits for network and runs serially within
        // the TAG group.
        super(new Params(JobConfig.JOB_PRIORITY)
                    .groupBy(TAG)
                    .setRequiresNetwork(true),
                callback);

        this.aid = aid;
        this.appCode = appCode;
        this.orderNo = orderNo;
    }
    @Override
    public void doInBackground() throws Throwable {
        String snbResult = mSnowballApiProxy.getInvoiceCode(aid, getToken(), appCode, orderNo);
        t = SnbResultParser.parseSnbObject(snbResult, InvoiceCodeModel.class);

        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
