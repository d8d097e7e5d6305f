/*
 * Parses the data of an INITIALIZE UPDATE response into fixed fields, accepting only 29 or 32
 * bytes. The constructor checks the length and keeps a copy of the whole input for getRawData. It
 * then takes the fields off a working buffer in order: 10 bytes key diversification data, then one
 * byte each for keyVer, scpProtocol and i. After those come 8 bytes card challenge and 8 bytes
 * card cryptogram, and for a 32-byte input a 3-byte sequence counter.
 */
package com.tms.sdk.scp;

import com.tms.sdk.utils.ByteBuffer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class SCP03InitializeUpdateResp {
    /**
     * The minimum length of response data of command 'INITIALIZE_UPDATE'
     */
    private static final int INIT_UPDATE_RSP_DATA_LENGTH_MIN = 29;
    /**
     * The maximum length of response data of command 'INITIALIZE_UPDATE'
     */
    private static final int INIT_UPDATE_RSP_DATA_LENGTH_MAX = 32;

    @Getter(AccessLevel.NONE)
    private final transient ByteBuffer buffer;

    /**
     * Key diversification data in the response (10bytes)
     */
    private final byte[] keyDiversificationData;

    /**
     * Key version
     */
    private final byte keyVer;

    /**
     * SCP protocol
     */
    private final byte scpProtocol;

    /**
     * SCP parameter i
     */
    private final byte i;

    /**
     * Card challenge (8bytes)
     */
    private final byte[] cardChallenge;

    /**
     * Card cryptogram (8bytes)
     */
    private final byte[] cardCryptogram;

    /**
     * Sequence counter
     */
    private byte[] sequenceCounter;

    public SCP03InitializeUpdateResp(byte[] initializeUpdateResp) throws IllegalArgumentException {
        // The && pairs bind first, so this rejects null or any length other than 29 and 32. The 29
        // is 10+1+1+1+8+8, and 32 adds the 3-byte counter.
        if (initializeUpdateResp == null
                || initializeUpdateResp.length != INIT_UPDATE_RSP_DATA_LENGTH_MIN
                && initializeUpdateResp.length != INIT_UPDATE_RSP_DATA_LENGTH_MAX) {
            throw new IllegalArgumentException("The length of response data of command 'INITIALIZE_UPDATE' should be "
                    + INIT_UPDATE_RSP_DATA_LENGTH_MIN + " or " + INIT_UPDATE_RSP_DATA_LENGTH_MAX);
        }
        ByteBuffer tmpBuffer = new ByteBuffer(initializeUpdateResp);
        // The copy is taken before any field is removed from tmpBuffer, so getRawData reads the
        // full response rather than the consumed working buffer.
        buffer = tmpBuffer.copy();
        keyDiversificationData = tmpBuffer.removeByteArray(10);
        keyVer = tmpBuffer.removeByte();
        scpProtocol = tmpBuffer.removeByte();
        i = tmpBuffer.removeByte();
        cardChallenge = tmpBuffer.removeByteArray(8);
        cardCryptogram = tmpBuffer.removeByteArray(8);
        // Only a 32-byte input leaves bytes here; for 29 bytes sequenceCounter stays null.
        if (!tmpBuffer.isEmpty()) {
            sequenceCounter = tmpBuffer.removeByteArray(3);
        }
    }

    public byte[] getRawData() {
        return buffer.getData();
    }
}
