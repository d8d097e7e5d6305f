/*
 * Base for two-level replies: the outer code is the HTTP status, and getValue supplies the inner
 * IUnionValue. isSuccess checks only the outer code and hasSuccessValue only the inner one, so
 * callers need both.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.mznfcpay.common.util.NumberUtils;

/**
 * 用于 解析 云闪付等 两层结构的 resp
 * <ul>
 *     <li>
 *         code HTTP状态码
 *     </li>
 *     <li>
 *         message 请求失败时的文案
 *     </li>
 * </ul>
 *
 */
abstract class UnionResp {
    protected int code;
    protected String message;

    public UnionResp() {
    }

    public abstract IUnionValue getValue();

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * http 状态码为 200
     */
    public boolean isSuccess() {
        return 200 == code;
    }

    /**
     * getValue 有结果，且其 result code 表示成功
     */
    public boolean hasSuccessValue() {
        return getValue() != null && getValue().isSuccess();
    }

    public int getErrCode() {
        // The inner result wins when a value exists and failed. For example, HTTP 200 with a
        // failing inner code reports that code, converted by NumberUtils.toInt with fallback 0,
        // and the inner message. With no value, it falls back to code and message.
        if(getValue() != null && !getValue().isSuccess()) {
            return NumberUtils.toInt(getValue().getResultCode(), 0);
        }
        return code;
    }

    public String getErrMsg() {
        if(getValue() != null && !getValue().isSuccess()) {
            return getValue().getResultMsg();
        }
        return message;
    }

    public void setSuccess(boolean success) {
        // false stores 0 rather than a specific HTTP error, so getErrCode returns 0 when no
        // failing value exists.
        code = success ? 200 : 0;
    }
}
