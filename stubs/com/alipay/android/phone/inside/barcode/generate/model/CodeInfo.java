/*
 * Stand-in for the Alipay "inside" SDK model com.alipay.android.phone.inside.barcode.generate.model.CodeInfo (not served by
 * any registry): the last pay-code channel and the (hashed) user it was drawn for.
 */
package com.alipay.android.phone.inside.barcode.generate.model;

public class CodeInfo {
    public final String userId;
    public final CodeConfig codeConfig;

    public CodeInfo(String userId, CodeConfig codeConfig) {
        this.userId = userId;
        this.codeConfig = codeConfig;
    }
}
