// Stand-in for the TMS SDK's BER-TLV list (com.tms.sdk.struct.tlv.BerTLVs), which the SDK tree in
// the first commit uses and does not carry.
package com.tms.sdk.struct.tlv;

import com.tms.sdk.struct.PDU;

import java.util.ArrayList;
import java.util.List;

/** BER-TLVs one after another, encoded back to back. */
public class BerTLVs implements PDU {
    private final List<BerTLV> items = new ArrayList<>();

    public BerTLVs add(BerTLV tlv) {
        items.add(tlv);
        return this;
    }

    public List<BerTLV> getItems() {
        return items;
    }

    @Override
    public byte[] getPDUBytes() {
        byte[][] parts = new byte[items.size()][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = items.get(i).getPDUBytes();
        }
        return BerLV.concat(parts);
    }

    @Override
    public int getPDULength() {
        return getPDUBytes().length;
    }
}
