/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.BizTokenCodeInfo (not
 * served by any registry): one batch of M2 codes for a business token: the batch id, when it expires (ms since the epoch), the IV the codes are sealed with and the sealed codes (hex), in the order they are to be shown. The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

import java.util.List;

public class BizTokenCodeInfo {
    public String bizToken;
    public long batchId;
    public long expireTime;
    public String iv;
    public List<String> codes;
}
