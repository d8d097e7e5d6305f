/*
 * Status fields carried inside a reply's value, implementing IResp with httpCode as the code and
 * resultMsg as the message.
 */
package com.meizu.cardwallet.data.uptoken2;

import android.text.TextUtils;

import com.meizu.mznfcpay.common.util.NumberUtils;

public abstract class BaseValue implements IResp{
    protected String resultCode;
    protected String resultMsg;
    protected int httpCode = 200;

    @Override
    public final int getCode() {
        return httpCode;
    }

    @Override
    public final String getMessage() {
        return resultMsg;
    }

    public final String getResultCode() {
        return resultCode;
    }

    @Override
    public boolean isSuccess() {
        // An empty or null resultCode falls back to httpCode == 200, and httpCode defaults to 200,
        // so an untouched value succeeds. Otherwise the value succeeds only when
        // NumberUtils.toInt(resultCode, -1) returns 0.
        return TextUtils.isEmpty(resultCode) ? 200 == httpCode : NumberUtils.toInt(resultCode, -1) == 0;
    }

    public final void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public final void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public final void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }


}
