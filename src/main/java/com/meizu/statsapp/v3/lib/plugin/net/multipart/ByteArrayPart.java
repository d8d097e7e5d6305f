/*
 * Sends an in-memory byte array as one multipart body part. The base headers are followed by a
 * quoted filename parameter, the bytes are streamed in 4096-byte chunks, and the reported length
 * is the array's length.
 */
package com.meizu.statsapp.v3.lib.plugin.net.multipart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayPart
  extends Part
{
  private static final byte[] FILENAME_PARAM = ByteEncoder.encode("; filename=");
  private String fileName;
  private byte[] data;
  
  public ByteArrayPart(String name, String fileName, byte[] data, String contentType, String charset)
  {
    // A null content type or charset falls back to the defaults before reaching Part, and the
    // transfer encoding is always binary.
    super(name, contentType == null ? "application/octet-stream" : contentType, charset == null ? "ISO-8859-1" : charset, "binary");
    // Null data is rejected here because lengthOfData and writeData both dereference the array.
    if (data == null) {
      throw new IllegalArgumentException("Source may not be null");
    }
    this.fileName = fileName;
    this.data = data;
  }
  
  public ByteArrayPart(String name, String fileName, byte[] data)
  {
    this(name, fileName, data, null, null);
  }
  
  @Override
  protected void writeExtraHeaders(OutputStream out)
    throws IOException
  {
    super.writeExtraHeaders(out);
    // With a null file name, no filename parameter is written.
    if (this.fileName != null)
    {
      out.write(FILENAME_PARAM);
      out.write(ByteEncoder.encode("\""));
      out.write(ByteEncoder.encode(this.fileName));
      out.write(ByteEncoder.encode("\""));
    }
  }
  
  @Override
  protected void writeData(OutputStream out)
    throws IOException
  {
    // An empty array writes no bytes.
    if (lengthOfData() != 0L)
    {
      byte[] tmp = new byte[4096];
      ByteArrayInputStream instream = new ByteArrayInputStream(this.data);
      try
      {
        int len;
        // The loop ends when read returns -1; 10000 bytes go out as chunks of 4096, 4096 and 1808.
        while ((len = instream.read(tmp)) >= 0) {
          out.write(tmp, 0, len);
        }
      }
      finally
      {
        instream.close();
      }
    }
  }
  
  @Override
  protected long lengthOfData()
  {
    return this.data.length;
  }
}
