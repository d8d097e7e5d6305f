// Stand-in for the TMS SDK's PDU type (com.tms.sdk.struct.PDU), which the SDK tree in the first
// commit uses and does not carry: a protocol data unit that encodes itself to bytes.
package com.tms.sdk.struct;

import com.tms.sdk.utils.ByteBuffer;

public interface PDU {
    /** The encoded unit (tag, length and value, as far as the unit has them). */
    byte[] getPDUBytes();

    /** The length of getPDUBytes(). */
    int getPDULength();

    /** Appends the encoded unit to buffer. */
    default void writeTo(ByteBuffer buffer) {
        buffer.appendByteArray(getPDUBytes());
    }
}
