/*
 * Stand-in for the usage-stats SDK's multipart base com.meizu.statsapp.v3.lib.plugin.net.multipart.PartBase
 * (the maker's SDK, not served by any registry): what one part of a multipart body declares (name, content
 * type, charset, transfer encoding) and the hooks a part writes itself through (extra header lines after the
 * disposition, then its data).
 */
package com.meizu.statsapp.v3.lib.plugin.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PartBase {
    protected static final byte[] CRLF = ByteEncoder.encode("\r\n");

    public abstract String getName();

    public abstract String getContentType();

    public abstract String getCharset();

    public abstract String getTransferEncoding();

    /** Extra header lines of the part; the base part has none. */
    protected void writeExtraHeaders(OutputStream out) throws IOException {
    }

    protected abstract void writeData(OutputStream out) throws IOException;

    protected abstract long lengthOfData() throws IOException;
}
