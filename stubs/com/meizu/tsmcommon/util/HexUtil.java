/*
 * Stand-in for the maker's TSM common library com.meizu.tsmcommon.util.HexUtil (not in the tree, not served by any
 * registry): bytes to upper-case hex and back; null stays null.
 */
package com.meizu.tsmcommon.util;

public final class HexUtil {
    private HexUtil() {
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
