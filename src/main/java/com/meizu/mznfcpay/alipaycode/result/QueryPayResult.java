/*
 * Payment-query result that parses the raw result with Gson into a PayResultModel only after a
 * QueryPayCode.SUCCESS code. isSuccess also requires a valid model. Unlike the push variant, it
 * recognizes QueryPayCode.AUTH_INVALID.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.QueryPayCode;
import com.google.gson.Gson;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.common.log.Logger;

public class QueryPayResult extends BaseResult2{

    private PayResultModel payResult;

    public QueryPayResult(OperationResult result) {
        super(result);
        parsePayResult();

    }

    private void parsePayResult() {
        // Uses the base check because the override depends on payResult, which is still unset
        // here.
        if (!super.isSuccess()) {
            return;
        }
        try{
            Gson gson = new Gson();
            // A null or unparsable body leaves payResult null, so isSuccess returns false.
            payResult = gson.fromJson(getRawResult(), PayResultModel.class);
        } catch(Exception exception) {
            // Logged at debug level and swallowed, so the constructor never throws on bad JSON.
            Logger.d("parse query result exception:" + getRawResult());
            exception.printStackTrace();
        }
    }

    @Override
    ResultCode cancelCode() {
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        // isAuthInvalid is true when the code matches this value, whether or not parsing ran.
        return QueryPayCode.AUTH_INVALID;
    }

    @Override
    ResultCode successCode() {
        return QueryPayCode.SUCCESS;
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && payResult != null && payResult.isValid();
    }

    public PayResultModel getPayResult() {
        return payResult;
    }
}
