/*
 * Uploads transfer data for one card applet to the server as a background job and hands a Boolean
 * to the callback on the UI thread. The constructor stores the aid and the token source.
 * doInBackground fetches a token, calls the upload, parses the JSON body into a ResultModel and
 * sets t to true only when the call returned 0, the body is non-empty and the model reports
 * success. An exception thrown by the upload call becomes a failure code instead of escaping the
 * job.
 */
package com.meizu.mznfcpay.buscard.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.mzserver.MzServerUtils;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobPriority;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.ResultModel;

public class UploadTransferDataJob extends AbsMeizuPayJob<Boolean> {

    private static final String TAG = "UploadTransferDataJob";

    private String mAid;
    private AuthTokenSource mTokenProvider;

    public UploadTransferDataJob(AuthTokenSource tokenSource, String aid, ResponseCallback<Boolean> callback) {
        // The job waits for a network connection before the queue runs it.
        super(new Params(JobPriority.PRIORITY_NONE).setRequiresNetwork(true), callback);

        mAid = aid;
        mTokenProvider = tokenSource;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        String token = mTokenProvider.getToken(false);
        // One-element array used as an out parameter: the upload call writes the response body
        // into result[0].
        String[] result = new String[1];
        int ret;

        try {
            ret = MzServerUtils.uploadTransferData(mAid, null, token, result);
        } catch (Exception e) {
            Logger.withTag(TAG).d("Fail upload transfer data:" + e.getMessage());
            // Any non-zero code fails the ret == 0 test below, so an exception ends with t set to
            // false.
            ret = -1500000;
        }

        if ((ret == 0) && !TextUtils.isEmpty(result[0])) {
            // The anonymous TypeToken subclass keeps the generic type ResultModel<String> for Gson
            // at runtime.
            ResultModel<String> resultModel = JsonUtil.fromJson(result[0], new TypeToken<ResultModel<String>>() {});
            if ((resultModel != null) && resultModel.isSuccess()) {
                t = true;
            } else {
                t = false;
                if (resultModel != null) {
                    Logger.withTag(TAG).d("Fail upload transfer data:" + resultModel.getMessage());
                } else {
                    Logger.withTag(TAG).d("Fail upload transfer data, parse fail.");
                }
            }
        } else {
            t = false;
        }

        // Every branch above sets t, so the callback receives a definite true or false.
        deliverResponseOnUiThread();
    }

}
