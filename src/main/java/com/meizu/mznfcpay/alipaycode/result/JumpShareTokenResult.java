/*
 * Result of a jump-share-token call that succeeds only when its code equals
 * JumpShareTokenCode.SUCCESS. It parses no raw data.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.sharetoken.JumpShareTokenCode;

public class JumpShareTokenResult extends BaseResult2{
    public JumpShareTokenResult(OperationResult result) {
        super(result);
    }

    @Override
    ResultCode cancelCode() {
        // Null turns off the cancelled check, so isCancelled is always false here.
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        // The same applies to isAuthInvalid.
        return null;
    }

    @Override
    ResultCode successCode() {
        return JumpShareTokenCode.SUCCESS;
    }
}
