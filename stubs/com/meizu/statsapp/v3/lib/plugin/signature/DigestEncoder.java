/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.signature.DigestEncoder (the maker's SDK,
 * not served by any registry). Its algorithm is neither in the tree nor named; the maker's push SDK beside it
 * signs its messages with an MD5 hex digest (pushsdk.digest.Md5Util), so this one does the same: the
 * lower-case hex MD5 of the bytes given.
 */
package com.meizu.statsapp.v3.lib.plugin.signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestEncoder {
    private DigestEncoder() {
    }

    public static String encode(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
