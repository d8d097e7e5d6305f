/*
 * Stand-in for the Alipay "inside" SDK's key helper com.alipay.android.phone.inside.barcode.util.BarcodeSSL (not served by
 * any registry): makes the phone's key pair on secp256k1 for the M2 code key exchange (BouncyCastle's curve math).
 * The public key is the uncompressed point as hex; the private key is the scalar as hex.
 */
package com.alipay.android.phone.inside.barcode.util;

import com.alipay.android.phone.inside.offlinecode.utils.HexUtils;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BarcodeSSL {
    private static final SecureRandom RANDOM = new SecureRandom();

    private BarcodeSSL() {
    }

    public static class ECKeyPair {
        private final String publicKey;
        public final String privateKey;

        ECKeyPair(String publicKey, String privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }
    }

    /** A fresh key pair, or null when the curve cannot be had. */
    public static ECKeyPair genSecp256k1ECKeyPair() {
        try {
            ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("secp256k1");
            BigInteger n = spec.getN();
            BigInteger d;
            do {
                d = new BigInteger(n.bitLength(), RANDOM);
            } while (d.signum() == 0 || d.compareTo(n) >= 0);
            ECPoint q = spec.getG().multiply(d).normalize();
            return new ECKeyPair(HexUtils.toHexString(q.getEncoded(false)), d.toString(16));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
