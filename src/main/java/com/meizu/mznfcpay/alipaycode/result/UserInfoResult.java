/*
 * Holds a user-info model that does not come from an OperationResult. The constructor rejects
 * null, so every instance reports success with an empty message and is never cancelled or
 * auth-invalid.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;

public class UserInfoResult implements Outcome {

    private AlipayUserInfoModel userInfoModel;

    public UserInfoResult(AlipayUserInfoModel model) {
        this.userInfoModel = model;
        // A null model throws IllegalArgumentException, so getUserInfo never returns null.
        if (userInfoModel == null) {
            throw new IllegalArgumentException("model is null");
        }
    }

    public AlipayUserInfoModel getUserInfo() {
        return userInfoModel;
    }

    @Override
    public boolean isSuccess() {
        // Always true once constructed, given the constructor check.
        return userInfoModel != null;
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public String toString(){
        // Prints nickname, mobile and email joined by commas; the failure label is never reached
        // for a constructed instance.
        String message = isSuccess() ? userInfoModel.nick_name + "," + userInfoModel.mobile + "," + userInfoModel.email : "获取失败";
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
