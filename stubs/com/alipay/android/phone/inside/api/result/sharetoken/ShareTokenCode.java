/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.sharetoken;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class ShareTokenCode extends ResultCode {
    public static final ShareTokenCode SUCCESS = new ShareTokenCode("share_token_9000", "获取口令成功。");
    public static final ShareTokenCode FAILED = new ShareTokenCode("share_token_8000", "获取口令失败。");

    public ShareTokenCode(String value, String memo) {
        super(value, memo);
    }
}
