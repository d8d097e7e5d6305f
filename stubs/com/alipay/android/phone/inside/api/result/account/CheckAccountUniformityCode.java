/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.account.CheckAccountUniformityCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.account;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class CheckAccountUniformityCode extends ResultCode {
    public static final CheckAccountUniformityCode SUCCESS = new CheckAccountUniformityCode("check_account_9000", "账户一致。");
    public static final CheckAccountUniformityCode INCONFORMITY = new CheckAccountUniformityCode("check_account_4001", "账户不一致。");
    public static final CheckAccountUniformityCode FAILED = new CheckAccountUniformityCode("check_account_8000", "检查失败。");

    public CheckAccountUniformityCode(String value, String memo) {
        super(value, memo);
    }
}
