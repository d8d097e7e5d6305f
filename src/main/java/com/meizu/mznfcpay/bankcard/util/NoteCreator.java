/*
 * Downloads a text document over HTTP GET and decodes it. The charset is taken from a byte-order
 * mark if there is one, otherwise from a "charset=" declaration in the first 1 KB, otherwise UTF-8
 * is used. The result is returned with its <head> section removed. readStream collects the whole
 * body into a ByteBuffer, and the detection helpers peek at it and then reset its position so that
 * decoding starts from the right place.
 */
package com.meizu.mznfcpay.bankcard.util;

import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteCreator {
    public static String fetchText(String txtUrl) {
        HttpURLConnection http = null;
        InputStream in = null;
        // An empty string is returned when the response is not 200 or when any exception is
        // thrown.
        String note = "";
        try {
            http = (HttpURLConnection) new URL(txtUrl).openConnection();
            http.setDoInput(true);
            http.setConnectTimeout(3000);
            http.setRequestProperty("accept", "*/*");
            http.setRequestMethod("GET");
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.warn("Can not get note from:" + txtUrl + "/error code:" + code);
                return note;
            }
            in = http.getInputStream();
            // A maxSize of 0 means no cap, so the whole body is read.
            ByteBuffer buffer = readStream(in, 0);
            // BOM detection runs first because it can move the position past a UTF-8 mark. The
            // HTML scan is only reached when no mark matched.
            String charset = detectBomCharset(buffer);
            if (TextUtils.isEmpty(charset)) {
                charset = detectHtmlCharset(buffer);
            }
            note = Charset.forName(TextUtils.isEmpty(charset) ? "UTF-8" : charset).decode(buffer).toString();
        } catch (Exception e) {
            Logger.warn("Get note fail. e = " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    //ignore;
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
        return stripHead(note);
    }

    /**
     * Reads until the end of the stream or until the thread is interrupted. Thread.interrupted()
     * also clears the interrupt flag, so an interrupt returns what was read so far without
     * throwing.
     */
    public static ByteBuffer readStream(InputStream in, int maxSize) throws IOException {
        boolean capped = maxSize > 0;
        byte[] buffer = new byte[(capped && maxSize < 1024)?maxSize:1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream(capped?maxSize:1024);
        int read;
        int remaining = maxSize;
        while (!Thread.interrupted()) {
            read = in.read(buffer);
            if (read == -1) break;
            if (capped) {
                // Capped example: with maxSize 1500 the buffer is 1024 bytes. A first read of 1024
                // leaves 476, and a second full read writes only 476 bytes and stops, for 1500 in
                // total.
                if (read > remaining) {
                    out.write(buffer,0,remaining);
                    break;
                }
                remaining -= read;
            }
            out.write(buffer,0,read);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * <pre>
     *  {@code 00 00 FE FF=UTF-32BE, big-endian
     *  FF FE 00 00=UTF-32LE, little-endian
     *  FE FF = UTF-16BE, big-endian
     *  FF FE = UTF-16LE, little-endian
     *  EF BB BF = UTF-8}
     * </pre>
     */
    private static String detectBomCharset(ByteBuffer byteBuffer) {
        String charset = "";
        byteBuffer.mark();
        byte[] bom = new byte[4];
        // A body shorter than four bytes is never checked for a mark, so the result is empty.
        if (byteBuffer.remaining() >= bom.length) {
            byteBuffer.get(bom);
            byteBuffer.rewind();
        }
        // UTF-32 is tested before UTF-16 because FF FE 00 00 begins with the UTF-16LE mark FF FE.
        if (((bom[0] == 0x00 && bom[1] == 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF)) ||
                (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0x00 && bom[3] == 0x00)) {
            return "UTF-32"; // this includes the offset of utf 32 check, 4 bytes
        } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF || // BE
                bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {   // LE
            return "UTF-16";  // 2 bytes UTF-16 charset, with BOM at first 2 characters
        } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            charset = "UTF-8";
            // Only the UTF-8 mark is skipped. For UTF-16 and UTF-32 the position stays at 0, so
            // the mark reaches the decoder.
            byteBuffer.position(3); // skip bom bytes
            return charset;
        }

        return charset;
    }

    private static String detectHtmlCharset(ByteBuffer byteBuffer) {
        byteBuffer.mark();
        // look at the first 1KB, or the whole text if it is shorter
        byte[] firstOneKBs = new byte[Math.min(byteBuffer.remaining(), 1024)];
        byteBuffer.get(firstOneKBs);
        // Rewinding returns the position to 0, so the whole body is decoded afterwards.
        byteBuffer.rewind();
        // The bytes are decoded with the platform default charset only to search for the ASCII
        // declaration text.
        String encodingTest = new String(firstOneKBs);

        return parseCharset(encodingTest);
    }

    /**
     * Matches "charset=" in any case at a word boundary, with optional spaces and one optional
     * quote. It captures up to whitespace, a comma, a semicolon or a quote, so `<meta
     * charset="gbk">` yields "gbk".
     */
    private static final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*(?:\"|')?([^\\s,;\"']*)");
    static String parseCharset(String encodingTest) {
        String charset = "";
        if (encodingTest == null) return charset;
        Matcher matcher = charsetPattern.matcher(encodingTest);
        if (matcher.find()) {
            charset = matcher.group(1).trim();
            charset = charset.replace("charset=","");
            charset = normalizeCharset(charset);
        }
        return charset;
    }

    /**
     * Tries the name as given, then in upper case. An illegal or unsupported name gives "", which
     * leads fetchText to decode as UTF-8.
     */
    private static String normalizeCharset(String inputCharset) {
        if (inputCharset == null || inputCharset.length() == 0) return "";
        String cleanCharset = inputCharset.trim().replaceAll("[\"']", "");
        try {
            if (Charset.isSupported(cleanCharset))
                return cleanCharset;
            cleanCharset = cleanCharset.toUpperCase(Locale.ENGLISH);
            if (Charset.isSupported(cleanCharset))
                return cleanCharset;
        } catch (IllegalCharsetNameException e) {
        }

        return "";
    }

    private static String stripHead(String note) {
        if (TextUtils.isEmpty(note))
            return note;
        // [\S\s]* matches across line breaks and is greedy, so the text from the first "<head" to
        // the last "/head>" is removed.
        return note.replaceAll("<head[\\S\\s]*/head>","");
    }
}
