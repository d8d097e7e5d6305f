/*
 * Stand-in for the Alipay "inside" SDK's code protocol com.alipay.android.phone.inside.offlinecode.gen.AlipayCodeProtocolV2
 * (not served by any registry): codes of the certificate type ALIPAY_OFFLINE_CERT_V2. Its own byte layout is not in the tree: the code is the
 * plain layout of ICodeProtocol, signed with SHA256withECDSA on secp256k1.
 */
package com.alipay.android.phone.inside.offlinecode.gen;

public class AlipayCodeProtocolV2 extends ICodeProtocol {
    @Override
    public String generateCode(String hexData, String privateKey) throws Exception {
        return signedCode(hexData, privateKey, "secp256k1", "SHA256withECDSA");
    }
}
