/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.AuthCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class AuthCode extends ResultCode {
    public static final AuthCode SUCCESS = new AuthCode("auth_9000", "授权成功。");
    public static final AuthCode CANCEL = new AuthCode("auth_6001", "用户取消授权。");
    public static final AuthCode FAILED = new AuthCode("auth_8000", "授权失败。");

    public AuthCode(String value, String memo) {
        super(value, memo);
    }
}
