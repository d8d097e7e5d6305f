/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.LogoutCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class LogoutCode extends ResultCode {
    public static final LogoutCode SUCCESS = new LogoutCode("logout_9000", "退出成功。");
    public static final LogoutCode FAILED = new LogoutCode("logout_8000", "退出失败。");
    public static final LogoutCode PARAMS_ILLEGAL = new LogoutCode("logout_8001", "退出失败，参数非法。");

    public LogoutCode(String value, String memo) {
        super(value, memo);
    }
}
