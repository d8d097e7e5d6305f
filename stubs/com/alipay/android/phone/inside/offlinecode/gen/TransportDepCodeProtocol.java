/*
 * Stand-in for the Alipay "inside" SDK's code protocol com.alipay.android.phone.inside.offlinecode.gen.TransportDepCodeProtocol
 * (not served by any registry): codes of the transport ministry's certificate types MOT_OFFLINE_CERT_DOUBLE_SM2 and _TRIPLE_SM2. Its own byte layout is not in the tree: the code is the
 * plain layout of ICodeProtocol, signed with SM3withSM2 on sm2p256v1.
 */
package com.alipay.android.phone.inside.offlinecode.gen;

public class TransportDepCodeProtocol extends ICodeProtocol {
    @Override
    public String generateCode(String hexData, String privateKey) throws Exception {
        return signedCode(hexData, privateKey, "sm2p256v1", "SM3withSM2");
    }
}
