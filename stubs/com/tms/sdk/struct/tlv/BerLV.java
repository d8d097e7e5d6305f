// Stand-in for the TMS SDK's BER length-value unit (com.tms.sdk.struct.tlv.BerLV), which the SDK
// tree in the first commit uses and does not carry.
package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;
import com.tms.sdk.utils.ByteBuffer;
import com.tms.sdk.utils.ByteUtils;

/**
 * A value with its BER length in front: 00-7F as one byte, else 81 xx, 82 xxxx or 83 xxxxxx. The
 * value is a ByteBuffer, byte[] or PDU.
 */
public class BerLV<T> implements PDU {
    private final T value;

    public BerLV(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    byte[] valueBytes() {
        if (value == null) {
            return new byte[0];
        } else if (value instanceof ByteBuffer) {
            return ((ByteBuffer) value).getBytes();
        } else if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof PDU) {
            return ((PDU) value).getPDUBytes();
        }
        throw new IllegalArgumentException("Unknown PDU value type: " + value.getClass());
    }

    /** The BER length field for a value of len bytes. */
    static byte[] lengthBytes(int len) {
        if (len < 0x80) {
            return new byte[]{(byte) len};
        } else if (len <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) len};
        } else if (len <= 0xFFFF) {
            return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
        } else if (len <= 0xFFFFFF) {
            return new byte[]{(byte) 0x83, (byte) (len >> 16), (byte) (len >> 8), (byte) len};
        }
        throw new IllegalArgumentException("BER length too large: " + len);
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    @Override
    public byte[] getPDUBytes() {
        byte[] v = valueBytes();
        return concat(lengthBytes(v.length), v);
    }

    @Override
    public int getPDULength() {
        return getPDUBytes().length;
    }

    @Override
    public String toString() {
        return "BerLV[" + ByteUtils.toHexString(getPDUBytes()) + "]";
    }
}
