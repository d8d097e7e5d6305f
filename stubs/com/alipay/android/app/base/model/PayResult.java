// Stand-in for the cashier SDK's com.alipay.android.app.base.model.PayResult: a trade's outcome
// (end code, memo, result text); end code "9000" is a successful payment. Waiters of the trade
// wait on this object.
package com.alipay.android.app.base.model;

public class PayResult {
    public static final String CODE_SUCCESS = "9000";

    private volatile String endCode;
    private volatile String memo;
    private volatile String result;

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
}
