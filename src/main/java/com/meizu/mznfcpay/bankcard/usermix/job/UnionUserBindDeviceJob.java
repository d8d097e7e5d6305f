/*
 * Job that binds this device, by IMEI and an optional phone number, to the union user, then
 * refreshes the user state. The guard check can answer first and skip both requests. After a bind
 * that the value marks successful, a second request fetches the user state, stores its real-name
 * flag through ReaderStateUtil, and the state response becomes the delivered Result. Every path
 * except user cancellation delivers on the UI thread.
 */
package com.meizu.mznfcpay.bankcard.usermix.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;
import com.meizu.mznfcpay.util.ReaderStateUtil;
import com.meizu.mznfcpay.common.util.MaskUtil;

import com.meizu.mznfcpay.network.ResponseParser;
import d7.UnionUserGuard;
import s8.ApiUrls;
import log.Logger2;

public class UnionUserBindDeviceJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "UnionUserBindDeviceJob";
    private String phoneNo;

    public UnionUserBindDeviceJob(JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
        // The single-argument constructor sends an empty phone number.
        phoneNo = "";
    }

    public UnionUserBindDeviceJob(String phoneNo, JobCallback<Result> callback) {
        super(new Params(JobConfig.DEFAULT_PRIORITY).groupBy(TAG).setRequiresNetwork(true), callback);
        this.phoneNo = phoneNo;
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) return;

        t = UnionUserGuard.checkBindDevice();
        if (t != null) {
            deliverResponseOnUiThread();
            return;
        }

        t = Result.newFailure();
        // Only a masked form of the number is logged.
        Logger2.info(TAG, " phoneNo: " + MaskUtil.mask(phoneNo));
        NetResponse response = new NetRequest(ApiUrls.BIND_PHONE_URL)
                .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                .addParam("mpanId", "")
                .addParam("phoneNo", phoneNo)
                .setParser(new ResponseParser())
                .execute(UnionUserMixResultModel.Value.class);
        if (response != null) {
            if (response.isSuccess()) {
                UnionUserMixResultModel.Value value = (UnionUserMixResultModel.Value) response.getData();

                // A successful outer response whose value is null or not successful ends with the
                // default failure and sends no state request.
                if (value != null && value.isSuccess()) {
                    t.setSuccess(false);
                    NetResponse stateResponse = new NetRequest(ApiUrls.USER_STATE_URL)
                            .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                            .addParam("appVersion", AppInstalledUtils.getVersionName(MeizuPayApp.getContext()))
                            .setParser(new ResponseParser())
                            .execute(UnionUserMixResultModel.class);
                    // The Result mirrors the state response even when it failed, copying its code,
                    // message and data, while the real-name flag is updated only on success; a
                    // null state response leaves failure.
                    if (stateResponse != null) {
                        if (stateResponse.isSuccess()) {
                            // Only the real-name flag of the new state is persisted here.
                            UnionUserState state = new UnionUserState((UnionUserMixResultModel) stateResponse.getData(), true);
                            ReaderStateUtil.setRealNameAuthed(state.isAuthedRealName());
                        }
                        t.setSuccess(stateResponse.isSuccess());
                        t.setErrCode(stateResponse.getCode() + "");
                        t.setMessage(stateResponse.getMessage());
                        t.setData(stateResponse.getData());
                    }
                }
            } else {
                // A failed bind response reports its numeric code as a string, together with its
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
