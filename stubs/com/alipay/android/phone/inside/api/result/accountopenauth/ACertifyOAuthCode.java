/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.accountopenauth.ACertifyOAuthCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.accountopenauth;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class ACertifyOAuthCode extends ResultCode {
    public static final ACertifyOAuthCode COMPLETE = new ACertifyOAuthCode("certify_oauth_9000", "授权完成。");
    public static final ACertifyOAuthCode FAILED = new ACertifyOAuthCode("certify_oauth_8000", "授权失败。");
    public static final ACertifyOAuthCode CANCELLED = new ACertifyOAuthCode("certify_oauth_6001", "用户取消。");
    public static final ACertifyOAuthCode INTERRUPTED = new ACertifyOAuthCode("certify_oauth_6002", "授权超时。");
    public static final ACertifyOAuthCode ALIPAY_UNINSTALL = new ACertifyOAuthCode("certify_oauth_4000", "支付宝未安装。");
    public static final ACertifyOAuthCode ST_INVALID_FAILED = new ACertifyOAuthCode("certify_oauth_4001", "登录态失效。");

    public ACertifyOAuthCode(String value, String memo) {
        super(value, memo);
    }
}
