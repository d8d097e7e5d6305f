/*
 * Refreshes one car key's stored data from the local digital key service as a background job,
 * single-instance per car key id, and delivers a boolean result to its callback.
 */
package com.meizu.mznfcpay.carkey.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;

import logging.LogUtils;

public class DKUpdateFromDkfJob extends AbsMeizuPayJob<Boolean> {
    private static final String TAG = "DKUpdateFromDkfJob";
    private CarKeyItem mCarKeyItem;

    public DKUpdateFromDkfJob(CarKeyItem key, JobCallback<Boolean> callback) {
        super(
                new Params(JobConfig.DEFAULT_PRIORITY)
                        .singleInstanceBy(TAG + "-" + (key != null && key.getCarKeyId() != null? key.getCarKeyId() : ""))
                        .setRequiresNetwork(false),
                callback);
        mCarKeyItem = key;

    }

    @Override
    public void doInBackground() throws Throwable {
        LogUtils.logJob(this, "doing...");
        try {
            // A null item reports false.
            if (mCarKeyItem == null) {
                LogUtils.warn(TAG, "mCarKeyItem == null");
                t = false;
                deliverResponseOnUiThread();
                return;
            }
            String keyId = mCarKeyItem.getCarKeyId() == null?"" : mCarKeyItem.getCarKeyId();
            // Ids containing fake report true without calling the service.
            if (keyId.contains("fake")) {
                t = true;
                deliverResponseOnUiThread();
                return;
            }
            // Keys still opening are skipped here; DKSyncJob tracks those through their sharing
            // sessions.
            if (mCarKeyItem.is3cOpening()) {
                LogUtils.debug(TAG, "mCarKeyItem opening, skip update");
                return;
            }
            t = CCCCarKeyHelper.updateFromDkf(mCarKeyItem);
        } catch (Exception e) {
            // On an exception, t keeps whatever value it held before, and the response below
            // is still delivered.
            e.printStackTrace();
        }
        LogUtils.logJob(this, "done!!!");
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG + "-" + (mCarKeyItem != null && mCarKeyItem.getCarKeyId() != null ? mCarKeyItem.getCarKeyId() : "");
    }
}
