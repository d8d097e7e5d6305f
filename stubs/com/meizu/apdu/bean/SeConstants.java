/*
 * Stand-in for the maker's APDU library constants com.meizu.apdu.bean.SeConstants (not in the tree, not served by
 * any registry): the AIDs a "cplc" run selects to read the card production life cycle data. The values are the
 * two card-manager AIDs the wallet itself opens for the CPLC (tsmagent.se.SEConstants.IGNORED_AIDS, and
 * SEManagerService's CPLC read): the short one first, the long one as the retry.
 */
package com.meizu.apdu.bean;

public final class SeConstants {
    private SeConstants() {
    }

    public static final byte[] AID_BYTE_65T = {(byte) 0xA0, 0x00, 0x00, 0x01, 0x51, 0x00, 0x00};

    public static final byte[] AID_BYTE_65O = {(byte) 0xA0, 0x00, 0x00, 0x01, 0x51, 0x00, 0x00, 0x00};
}
