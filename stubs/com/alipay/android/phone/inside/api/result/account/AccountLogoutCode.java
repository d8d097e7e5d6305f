/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.account.AccountLogoutCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.account;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class AccountLogoutCode extends ResultCode {
    public static final AccountLogoutCode SUCCESS = new AccountLogoutCode("account_logout_9000", "账户退出成功。");
    public static final AccountLogoutCode FAILED = new AccountLogoutCode("account_logout_8000", "账户退出失败。");

    public AccountLogoutCode(String value, String memo) {
        super(value, memo);
    }
}
