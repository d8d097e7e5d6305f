/*
 * Job that moves the union user's bound phone number: it verifies the SMS code for the new number,
 * unbinds the old number when one is given, then binds the new number. Each stage replaces the
 * shared Result t. Delivery on the UI thread happens as soon as a stage fails or a guard check
 * answers, so later stages run only after earlier ones succeed.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.common.util.StringUtils;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.network.ServerException;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;
import com.meizu.mznfcpay.common.util.MaskUtil;
import com.meizu.mznfcpay.account.AuthTokenProvider;

import com.meizu.mznfcpay.network.ResponseParser;
import d7.UnionUserGuard;
import s8.ApiUrls;
import log.Logger2;

public class UnionUserPhoneNumberUpdateJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "UnionUserPhoneNumberUpdateJob";
    private String oldPhoneNo;
    private String newPhoneNo;
    private String code;
    /**
     * Unbind type sent with the unbind request; nothing in this class changes it.
     */
    private String unbindType = "01";

    public UnionUserPhoneNumberUpdateJob(String oldPhoneNo, String otp, String newPhoneNo,
                                         JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
        this.oldPhoneNo = oldPhoneNo;
        this.newPhoneNo = newPhoneNo;
        this.code = otp;
        // Both numbers are logged masked, and only when logging is enabled.
        if (Logger2.enabled) {
            Logger2.info(TAG, "oldPhoneNo: " + MaskUtil.mask(oldPhoneNo)
                    + ", newPhoneNo: " + MaskUtil.mask(newPhoneNo));
        }
    }

    @Override
    public void doInBackground() throws Throwable {
        // Cancellation returns before any request and delivers nothing.
        if (isCanceledByUser()) return;

        try {
            // Auth token and server exceptions become a plain failure. Any other throwable
            // propagates out of doInBackground.
            // verifyAuthCode(5, null, phone, code, parser): the backend's SMS code check, checkSms.
            t = MzServerManager.checkSms(5, newPhoneNo, code,
                    new AuthTokenProvider(MeizuPayApp.getAppContext())) ? Result.newSuccess() : Result.newFailure();
        } catch (AuthTokenException | ServerException e) {
            e.printStackTrace();
            t = Result.newFailure();
        }
        // A failed SMS check delivers at once, before any unbind or bind.
        if (!t.isSuccess()) {
            if (!StringUtils.isEmpty(t.getMessage())) {
                t.setMessage("短信验证失败");
            }
            deliverResponseOnUiThread();
            return;
        }

        if (!TextUtils.isEmpty(oldPhoneNo)) {  // 存在旧的手机号，解绑定
            // When the guard returns a result, it takes the place of the unbind request, and its
            // success decides whether binding goes on.
            t = UnionUserGuard.checkUnbind();
            if (t != null) {
                Logger2.info(TAG, "oldPhoneNo: " + MaskUtil.mask(oldPhoneNo) +
                        ", newPhoneNo: " + MaskUtil.mask(newPhoneNo));
            } else {
                t = Result.newFailure();
                NetResponse response = new NetRequest(ApiUrls.UNBIND_URL)
                        .addParam("unbindType", unbindType)
                        .setParser(new ResponseParser())
                        .execute(UnionUserMixResultModel.Value.class);
                if (response != null) {
                    // Success, code and message are copied straight from the unbind response; a
                    // null response leaves failure.
                    t.setSuccess(response.isSuccess()).setErrCode(response.getCode()).setMessage(response.getMessage());
                }
            }
        }
        // With no old number, t is still the successful SMS result here, so binding proceeds
        // directly. For example, an empty old number with a passed SMS check goes on to bind,
        // while a present old number whose unbind fails delivers that failure.
        if (!t.isSuccess()) {
            deliverResponseOnUiThread();
            return;
        }

        // As in the plain bind job, a guard result is delivered without sending the bind request.
        t = UnionUserGuard.checkBindPn();  // 绑定新的手机号
        if (t != null) {
            deliverResponseOnUiThread();
            return;
        }

        t = Result.newFailure();
        NetResponse response = new NetRequest(ApiUrls.BIND_PHONE_URL)
                .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                .addParam("phoneNo", newPhoneNo)
                .setParser(new ResponseParser())
                .execute(UnionUserMixResultModel.Value.class);
        if (response != null) {
            if (response.isSuccess()) {
                UnionUserMixResultModel.Value val = (UnionUserMixResultModel.Value) response.getData();
                t.setData(val);
                if (val != null) {
                    String resultCode = val.resultCode;
                    if (resultCode != null) {
                        // Same mapping as the bind-phone job: "0000" succeeds, "3005" fails
                        // carrying that code, and anything else fails with the value's message.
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
                // A failed response sets its code and message on the result.
                t.setErrCode(response.getCode()).setMessage(response.getMessage());
            }
        }
        deliverResponseOnUiThread();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
