// Stand-in for the cashier SDK's com.alipay.android.app.base.model.PayResult: a trade's outcome
// (end code, memo, result text); end code "9000" is a successful payment. Waiters of the trade
// wait on this object. Extend info is the extra data a page returns with the result.
package com.alipay.android.app.base.model;

public class PayResult {
    public static final String CODE_SUCCESS = "9000";

    private volatile String endCode;
    private volatile String memo;
    private volatile String result;
    private volatile Object extendInfo;

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(endCode);
    }

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * A locked result keeps its values because its caller already has them. Here the caller gets the
     * result only when the window is disposed, after which no page changes it: never locked.
     */
    public boolean isLocked() {
        return false;
    }

    public void setExtendInfo(Object extendInfo) {
        this.extendInfo = extendInfo;
    }
}
