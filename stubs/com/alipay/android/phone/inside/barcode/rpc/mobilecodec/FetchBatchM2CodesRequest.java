/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesRequest (not
 * served by any registry): asks for batches of M2 codes for some business tokens, for a user and device (tid). The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

import java.util.List;

public class FetchBatchM2CodesRequest {
    public String accessTokenHash;
    public String bizIdentifier;
    public String bizLoginToken;
    public String userId;
    public String tid;
    public List<EncodeBizTokenInfo> encodeBizTokens;
}
