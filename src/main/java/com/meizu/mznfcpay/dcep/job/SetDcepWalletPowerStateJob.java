/*
 * Switches the Dcep wallet's power state on the secure element through
 * SEManager.setDcepWalletPowerState. Success is reported when the response starts with "00" and
 * ends with status "9000". While a wallet id override is set, no command is sent and success is
 * reported directly.
 */
package com.meizu.mznfcpay.dcep.job;

import android.text.TextUtils;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.job.se.AbsSeAccessJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.tsmagent.se.SEManager;

import com.meizu.mznfcpay.util.CardUtils;
import log.Logger2;

public class SetDcepWalletPowerStateJob extends AbsSeAccessJob {
    public static final String TAG = "SetDcepWalletPowerStateJob";

    private boolean powerOnOff;

    public SetDcepWalletPowerStateJob(String aid, boolean up, JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY_FOREGROUND).setRequiresNetwork(false).groupBy(TAG + aid), callback);
        // The flag stores the inverse of up: up=true passes false to setDcepWalletPowerState. The
        // aid is used only for the job group and this log line.
        this.powerOnOff = !up;

        Logger2.debug(TAG, "aid = " + aid + ", powerOnOff = " + powerOnOff);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        if(!TextUtils.isEmpty(CardUtils.getWalletId())) {
            //如果walletId不为空，跳过后续APDU
            t = Result.newSuccess();
            deliverResponse();
        } else {
            Result ret = Result.newFailure();
            int resultCode = SEManager.getInstance().setDcepWalletPowerState(powerOnOff, ret);
            Logger2.warn(TAG, "setDcepWalletPowerState resultCode: " + resultCode + ", " + ret.getData());
            if (resultCode == 0) {
                String result = (String) ret.getData();
                if (result != null) {
                    // Both checks must hold: e.g. "00…9000" succeeds, while "01…9000" or "00…6a82"
                    // stay failures.
                    if (result.endsWith("9000") && result.startsWith("00")) {
                        ret.setSuccess(true);
                    }
                }
            } else if (resultCode == 400907) {
                ret.setSuccess(!DebugFlags.FAIL_ON_SE_CONNECT_ERROR);
                ret.setData(null);
            }

            t = ret;
            deliverResponse();
        }
    }
}
