/*
 * Carries an error code, one of the constants below, when a Flyme auth token cannot be obtained.
 * The Intent constructor also carries the login screen that the caller should launch. The
 * no-argument constructor leaves the code at 0, ERROR_CODE_UNKNOWN, with no message.
 * AuthTokenManager.getTokenSync throws this exception, and its asynchronous path reports the same
 * codes through AuthCallback.onError.
 */
package com.meizu.mznfcpay.account;

import android.content.Intent;

public class AuthTokenException extends Exception {
    public static final int ERROR_CODE_UNKNOWN = 0; // 未知错误
    public static final int ERROR_CODE_FAIL = 1; // 失败
    public static final int ERROR_CODE_CANCEL = 2; // 取消认证
    public static final int ERROR_CODE_LOGIN_REQUEST = 3; // 需要登录请求
    public static final int ERROR_CODE_INVALID_TOKEN = 4; // token为空

    private int mErrorCode;
    /**
     * Non-null only when built with the Intent constructor; that constructor always sets
     * ERROR_CODE_LOGIN_REQUEST.
     */
    private Intent mLoginIntent;

    public AuthTokenException() {
    }

    public AuthTokenException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.mErrorCode = errorCode;
    }

    public AuthTokenException(Intent loginIntent) {
        super("Intent need to be handled.");
        this.mErrorCode = ERROR_CODE_LOGIN_REQUEST;
        this.mLoginIntent = loginIntent;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Intent getLoginIntent() {
        return mLoginIntent;
    }

    @Override
    public String toString() {
        return "AuthException{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorMsg=" + getMessage() +
                '}';
    }
}
