package com.meizu.mznfcpay.common.util;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.TreeSet;

/**
 * A request bundle as the signed JSON that the backend checks (keys in sorted order, values as
 * text), and a local check of a caller's signature over it.
 */
public class BundleUtils {

    public static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            // The keys are sorted so the same bundle always yields the same text; the signature is
            // taken over that text.
            for (String key : new TreeSet<>(bundle.keySet())) {
                Object value = bundle.get(key);
                try {
                    // Every value becomes its text: the int 5 and the string "5" sign alike, and a
                    // null becomes JSON null.
                    json.put(key, value == null ? JSONObject.NULL : String.valueOf(value));
                } catch (Exception e) {
                    throw new IllegalArgumentException(key, e);
                }
            }
        }
        return json.toString();
    }

    /**
     * Checks signData (Base64, SHA256withRSA) over {@link #toJson} of the bundle with the given
     * Base64 X.509 public key.
     */
    public static boolean verifyWithKey(String publicKey, Bundle bundle, String signData) {
        if (publicKey == null || signData == null) {
            return false;
        }
        try {
            // Any failure (bad key, bad Base64, no provider) gives false instead of throwing.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            // The signed bytes are the UTF-8 form of the JSON text.
            signature.update(toJson(bundle).getBytes("UTF-8"));
            return signature.verify(Base64.decode(signData, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
