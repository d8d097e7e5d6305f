/*
 * Holds a reply whose payload is a single string, read through getValue.
 */
package com.meizu.cardwallet.data.uptoken2;

public class GetIssuerWebUrlResp extends BaseResp{
    private String value;

    public final String getValue() {
        return value;
    }
}
