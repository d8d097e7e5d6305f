package com.meizu.mznfcpay.common.util;

/**
 * Image helpers for logs: picture bytes are never written out, only their size.
 */
public class ImageUtil {

    public static String toLogString(byte[] image) {
        // A 2048-byte picture logs as "byte[2048]".
        return image == null ? "null" : "byte[" + image.length + "]";
    }
}
