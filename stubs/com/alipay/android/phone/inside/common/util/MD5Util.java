/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.common.util.MD5Util (not served by any
 * registry): lower-case hex MD5 of a string (null for null).
 */
package com.alipay.android.phone.inside.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class MD5Util {
    private MD5Util() {
    }

    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
