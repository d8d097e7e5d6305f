// Stand-in for the TMS SDK's data grouping identifier unit (com.tms.sdk.struct.tlv.DGI), which the
// SDK tree in the first commit uses and does not carry.
package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.utils.ByteUtils;

/**
 * A GlobalPlatform DGI: a 2-byte tag, a length of one byte (00-FE) or FF and two bytes, then the
 * value.
 */
public class DGI implements PDU {
    private final int tag;
    private final byte[] value;

    public DGI(byte tag, byte[] value) {
        this(tag & 0xFF, value);
    }

    public DGI(short tag, byte[] value) {
        this(tag & 0xFFFF, value);
    }

    private DGI(int tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public byte[] getPDUBytes() {
        int len = value.length;
        byte[] lengthField = len < 0xFF ? new byte[]{(byte) len}
                : new byte[]{(byte) 0xFF, (byte) (len >> 8), (byte) len};
        return BerLV.concat(new byte[]{(byte) (tag >> 8), (byte) tag}, lengthField, value);
    }

    @Override
    public int getPDULength() {
        return getPDUBytes().length;
    }

    @Override
    public String toString() {
        return "DGI[" + ByteUtils.toHexString((short) tag) + ", value=" + ByteUtils.toHexString(value) + "]";
    }
}
