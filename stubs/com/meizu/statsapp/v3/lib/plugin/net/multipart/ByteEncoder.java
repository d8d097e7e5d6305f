/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.net.multipart.ByteEncoder (the maker's
 * SDK, not served by any registry): the bytes of a multipart header text, in US-ASCII as HTTP headers are.
 */
package com.meizu.statsapp.v3.lib.plugin.net.multipart;

import java.nio.charset.StandardCharsets;

public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
