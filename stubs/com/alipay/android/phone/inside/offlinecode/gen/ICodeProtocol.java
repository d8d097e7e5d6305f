/*
 * Stand-in for the Alipay "inside" SDK's code protocol base com.alipay.android.phone.inside.offlinecode.gen.ICodeProtocol
 * (not served by any registry): makes one transit code from a card's offline data (hex) and its private key (hex).
 * The byte layouts of the real protocols are not in the tree. The stand-ins of the protocols share one plain layout:
 * the offline data, the time in seconds (4 bytes, big-endian) and a signature over both made with the card's private
 * key on the protocol's curve, all as hex text.
 */
package com.alipay.android.phone.inside.offlinecode.gen;

import com.alipay.android.phone.inside.offlinecode.utils.HexUtils;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;

public abstract class ICodeProtocol {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public abstract String generateCode(String hexData, String privateKey) throws Exception;

    /** The offline data, the time and a signature over both (curve and algorithm by BouncyCastle's names), as hex. */
    protected static String signedCode(String hexData, String privateKeyHex, String curve, String algorithm)
            throws Exception {
        byte[] data = HexUtils.toBytes(hexData);
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        byte[] signed = ByteBuffer.allocate(data.length + 4).put(data).putInt(seconds).array();
        PrivateKey key = KeyFactory.getInstance("EC", BC).generatePrivate(
                new ECPrivateKeySpec(new BigInteger(privateKeyHex, 16), ECNamedCurveTable.getParameterSpec(curve)));
        Signature signature = Signature.getInstance(algorithm, BC);
        signature.initSign(key);
        signature.update(signed);
        return HexUtils.toHexString(signed) + HexUtils.toHexString(signature.sign());
    }
}
