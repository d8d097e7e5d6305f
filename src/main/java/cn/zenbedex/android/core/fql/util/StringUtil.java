/*
 * Static string helpers: dotted address formatting, byte-to-hex text, blank checks,
 * literal-delimiter splitting and a whole-string match against one pattern compiled at class load.
 * decodeString supplies that pattern and the separators these helpers insert.
 */
package cn.zenbedex.android.core.fql.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    private static final Pattern pattern = Pattern.compile(decodeString("", 23));

    public static String intToIp(int i) {
        // The least significant byte becomes the first group. For example, 0x0100A8C0 gives 192,
        // 168, 0, 1 joined by separators, and >>> keeps the top group within 0..255.
        return (i & 255) + decodeString("", 102) + ((i >> 8) & 255) + decodeString("", 105) + ((i >> 16) & 255) + decodeString("", 79) + (i >>> 24);
    }

    public static String netmask(int prefixLength) {
        // All ones are shifted left by 32 - prefixLength; for example, 24 gives 0xFFFFFF00,
        // printed as 255, 255, 255, 0. Java uses only the low five bits of an int shift count, so
        // prefixLength 0 shifts by 0 and keeps all ones.
        int mask = -1 << (32 - prefixLength);
        return (mask >>> 24) + decodeString("", 35) + ((mask >> 16) & 255) + decodeString("", 91) + ((mask >> 8) & 255) + decodeString("", 78) + (mask & 255);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Each byte becomes lowercase hex, with one-digit values getting the decoded pad prefix
        // and a separator following every byte. The final substring drops the last character. Null
        // returns an empty string, and an empty non-null array reaches substring(0, -1), which
        // throws StringIndexOutOfBoundsException.
        StringBuffer md5StrBuff = new StringBuffer(bytes.length);
        for (byte b : bytes) {
            String tmpStr = Integer.toHexString(b & 255);
            if (tmpStr.length() == 1) {
                md5StrBuff.append(decodeString("", 29)).append(tmpStr);
            } else {
                md5StrBuff.append(tmpStr);
            }
            md5StrBuff.append(decodeString("", 73));
        }
        return String.valueOf(md5StrBuff.substring(0, md5StrBuff.length() - 1));
    }

    public static boolean isBlank(String str) {
        // True for null, or for text that is empty after trimming whitespace. The length test adds
        // nothing beyond the trim check.
        return str == null || str.trim().equals("") || str.length() == 0;
    }

    /**
     * Returns false at the first element that is non-null and non-empty. Whitespace counts as
     * content here, unlike in isBlank, and no arguments yield true.
     */
    public static boolean isAllEmpty(String... strings) {
        boolean result = false;
        for (int i = 0; i < strings.length; i++) {
            String str = strings[i];
            if (str != null && !str.equals("") && str.length() > 0) {
                return result;
            }
        }
        return true;
    }

    /**
     * Splits on the literal text of regex, not a regular expression, and drops empty leading or
     * repeated pieces. For example, split(",a,,b", ",") yields [a, b]. A trailing piece is kept
     * only if not blank. Null or empty input gives an empty list, and a null or empty delimiter
     * gives the whole string.
     */
    public static List split(String rawString, String regex) {
        List<String> result = new ArrayList<>();
        if (rawString != null && rawString.length() != 0) {
            if (regex == null || regex.length() == 0) {
                result.add(rawString);
                return result;
            } else if (rawString.equals(regex)) {
                return result;
            } else {
                while (true) {
                    int i = rawString.indexOf(regex);
                    if (i == -1) {
                        break;
                    } else if (i == 0) {
                        rawString = rawString.substring(i + regex.length());
                    } else if (i > 0) {
                        result.add(rawString.substring(0, i));
                        rawString = rawString.substring(i + regex.length());
                    }
                }
                if (!isBlank(rawString)) {
                    result.add(rawString);
                }
                return result;
            }
        }
        return result;
    }

    public static boolean isMatch(String rawString) {
        // matches() requires the entire string to fit the pattern, and a null argument throws
        // NullPointerException.
        Matcher m = pattern.matcher(rawString);
        return m.matches();
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String src, int keyByte) {
        // Same scheme as the other decoders, but byte 0 is XORed with 33 and the chain key is 29
        // XOR keyByte. Failures are printed and return null.
        String decryResult = null;
        try {
            int len2 = src.length() / 2;
            char[] hexChars = src.toCharArray();
            byte[] decrytBytes = new byte[len2];
            byte b = 29;
            for (int i = 0; i < len2; i++) {
                decrytBytes[i] = (byte) ((("".indexOf(hexChars[i << 1]) << 4)) | "".indexOf(hexChars[(i << 1) + 1]));
            }
            byte b2 = (byte) (b ^ ((byte) keyByte));
            decrytBytes[0] = (byte) (decrytBytes[0] ^ 33);
            byte previous = decrytBytes[0];
            for (int i2 = 1; i2 < len2; i2++) {
                byte temp = decrytBytes[i2];
                decrytBytes[i2] = (byte) ((previous ^ decrytBytes[i2]) ^ b2);
                previous = temp;
            }
            decryResult = new String(decrytBytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryResult;
    }
}
