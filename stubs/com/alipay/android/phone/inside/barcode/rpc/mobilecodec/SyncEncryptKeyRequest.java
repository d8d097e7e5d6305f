/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.barcode.rpc.mobilecodec.SyncEncryptKeyRequest (not
 * served by any registry): registers the phone's public key (hex) for sealing M2 codes, for a user and device (tid), with the login token and the hash of the auth token. The fields are the ones the barcode services set or read.
 */
package com.alipay.android.phone.inside.barcode.rpc.mobilecodec;

public class SyncEncryptKeyRequest {
    public String accessTokenHash;
    public String bizLoginToken;
    public String userId;
    public String tid;
    public String encryptionKey;
}
