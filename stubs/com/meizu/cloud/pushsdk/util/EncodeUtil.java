/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.util.EncodeUtil (the maker's SDK, not served by any
 * registry): the text's UTF-8 bytes in Base64, so that a key is not written to the log as it is.
 */
package com.meizu.cloud.pushsdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class EncodeUtil {
    private EncodeUtil() {
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
