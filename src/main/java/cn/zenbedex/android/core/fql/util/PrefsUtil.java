/*
 * Wraps SharedPreferences reads and writes. saveString writes into the default file named by
 * PREFS_NAME and commits synchronously. getPref reads any named file and picks the typed getter
 * from the runtime class of the default value. getDefaultPref is getPref bound to that same
 * default file, so values written by saveString are read back through it.
 */
package cn.zenbedex.android.core.fql.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    /**
     * Name of the preferences file shared by saveString and getDefaultPref. It is computed once at
     * class load through decodeString.
     */
    private static final String PREFS_NAME = decodeString("");

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // value is declared as String, so this test fails only for null. A null value therefore
        // writes nothing, but the editor is still committed.
        if (value instanceof String) {
            editor.putString(key, value);
        }
        // commit() writes to disk synchronously on the calling thread and returns only when the
        // write is done.
        editor.commit();
    }

    public static Object getPref(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Object value = null;
        // The default's runtime class selects the getter: Boolean, Integer, Float, Long or String.
        // Any other type, including null, returns null without reading a key. For example,
        // getPref(ctx, f, k, 5) uses getInt and returns an Integer.
        if (defaultValue instanceof Boolean) {
            value = Boolean.valueOf(sharedPrefs.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        } else if (defaultValue instanceof Integer) {
            value = Integer.valueOf(sharedPrefs.getInt(key, ((Integer) defaultValue).intValue()));
        } else if (defaultValue instanceof Float) {
            value = Float.valueOf(sharedPrefs.getFloat(key, ((Float) defaultValue).floatValue()));
        } else if (defaultValue instanceof Long) {
            value = Long.valueOf(sharedPrefs.getLong(key, ((Long) defaultValue).longValue()));
        } else if (defaultValue instanceof String) {
            value = sharedPrefs.getString(key, (String) defaultValue);
        }
        return value;
    }

    public static Object getDefaultPref(Context context, String key, Object defaultValue) {
        return getPref(context, PREFS_NAME, key, defaultValue);
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String src) {
        // Each pair of characters in src becomes one byte from their positions in the lookup
        // string, high nibble first, and an odd last character is dropped. The chain is then
        // undone: byte 0 is XORed with 125, and each later byte is XORed with the preceding
        // still-encoded byte and 76. Any failure is printed and yields null.
        String decryResult = null;
        try {
            int len2 = src.length() / 2;
            char[] hexChars = src.toCharArray();
            byte[] decrytBytes = new byte[len2];
            for (int i = 0; i < len2; i++) {
                decrytBytes[i] = (byte) ((("".indexOf(hexChars[i << 1]) << 4)) | "".indexOf(hexChars[(i << 1) + 1]));
            }
            decrytBytes[0] = (byte) (decrytBytes[0] ^ 125);
            byte previous = decrytBytes[0];
            for (int i2 = 1; i2 < len2; i2++) {
                byte temp = decrytBytes[i2];
                decrytBytes[i2] = (byte) ((previous ^ decrytBytes[i2]) ^ 76);
                previous = temp;
            }
            decryResult = new String(decrytBytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryResult;
    }
}
