/*
 * Stand-in for the Alipay "inside" SDK API enum com.alipay.android.phone.inside.api.model.code.IdentityCodeTypeEnum (not
 * served by any registry): the kinds of identity code a caller asks for, by name. Only the pay code (the identity
 * bar code, the one kind that can pay) is named by the code here.
 */
package com.alipay.android.phone.inside.api.model.code;

public enum IdentityCodeTypeEnum {
    IDENTITY_BARCODE;

    public String getName() {
        return name();
    }
}
