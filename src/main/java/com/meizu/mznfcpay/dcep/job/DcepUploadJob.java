/*
 * Sends each given card to the server with MzServerManager.updateDcepWallet, one call per item in
 * list order, as a background-priority job that needs network and has no callback. Return values
 * are ignored, so a failed update does not stop the rest.
 */
package com.meizu.mznfcpay.dcep.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.MzServerManager;

import java.util.List;

import log.Logger2;

public class DcepUploadJob extends AbsMeizuPayJob<Boolean>{
    private static final String TAG = "DcepUploadJob";
    private List<DcepCardItem> cards;

    /**
     * The list reference is stored and iterated only when the job runs, so changes made to it
     * before then are seen by the job.
     */
    public DcepUploadJob(List<DcepCardItem> cards) {
        super(new Params(JobConfig.PRIORITY_BACKGROUND).groupBy(TAG).setRequiresNetwork(true), null);
        this.cards = cards;
    }

    @Override
    public String getTag() {
        return "DcepUploadJob";
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger2.info(this,"doing...");
        for (DcepCardItem item : cards){
            MzServerManager.updateDcepWallet(item,null);
        }
        Logger2.info(this,"done!!!");
        deliverResponseOnUiThread();
    }
}
