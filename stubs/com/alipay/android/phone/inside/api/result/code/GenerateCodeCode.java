/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.code.GenerateCodeCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.code;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class GenerateCodeCode extends ResultCode {
    public static final GenerateCodeCode SUCCESS = new GenerateCodeCode("gen_code_9000", "生成付款码成功。");
    public static final GenerateCodeCode AUTH_INVALID = new GenerateCodeCode("gen_code_4001", "授权失效。");
    public static final GenerateCodeCode FAILED = new GenerateCodeCode("gen_code_8000", "生成付款码失败。");

    public GenerateCodeCode(String value, String memo) {
        super(value, memo);
    }
}
