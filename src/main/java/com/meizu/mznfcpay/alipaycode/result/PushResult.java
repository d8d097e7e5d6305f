/*
 * Payment-result wrapper. When the code matches QueryPayCode.SUCCESS, Gson deserializes the raw
 * result into a PayResultModel, and isSuccess also requires that model to exist and report itself
 * valid.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.QueryPayCode;
import com.google.gson.Gson;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.common.log.Logger;

public class PushResult extends BaseResult2{
    private PayResultModel payResult;

    public PushResult(OperationResult result) {
        super(result);
        parsePayResult();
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
        return QueryPayCode.SUCCESS;
    }

    private void parsePayResult() {
        // Base check, since the override reads payResult, which is still null during construction.
        if (!super.isSuccess()) {
            return;
        }
        try{
            Gson gson = new Gson();
            // A parse that yields nothing leaves payResult null, which isSuccess treats as
            // failure.
            payResult = gson.fromJson(getRawResult(), PayResultModel.class);
        } catch(Exception exception) {
            // Parse errors are logged at error level and swallowed, so a bad body gives an
            // unsuccessful result rather than an exception.
            Logger.e("parse push result exception:" + getRawResult());
            exception.printStackTrace();
        }
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && payResult != null && payResult.isValid();
    }

    public PayResultModel getPayResult() {
        return payResult;
    }
}
