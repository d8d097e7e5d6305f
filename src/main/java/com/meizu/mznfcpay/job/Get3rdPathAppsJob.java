/*
 * Fetches from the server a list of app names and posts it to the callback on the main thread; if
 * the fetch throws, the base class cancels the job and nothing is delivered.
 */
package com.meizu.mznfcpay.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.network.MzServerManager;

import java.util.List;

/**
 * 获取非系统提供路径的app列表
 */
public class Get3rdPathAppsJob extends AbsMeizuPayJob<List<String>> {

    public static final String TAG = "Get3rdPathAppsJob";

    public Get3rdPathAppsJob(ResponseCallback<List<String>> response) {
        super(new Params(JobPriority.PRIORITY_MEDIUM).groupBy(TAG).setRequiresNetwork(true), response);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        t = MzServerManager.get3rdPartyAppNames();
        deliverResponseOnUiThread();
    }

}
