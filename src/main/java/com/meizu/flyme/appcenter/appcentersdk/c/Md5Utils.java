/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters, mapping
 * each byte through a 16-entry digit table.
 */
package com.meizu.flyme.appcenter.appcentersdk.c;

import java.security.MessageDigest;

public class Md5Utils {

    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String toHex(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i], true));
        }
        return resultSb.toString();
    }

    /**
     * Negative bytes are first shifted into 0..255, so -1 becomes 255, which gives d1 15 and d2 15
     * and so "ff". With upper true, which is how toHex always calls it, the high digit comes
     * first.
     */
    private static String byteToHex(byte b, boolean upper) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return upper ? hexDigits[d1] + hexDigits[d2] : hexDigits[d2] + hexDigits[d1];
    }

    public static String md5(String origin) {
        return md5(origin, null);
    }

    /**
     * A null charsetname hashes the bytes in the platform default encoding. An unknown charset or
     * a null origin comes out as a RuntimeException that wraps the cause.
     */
    public static String md5(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetname == null)
                resultString = toHex(md.digest(resultString.getBytes()));
            else
                resultString = toHex(md.digest(resultString.getBytes(charsetname)));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        return resultString;
    }
}
