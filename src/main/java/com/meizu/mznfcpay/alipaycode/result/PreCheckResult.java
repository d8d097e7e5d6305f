/*
 * Result of a pre-check call that compares its code against PreCheckCode SUCCESS and AUTH_INVALID.
 * Cancellation is always false.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.PreCheckCode;

public class PreCheckResult extends BaseResult2{

    public PreCheckResult(OperationResult baseResult) {
        super(baseResult);
    }

    @Override
    ResultCode cancelCode() {
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        // isAuthInvalid becomes true when the stored code value equals this code's value.
        return PreCheckCode.AUTH_INVALID;
    }

    @Override
    ResultCode successCode() {
        return PreCheckCode.SUCCESS;
    }
}
