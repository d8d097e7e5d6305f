/*
 * Base for results that wrap an OperationResult. Subclasses supply the success, cancel and
 * auth-invalid ResultCodes, and each status check compares the stored code value against one of
 * them. A subclass constructor that parses the raw result runs after this constructor has stored
 * it.
 */
package com.meizu.mznfcpay.alipaycode.result;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;

public abstract class BaseResult2 implements Outcome {

    protected final OperationResult result;

    public BaseResult2(OperationResult result) {
        this.result = result;
    }

    protected boolean hasResult() {
        return result != null;
    }

    @Override
    public String getMessage() {
        // Falls back to "Unknown error!" when there is no result or its memo is empty.
        return hasResult() && !TextUtils.isEmpty(result.getCodeMemo()) ? result.getCodeMemo() : "Unknown error!";
    }

    @Override
    public boolean isSuccess() {
        // A null result counts as not successful rather than throwing.
        return hasResult() ? codeMatches(result.getCodeValue(), successCode()) : false;
    }

    @Override
    public boolean isCancelled() {
        return hasResult()? codeMatches(result.getCodeValue(), cancelCode()) : false;
    }

    @Override
    public boolean isAuthInvalid() {
        return hasResult() ? codeMatches(result.getCodeValue(),authInvalidCode()) : false;
    }

    /**
     * 获取原始结果
     */
    protected String getRawResult() {
        // Returns an empty string instead of null when no result is held.
        return result != null ? result.getResult() : "";
    }

    abstract ResultCode successCode();

    abstract ResultCode cancelCode();

    abstract ResultCode authInvalidCode();

    /**
     * False when the value is empty or the subclass gives a null code, so returning null from an
     * abstract code method turns that status off for the subclass.
     */
    private boolean codeMatches(String value, ResultCode code) {
        return !TextUtils.isEmpty(value) && code != null ? value.equals(code.getValue()) : false;
    }

    @Override
    public String toString() {
        // Calls isSuccess, so a subclass override with extra checks decides the flag that gets
        // printed.
        return "result:" + isSuccess() + ",baseResult:" + (result != null? result.toJsonString() : "null!");
    }

}
