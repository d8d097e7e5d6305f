// Stand-in for the cashier SDK's com.alipay.android.app.pay.ResultStatus: the pay result codes the
// caller gets (Alipay's public code; only "canceled", 6001, is used here).
package com.alipay.android.app.pay;

public enum ResultStatus {
    CANCELED(6001);

    private final int status;

    ResultStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
