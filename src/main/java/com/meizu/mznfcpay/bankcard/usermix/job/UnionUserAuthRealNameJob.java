/*
 * Job that submits a name and identity number for real-name authentication of the union user. A
 * guard check runs first; when it returns a result, that result is delivered and no request is
 * sent. Otherwise the request outcome is mapped onto a Result that is a failure by default and is
 * delivered on the UI thread.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;

import com.meizu.mznfcpay.network.ResponseParser;
import d7.UnionUserGuard;
import s8.ApiUrls;
import log.Logger2;

public class UnionUserAuthRealNameJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "UnionUserAuthRealNameJob";
    private String name;
    private String identityId;

    public UnionUserAuthRealNameJob(String name, String identityId, JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
        this.name = name;
        this.identityId = identityId;
    }

    @Override
    public void doInBackground() throws Throwable {
        // A job cancelled by the user returns without delivering anything to the callback.
        if (isCanceledByUser()) return;
        t = UnionUserGuard.checkRealName();
        if (t != null) {
            Logger2.info(TAG, "name: " + name);
            deliverResponseOnUiThread();
            return;
        }
        t = Result.newFailure();

        NetResponse response = new NetRequest(ApiUrls.REAL_NAME_URL)
                .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                .addParam("name", name)
                .addParam("identityId", identityId)
                .setParser(new ResponseParser())
                .execute(UnionUserMixResultModel.Value.class);
        // A null response leaves the default failure. On a successful response the outer message
        // is used unless the value carries a non-empty message, and success comes from the value,
        // so a successful response with a null value still reports failure.
        if (response != null) {
            if (response.isSuccess()) {
                t.setMessage(response.getMessage());
                UnionUserMixResultModel.Value value = (UnionUserMixResultModel.Value) response.getData();
                if (value != null) {
                    t.setSuccess(value.isSuccess());
                    if (!TextUtils.isEmpty(value.getMessage())) t.setMessage(value.getMessage());
                }
            } else {
                // On failure the response message is stored as both the error code and the
                // message.
                t.setErrCode(response.getMessage()).setMessage(response.getMessage());
            }
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
