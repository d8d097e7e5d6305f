// Stand-in for the TMS SDK's BER tag-length-value unit (com.tms.sdk.struct.tlv.BerTLV), which the
// SDK tree in the first commit uses and does not carry.
package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.struct.tag.Tag;
import com.tms.sdk.utils.ByteUtils;

/** Tag (1 or 2 bytes), BER length, value. */
public class BerTLV implements PDU {
    private final Tag tag;
    private final byte[] value;

    public BerTLV(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public byte[] getPDUBytes() {
        return BerLV.concat(tag.getAsBytes(), BerLV.lengthBytes(value.length), value);
    }

    @Override
    public int getPDULength() {
        return getPDUBytes().length;
    }

    @Override
    public String toString() {
        return "BerTLV[" + tag + ", value=" + ByteUtils.toHexString(value) + "]";
    }
}
