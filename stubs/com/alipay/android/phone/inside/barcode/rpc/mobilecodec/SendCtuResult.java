/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SendCtuResult (not
 * served by any registry): the answer to a shown-code report. The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

public class SendCtuResult {
    public String resultCode;
}
