/*
 * Holds the name, content type, charset and transfer encoding of one multipart part, set once in
 * the constructor and returned by overrides of the PartBase getters; being abstract, it is
 * instantiated only through subclasses.
 */
package com.meizu.statsapp.v3.lib.plugin.net.multipart;

public abstract class Part
  extends PartBase
{
  private String name;
  private String contentType;
  private String charset;
  private String transferEncoding;
  
  public Part(String name, String contentType, String charset, String transferEncoding)
  {
    // Only the name is checked, so content type, charset and transfer encoding may be null, and
    // their getters then return null.
    if (name == null) {
      throw new IllegalArgumentException("Name must not be null");
    }
    this.name = name;
    this.contentType = contentType;
    this.charset = charset;
    this.transferEncoding = transferEncoding;
  }
  
  @Override
  public String getName()
  {
    return this.name;
  }
  
  @Override
  public String getContentType()
  {
    return this.contentType;
  }
  
  @Override
  public String getCharset()
  {
    return this.charset;
  }
  
  @Override
  public String getTransferEncoding()
  {
    return this.transferEncoding;
  }
}
