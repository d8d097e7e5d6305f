/*
 * Holds a token model that does not come from an OperationResult. The constructor rejects null, so
 * every instance reports success with an empty message, never cancelled or auth-invalid.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.meizu.mznfcpay.alipaycode.model.AlipayTokenModel;

public class TokenResult implements Outcome {

    private AlipayTokenModel tokenModel;

    public TokenResult(AlipayTokenModel model) {
        this.tokenModel = model;
        // The throw after assignment still stops construction, so getAccessToken can read the
        // model without a null check.
        if (tokenModel == null) {
            throw new IllegalArgumentException("model is null");
        }
    }

    public String getAccessToken() {
        return tokenModel.access_token;
    }

    public AlipayTokenModel getModel() {
        return tokenModel;
    }

    @Override
    public boolean isSuccess() {
        // Always true for a constructed instance.
        return tokenModel != null;
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public String toString(){
        // Only the success label is printed, never the token itself.
        String message = isSuccess() ? "成功" : "获取失败";
        return "result:" + message;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isAuthInvalid() {
        return false;
    }
}
