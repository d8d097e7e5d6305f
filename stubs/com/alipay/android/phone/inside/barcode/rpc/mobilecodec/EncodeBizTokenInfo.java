/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.EncodeBizTokenInfo (not
 * served by any registry): one business token whose M2 codes are asked for: the token, whether its codes can pay, the caller's business content and the batch the phone holds for it (0: none). The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

public class EncodeBizTokenInfo {
    public String bizToken;
    public boolean canPay;
    public String extInfo;
    public long batchId;
}
