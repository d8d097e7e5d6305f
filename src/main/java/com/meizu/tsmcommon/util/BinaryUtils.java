package com.meizu.tsmcommon.util;

public final class BinaryUtils {
    private BinaryUtils() {
    }

    /** Big-endian unsigned value of bytes[offset..] (at most 4 bytes are read). */
    public static int bytesToInt(byte[] bytes, int offset) {
        // Same result as ByteUtils, e.g. {0x01, 0x02} from offset 0 gives 258.
        return ByteUtils.bytesToInt(bytes, offset);
    }
}
