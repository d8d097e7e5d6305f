/*
 * Stand-in for the Alipay "inside" SDK's code protocol com.alipay.android.phone.inside.offlinecode.gen.YctCodeProtocol
 * (not served by any registry): codes of the certificate type YCT_OFFLINE_CERT_V1 (the Yangchengtong card, Y1440100). Its own byte layout is not in the tree: the code is the
 * plain layout of ICodeProtocol, signed with SHA256withECDSA on secp256k1.
 */
package com.alipay.android.phone.inside.offlinecode.gen;

public class YctCodeProtocol extends ICodeProtocol {
    @Override
    public String generateCode(String hexData, String privateKey) throws Exception {
        return signedCode(hexData, privateKey, "secp256k1", "SHA256withECDSA");
    }
}
