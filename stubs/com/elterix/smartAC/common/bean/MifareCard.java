// Stand-in for the smart access-card (door-card copy) SDK: a card found in reader mode, with its encryption kind and data.
package com.elterix.smartAC.common.bean;

public class MifareCard {
    public static final int TYPE_NON_ENCRYPTED = 0;
    public static final int TYPE_PART_ENCRYPTED = 1;
    public static final int TYPE_FULLY_ENCRYPTED = 2;
    public static final int TYPE_NON_MIFARE = 3;

    public int type;
    /** Number of sectors read. */
    public int size;
    public MifareCardData mifareCardData;

    public MifareCard(int type, int size, MifareCardData mifareCardData) {
        this.type = type;
        this.size = size;
        this.mifareCardData = mifareCardData;
    }

    public boolean isNonEncryptedCard() {
        return type == TYPE_NON_ENCRYPTED;
    }

    public boolean isPartEncryptedCard() {
        return type == TYPE_PART_ENCRYPTED;
    }

    public boolean isFullyEncryptedCard() {
        return type == TYPE_FULLY_ENCRYPTED;
    }

    public boolean isNonMifareCard() {
        return type == TYPE_NON_MIFARE;
    }

    public MifareCardData getMifareCardData() {
        return mifareCardData;
    }

    @Override
    public String toString() {
        return "MifareCard{type=" + type + ", size=" + size + "}";
    }
}
