/*
 * Result of a channel-switch call that succeeds when its code matches SwitchChannelCode.SUCCESS.
 * The constructor logs the raw result and that status under the "Alipay" tag.
 */
package com.meizu.mznfcpay.alipaycode.result;

import android.util.Log;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.SwitchChannelCode;

public class SwitchChannelResult extends BaseResult2 {
    public SwitchChannelResult(OperationResult result) {
        super(result);
        // Runs after super has stored the result, so both log lines reflect it.
        logSwitchResult();

    }

    @Override
    ResultCode cancelCode() {
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        return null;
    }

    @Override
    ResultCode successCode() {
        return SwitchChannelCode.SUCCESS;
    }

    private void logSwitchResult() {
        Log.d("Alipay", "switch channel result:" + getRawResult());
        // This is the base isSuccess, since this class does not override it.
        Log.d("Alipay", "switch channel :" + this.isSuccess());
    }
}
