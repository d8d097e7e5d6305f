/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.FetchBatchM2CodesResult (not
 * served by any registry): the batches of M2 codes, with the user and the phone key they are sealed for, or the failure code (retCode). The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

import java.util.List;

public class FetchBatchM2CodesResult {
    public boolean success;
    public int retCode;
    public String userId;
    public String clientEncryptionKey;
    public List<BizTokenCodeInfo> bizTokenCodeInfos;
}
