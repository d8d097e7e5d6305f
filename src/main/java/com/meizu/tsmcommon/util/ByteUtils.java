package com.meizu.tsmcommon.util;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** Big-endian unsigned value of bytes[offset..] (at most 4 bytes are read). */
    public static int bytesToInt(byte[] bytes, int offset) {
        int value = 0;
        // Reads only the bytes left, and an offset at or past the end gives 0. Four bytes with the
        // top bit set come out negative: FF FF FF FF gives -1.
        int end = Math.min(bytes.length, offset + 4);
        for (int i = offset; i < end; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
