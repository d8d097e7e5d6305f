// Stand-in for the TMS SDK's tag type (com.tms.sdk.struct.tag.Tag), which ByteTag, WordTag and
// NoneTag of the first commit implement: the tag of a TLV.
package com.tms.sdk.struct.tag;

public interface Tag {
    /** The tag as it is encoded (getTagSize() bytes, big-endian). */
    byte[] getAsBytes();

    int getTag();

    /** 0, 1 or 2 bytes. */
    int getTagSize();
}
