/*
 * Asks the local SEManager to run createSnbAmsd, parses the returned string into an SnbResultModel
 * and delivers it. No network is required, and groupBy(TAG) keeps these jobs from running at the
 * same time.
 */
package com.meizu.mznfcpay.buscard.job.se;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.tsmagent.se.SEManager;

public class CreateAMSDJob extends AbsSeAccessJob<SnbResultModel> {

    private static final String TAG = "CreateAMSDJob";

    public CreateAMSDJob(ResponseCallback<SnbResultModel> callback) {
        super(new Params(JobPriority.PRIORITY_HIGH).setRequiresNetwork(false).groupBy(TAG), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        // Obtains SEManager from the application context, not from the job's context.
        String response = SEManager.getInstance(MeizuPayApp.getAppContext(), null).createSnbAmsd();
        result = new Gson().fromJson(response, SnbResultModel.class);
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
