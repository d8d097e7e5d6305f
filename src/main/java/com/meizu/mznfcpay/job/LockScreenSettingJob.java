/*
 * Asks the server whether the lock-screen setting prompt should be shown and posts the Boolean to
 * the callback on the main thread.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.network.MzServerManager;

/**
 * 是否弹出锁屏设置提示框
 */
public class LockScreenSettingJob extends AbsMeizuPayJob<Boolean> {

    public static final String TAG = "LockScreenSettingJob";

    public LockScreenSettingJob(ResponseCallback<Boolean> response) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG)
                .setRequiresNetwork(true), response);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // A job cancelled before it runs skips the server call and delivers nothing.
        if(isCanceledByUser()) {
            return;
        }

        t = MzServerManager.isLockScreenShown();
        deliverResponseOnUiThread();
    }
}
