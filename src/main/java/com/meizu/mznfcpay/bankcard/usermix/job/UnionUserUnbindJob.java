/*
 * Unbinds the union-pay user after a local unbind check passes. It sends the phone number, SMS
 * code and unbind type in one request. On success it clears the stored real-name flag. The
 * response's success, code and message are copied into t and delivered.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;
import com.meizu.mznfcpay.util.ReaderStateUtil;

import com.meizu.mznfcpay.network.AuthErrorCallback;
import d7.UserMixChecks;

import s8.ApiUrls;

import log.Logger2;

public class UnionUserUnbindJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "UnionUserUnbindJob";

    /**
     * Possible unbindType values. TYPE_USER is the default, and setType can change it.
     */
    public static final String TYPE_USER = "01";
    public static final String TYPE_DEVICE = "00";

    private String phoneNumber;
    private String code;
    private String unbindType = TYPE_USER;

    public UnionUserUnbindJob(String phoneNumber, String code, JobCallback<Result> response) {
        super(new Params(JobConfig.PRIORITY).groupBy(TAG).setRequiresNetwork(true), response);
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) {
            return;
        }

        // A non-null result means the local check failed. That result is delivered without any
        // network call.
        t = UserMixChecks.checkUnbindState();
        if (t != null) {
            Logger2.info(TAG, "phoneNumber: " + phoneNumber + ", unbindType: " + unbindType);
            deliverResponseOnUiThread();
            return;
        }

        t = Result.newFailure();

        NetResponse<UnionUserMixResultModel.Value> response = new NetRequest(ApiUrls.UNBIND_URL)
                .addParam("phoneNo", phoneNumber)
                .addParam("smsCode", code)
                .addParam("unbindType", unbindType)
                .setErrorCallback(new AuthErrorCallback())
                .execute(UnionUserMixResultModel.Value.class);
        // With no response, t stays a failure with no code or message.
        if (response != null) {
            if (response.isSuccess()) {
                //取消认证
                ReaderStateUtil.setRealNameAuthed(false);
            }
            // The numeric response code is stored as a string, for example 200 becomes "200".
            t.setSuccess(response.isSuccess()).setErrCode(response.getCode() + "").setMessage(response.getMessage());
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Has an effect only if called before doInBackground reads unbindType. It returns this so
     * calls can be chained.
     */
    public UnionUserUnbindJob setType(String type) {
        this.unbindType = type;
        return this;
    }
}
