package com.meizu.mznfcpay.common.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Base64 text from the wrapped stream and returns the decoded bytes, one by one; used by
 * AesUtil to turn an encrypted string back into cipher bytes. The text is decoded on the first
 * read; characters outside the Base64 alphabet (line breaks) are skipped.
 */
public class Base64DecoderStream extends FilterInputStream {

    private byte[] decoded;

    private int pos;

    public Base64DecoderStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        // The first read drains the whole wrapped stream into memory before returning any byte.
        if (decoded == null) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                text.write(b);
            }
            try {
                decoded = Base64.decode(text.toByteArray(), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                // Malformed text is turned into an IOException, as stream callers expect.
                throw new IOException("bad Base64 text", e);
            }
        }
        // Masking gives 0..255, so -1 only ever means the end.
        return pos < decoded.length ? decoded[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = 0;
        int b;
        while (count < length && (b = read()) != -1) {
            buffer[offset + count++] = (byte) b;
        }
        // A request for 0 bytes gives 0; -1 comes only when bytes were asked for and none were
        // left.
        return count == 0 && length > 0 ? -1 : count;
    }
}
