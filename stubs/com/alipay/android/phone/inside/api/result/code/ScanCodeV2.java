/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.ScanCodeV2 (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class ScanCodeV2 extends ResultCode {
    public static final ScanCodeV2 SUCCESS = new ScanCodeV2("scan_code_9000", "扫码成功。");
    public static final ScanCodeV2 FAILED = new ScanCodeV2("scan_code_8000", "扫码失败。");

    public ScanCodeV2(String value, String memo) {
        super(value, memo);
    }
}
