/*
 * Runs as a high-priority job: doInBackground fills the inherited field t with CardStore's cards
 * of type 0 and only then asks for delivery, so the callback receives that list.
 */
package com.meizu.mznfcpay.bankcard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

/**
 * 查询手机里已开通的银行卡（卡片类型 0），结果在主线程回调
 */
public class BankCardsQueryJob extends AbsMeizuPayJob<ArrayList<BaseCardItem>> {
    private static final String TAG = "BankCardsQueryJob";

    public BankCardsQueryJob(JobCallback<ArrayList<BaseCardItem>> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        t = CardStore.getCardsByTypes(0);
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
