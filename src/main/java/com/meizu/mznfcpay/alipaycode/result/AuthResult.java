/*
 * Wraps an authorization result and counts it as successful only when the base code check passes
 * and the raw result gives an auth code. The model is built once in the constructor, after the
 * base has stored the result.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.AuthCode;
import com.meizu.mznfcpay.alipaycode.model.AuthResultModel;

public class AuthResult extends BaseResult2{

    private AuthResultModel model;

    public AuthResult(OperationResult result) {
        super(result);
        initModel();
    }

    private void initModel() {
        // Uses the base check, not the override, because the override reads model, which is still
        // null at this point.
        if (super.isSuccess()) {
            // Built only for a success code, so on failure model stays null and getCode returns
            // null.
            model = new AuthResultModel(getRawResult());
        }
    }

    @Override
    ResultCode cancelCode() {
        return AuthCode.CANCEL;
    }

    @Override
    ResultCode authInvalidCode() {
        // Null turns off the auth-invalid check, so isAuthInvalid is always false for this type.
        return null;
    }

    @Override
    ResultCode successCode() {
        return AuthCode.SUCCESS;
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && model != null && model.hasAuthCode();
    }

    public String getCode() {
        return model == null ? null : model.getAuthCode();
    }
}
