/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.PreCheckCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class PreCheckCode extends ResultCode {
    public static final PreCheckCode SUCCESS = new PreCheckCode("pre_check_9000", "检查通过。");
    public static final PreCheckCode AUTH_INVALID = new PreCheckCode("pre_check_4001", "授权失效。");
    public static final PreCheckCode FAILED = new PreCheckCode("pre_check_8000", "检查失败。");

    public PreCheckCode(String value, String memo) {
        super(value, memo);
    }
}
