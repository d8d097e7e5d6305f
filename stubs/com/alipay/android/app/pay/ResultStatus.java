// Stand-in for the cashier SDK's com.alipay.android.app.pay.ResultStatus: the pay result codes the
// caller gets (Alipay's public codes: 9000 success, 8000 in progress, 4000 failed, 6001 canceled,
// 6002 network error).
package com.alipay.android.app.pay;

public enum ResultStatus {
    SUCCEEDED(9000), PAY_WAITTING(8000), FAILED(4000), CANCELED(6001), NETWORK_ERROR(6002);

    private final int status;

    ResultStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
