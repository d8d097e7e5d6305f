package com.meizu.mznfcpay.crypto;

import android.util.Base64;

/**
 * Turns cipher bytes into text that a string field can hold, and back (Base64, one line).
 */
public class ByteCodec {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the text on one line. Null comes back as null.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Text that is not Base64 throws IllegalArgumentException.
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }
}
