/*
 * Job that binds a phone number to the union user for this device. When the guard check returns a
 * result, that result is delivered without a request. Otherwise the bind response's result code is
 * mapped onto a Result that is a failure by default, and it is delivered on the UI thread unless
 * the job was cancelled.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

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

public class UnionUserBindPNJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "UnionUserBindPNJob";
    private String phoneNo;

    public UnionUserBindPNJob(String phoneNo, JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
        this.phoneNo = phoneNo;
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) return;

        t = UnionUserGuard.checkBindPn();
        if (t != null) {
            Logger2.info(TAG, "phoneNo: " + phoneNo);
            deliverResponseOnUiThread();
            return;
        }

        t = Result.newFailure();
        NetResponse response = new NetRequest(ApiUrls.BIND_PHONE_URL)
                .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                .addParam("phoneNo", phoneNo)
                .setParser(new ResponseParser())
                .execute(UnionUserMixResultModel.Value.class);
        if (response != null) {
            if (response.isSuccess()) {
                UnionUserMixResultModel.Value val = (UnionUserMixResultModel.Value) response.getData();
                // The value is attached as data even when the bind fails, so callers can read its
                // result code and message.
                t.setData(val);
                if (val != null) {
                    String resultCode = val.resultCode;
                    if (resultCode != null) {
                        // Result code "0000" is success; "3005" stays a failure but carries that
                        // code as the error code; any other code stays a failure with the value's
                        // message. A null value or a null code leaves a plain failure.
                        switch (resultCode) {
                            case "0000":
                                t.setSuccess(true);
                                break;
                            case "3005":
                                t.setErrCode(val.resultCode);
                                break;
                            default:
                                t.setMessage(val.resultMsg);
                                break;
                        }
                    }
                }
            } else {
                // A failed response reports its numeric code as a string, together with its
                // message.
                t.setErrCode(response.getCode() + "").setMessage(response.getMessage());
            }
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
