package com.meizu.tsmagent.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding helper of the TSM agent: encode gives the Base64 text (one line) of a string's UTF-8
 * bytes, as the identity provider chains it to build the TEE identity; null stays null.
 */
public class CryptoUtils {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP gives one line with no trailing newline, so chained encodes never contain line
        // breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
