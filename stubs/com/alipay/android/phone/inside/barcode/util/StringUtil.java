/*
 * Stand-in for the Alipay "inside" SDK's helper com.alipay.android.phone.inside.barcode.util.StringUtil (not served by any
 * registry): the token hash sent in place of the auth token (SHA-256, hex) and the opening of a sealed M2 code. The
 * SDK's sealing format is not in the tree; this one is a plain ECIES form on secp256k1: the sealed code (hex) is the
 * server's one-time public point (65 bytes, uncompressed) followed by AES-CBC (PKCS#5) text, whose key is the SHA-256
 * of the x coordinate of the point times the phone's private key.
 */
package com.alipay.android.phone.inside.barcode.util;

import com.alipay.android.phone.inside.offlinecode.utils.HexUtils;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringUtil {
    private static final int POINT_SIZE = 65;

    private StringUtil() {
    }

    /** SHA-256 of the text (UTF-8), as hex. */
    public static String hash(String text) {
        try {
            return HexUtils.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a sealed code (hex) with the phone's private key (hex) and the batch's IV (hex). */
    public static byte[] decrypt(String sealedHex, String privateKeyHex, String ivHex) throws Exception {
        byte[] sealed = HexUtils.toBytes(sealedHex);
        if (sealed.length <= POINT_SIZE) {
            throw new IllegalArgumentException("sealed code too short");
        }
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("secp256k1");
        ECPoint point = spec.getCurve().decodePoint(Arrays.copyOf(sealed, POINT_SIZE));
        ECPoint shared = point.multiply(new BigInteger(privateKeyHex, 16)).normalize();
        byte[] key = MessageDigest.getInstance("SHA-256").digest(shared.getAffineXCoord().getEncoded());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(HexUtils.toBytes(ivHex)));
        return cipher.doFinal(sealed, POINT_SIZE, sealed.length - POINT_SIZE);
    }
}
