/*
 * Background job that fetches the service config JSON from the server and turns it into a Result
 * whose data is the integer status inside its value object, then always delivers that Result on
 * the UI thread.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzServerManager;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GetUserMixAgreeStatusJob extends AbsMeizuPayJob<Result> {
    private static final String TAG = "GetUserMixAgreeStatusJob";

    public GetUserMixAgreeStatusJob(JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
    }

    @Override
    public void doInBackground() throws Throwable {
        // Starts as failure, so a null response or any parse error delivers failure; fields are
        // set only after every key is read, so a partly parsed response changes nothing.
        t = Result.newFailure();
        String data = MzServerManager.getServiceConfig();
        if (data != null) {
            try {
                JSONObject response = new JSONObject(data);
                int code = response.getInt("code");
                String message = response.getString("message");
                JSONObject value = response.getJSONObject("value");
                int status = value.getInt("status");
                // Success only when code is 200: code 200 gives success with error code "200",
                // while code 500 gives failure with "500".
                t.setSuccess(code == HttpURLConnection.HTTP_OK);
                t.setErrCode(code + "");
                t.setMessage(message);
                t.setData(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
