/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.sharetoken.JumpShareTokenCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.sharetoken;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class JumpShareTokenCode extends ResultCode {
    public static final JumpShareTokenCode SUCCESS = new JumpShareTokenCode("jump_share_token_9000", "跳转成功。");
    public static final JumpShareTokenCode FAILED = new JumpShareTokenCode("jump_share_token_8000", "跳转失败。");

    public JumpShareTokenCode(String value, String memo) {
        super(value, memo);
    }
}
