/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.smartsell.PayAuthPreloadCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.smartsell;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class PayAuthPreloadCode extends ResultCode {
    public static final PayAuthPreloadCode SUCCESS = new PayAuthPreloadCode("pay_auth_preload_9000", "成功。");
    public static final PayAuthPreloadCode FAILED = new PayAuthPreloadCode("pay_auth_preload_8000", "失败。");

    public PayAuthPreloadCode(String value, String memo) {
        super(value, memo);
    }
}
