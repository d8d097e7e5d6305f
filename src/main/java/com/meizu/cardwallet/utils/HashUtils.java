package com.meizu.cardwallet.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests for request signatures, as lower-case hex. */
public final class HashUtils {

    private HashUtils() {
    }

    /** MD5 of the UTF-8 bytes of text. */
    public static String hash(String text) {
        // hash passes a null charset, which md5 turns into UTF-8, so the encoding exception cannot
        // happen here; it is rethrown unchecked.
        try {
            return md5(text, null);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of text in the given charset (UTF-8 when null). */
    public static String md5(String text, String charset) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charset != null ? charset : "UTF-8");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The 0xFF mask stops negative bytes from sign-extending. Each byte gives exactly
                // two digits (0x0a becomes "0a"), so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
