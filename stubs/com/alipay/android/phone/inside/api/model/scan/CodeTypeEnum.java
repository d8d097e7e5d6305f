/*
 * Stand-in for the Alipay "inside" SDK enum com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum: the kind of scanned code (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model.scan;

public enum CodeTypeEnum {
    QRCODE,
    BARCODE
}
