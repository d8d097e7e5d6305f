/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyResult (not
 * served by any registry): the answer to a key registration: success, or the failure code (retCode). The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

public class SyncEncryptKeyResult {
    public boolean success;
    public int retCode;
}
