/*
 * Stand-in for the Alipay "inside" SDK result codes com.alipay.android.phone.inside.api.result.accountopenauth.QRCodeInitCode (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result.accountopenauth;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class QRCodeInitCode extends ResultCode {
    public static final QRCodeInitCode SUCCESS = new QRCodeInitCode("qrcode_init_9000", "成功。");
    public static final QRCodeInitCode FAILED = new QRCodeInitCode("qrcode_init_8000", "失败。");

    public QRCodeInitCode(String value, String memo) {
        super(value, memo);
    }
}
