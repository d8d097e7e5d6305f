/*
 * Checks the hex that ByteBuffer writes for BER-TLV, BER-LV and DGI entries, and that removing the
 * entries gives back the appended tags and values.
 */
package com.tms.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tms.sdk.struct.tlv.BerLV;
import com.tms.sdk.struct.tlv.BerTLV;

import org.junit.Test;

/** The SCP03 data code: BER-TLV, BER-LV and DGI built into and read back out of a ByteBuffer. */
public class ByteBufferTlvTest {

    @Test
    public void berTlvRoundTripsWithShortAndLongLengths() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.appendBerTLV((byte) 0x4F, "A0000003964D344D20");
        buffer.appendBerTLV((short) 0x9F70, new byte[200]);
        // The one-byte tag 4F with a 9-byte value takes the short length 09, so this entry fills
        // the first 22 hex digits.
        assertEquals("4F09A0000003964D344D20", ByteUtils.toHexString(buffer.getBytes()).substring(0, 22));
        // A 200-byte value exceeds 127, so its length takes the long form 81 C8.
        assertEquals("9F7081C8", ByteUtils.toHexString(buffer.getBytes()).substring(22, 30));

        BerTLV aid = buffer.removeBerTLV(1);
        assertEquals(0x4F, aid.getTag().getTag());
        assertArrayEquals(ByteUtils.toByteArray("A0000003964D344D20"), aid.getValue());
        BerTLV data = buffer.removeBerTLV(2);
        assertEquals(0x9F70, data.getTag().getTag());
        assertEquals(200, data.getValue().length);
    }

    @Test
    public void berLvAndDgiEncodings() {
        ByteBuffer lv = new ByteBuffer();
        lv.appendBerLV(new byte[300]);
        BerLV<ByteBuffer> back = lv.removeBerLV();
        assertEquals(300, back.getValue().getBytes().length);
        // 300 is 0x012C, which needs two bytes, so the length is 82 followed by 01 2C.
        assertEquals("82012C", ByteUtils.toHexString(new ByteBuffer(new byte[300]).toBerLV().getPDUBytes()).substring(0, 6));

        ByteBuffer dgi = new ByteBuffer();
        dgi.appendDGI((short) 0x8010, "0102");
        // The DGI carries tag 8010, a one-byte length 02, then the value.
        assertEquals("8010020102", ByteUtils.toHexString(dgi.getBytes()));
    }
}
