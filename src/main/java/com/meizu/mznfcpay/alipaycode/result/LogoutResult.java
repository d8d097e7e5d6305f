/*
 * Result of a logout call that succeeds only when its code matches LogoutCode.SUCCESS. It parses
 * no raw data.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.LogoutCode;

public class LogoutResult extends BaseResult2{

    public LogoutResult(OperationResult result) {
        super(result);
    }

    @Override
    ResultCode cancelCode() {
        // Null cancel and auth-invalid codes make isCancelled and isAuthInvalid always false.
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        return null;
    }

    @Override
    ResultCode successCode() {
        return LogoutCode.SUCCESS;
    }
}
