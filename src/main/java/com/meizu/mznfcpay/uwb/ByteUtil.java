package com.meizu.mznfcpay.uwb;

/**
 * Byte array helpers for the UWB vendor commands.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** The bytes of a followed by those of b; a null part counts as empty. */
    public static byte[] concat(byte[] a, byte[] b) {
        // A null part becomes an empty array, so concat(null, null) gives a new empty array, never
        // null.
        byte[] first = a == null ? new byte[0] : a;
        byte[] second = b == null ? new byte[0] : b;
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
