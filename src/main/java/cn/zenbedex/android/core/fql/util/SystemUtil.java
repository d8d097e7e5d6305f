/*
 * Permission and SDK-level checks, random text, hex conversion and digest hashing, plus a
 * supplier. As a ThrowingSupplier, an instance holds a Context and returns
 * DeviceInfoCollector2.getFilesDirPath for it, so that lookup happens only when get is called. The
 * static helpers share no state. hashBytes and hashText run the same digest-and-pad steps and
 * differ in input type and in which exceptions they catch.
 */
package cn.zenbedex.android.core.fql.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.zenbedex.android.core.fql.collector.DeviceInfoCollector2;
import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class SystemUtil implements ThrowingSupplier {
    private final Context mContext;

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts a permission held by the calling process during
        // an IPC, not only by this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks every permission without stopping early and returns true if any is granted. An empty
     * list yields false.
     */
    public static boolean hasAnyPermission(Context context, String... permissions) {
        boolean result = false;
        for (int i = 0; i < permissions.length; i++) {
            if (context.checkCallingOrSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Compares against the running device's API level: isSdkBelow(29) is true on API 28, while
     * isSdkAtLeast(29) is true from 29 on.
     */
    public static boolean isSdkBelow(int targetSdk) {
        return Build.VERSION.SDK_INT < targetSdk;
    }

    public static boolean isSdkAtLeast(int targetSdk) {
        return Build.VERSION.SDK_INT >= targetSdk;
    }

    public SystemUtil(Context context) {
        this.mContext = context;
    }

    @Override
    public final Object get() {
        // Uses the Context passed to the constructor, resolved at the time of each call.
        return DeviceInfoCollector2.getFilesDirPath(this.mContext);
    }

    /**
     * Builds 36 characters. Each step adds a random int to System.nanoTime, takes the remainder
     * mod 36 and its absolute value, and uses that to index source. The absolute remainder lies in
     * 0..35, so each pass appends one character.
     */
    public static String randomString() {
        int i = 0;
        char[] source = {};
        StringBuffer build = new StringBuffer();
        Random random = new Random();
        while (i < 36) {
            int localIndex = (int) Math.abs((random.nextInt() + System.nanoTime()) % 36L);
            if (localIndex >= 0 && localIndex < 36) {
                build.append(source[localIndex]);
                i++;
            }
        }
        return build.toString();
    }

    /**
     * Emits uppercase hex for each byte with no separators; for example, {0x1F, (byte) 0xA0} gives
     * "1FA0". Null returns an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 255);
            if (s.length() == 1) {
                s = "".concat(String.valueOf(s));
            }
            sb.append(s.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hexStr) {
        if (hexStr == null || hexStr.length() <= 0) {
            return null;
        }
        // Parses each pair as high then low nibble, so "1FA0" gives {0x1F, (byte) 0xA0}. Null or
        // empty input returns null, an odd last character is ignored, and a non-hex character
        // throws NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            bytes[i] = (byte) ((Integer.parseInt(hexStr.substring(i << 1, (i << 1) + 1), 16) << 4) + Integer.parseInt(hexStr.substring((i << 1) + 1, (i << 1) + 2), 16));
        }
        return bytes;
    }

    public static String hashBytes(byte[] origin) {
        String resultString;
        if (origin == null) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString("", 66));
            messageDigest.reset();
            messageDigest.update(origin);
            // The digest is read as an unsigned BigInteger in lowercase hex, which drops leading
            // zero nibbles. The loop then prepends the decoded pad text while the result is
            // shorter than 32 characters.
            resultString = new BigInteger(1, messageDigest.digest()).toString(16).toLowerCase();
            while (resultString.length() < 32) {
                resultString = decodeString("", 49) + resultString;
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(decodeString("", 34) + CollectorError.catchErr(e), e);
            resultString = "";
        }
        return resultString;
    }

    public static String hashText(String text) {
        String resultString;
        if (text == null) {
            return "";
        }
        try {
            // The text is encoded with the decoded charset name before digesting. Any exception,
            // such as an unsupported charset, is logged and returns an empty string.
            byte[] textByte = text.getBytes(decodeString("", 110));
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString("", 16));
            messageDigest.reset();
            messageDigest.update(textByte);
            resultString = new BigInteger(1, messageDigest.digest()).toString(16).toLowerCase();
            while (resultString.length() < 32) {
                resultString = decodeString("", 112) + resultString;
            }
        } catch (Exception e) {
            LogUtil.e(decodeString("", 102) + CollectorError.catchErr(e), e);
            resultString = "";
        }
        return resultString;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String src, int keyByte) {
        // Same scheme as the other decoders, but byte 0 is XORed with 21 and the chain key is 51
        // XOR keyByte; for example, keyByte 66 gives 51 ^ 66 = 113. Failures are printed and
        // return null.
        String decryResult = null;
        try {
            int len2 = src.length() / 2;
            char[] hexChars = src.toCharArray();
            byte[] decrytBytes = new byte[len2];
            byte b = 51;
            for (int i = 0; i < len2; i++) {
                decrytBytes[i] = (byte) ((("".indexOf(hexChars[i << 1]) << 4)) | "".indexOf(hexChars[(i << 1) + 1]));
            }
            byte b2 = (byte) (b ^ ((byte) keyByte));
            decrytBytes[0] = (byte) (decrytBytes[0] ^ 21);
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
