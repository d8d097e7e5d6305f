// Stand-in for the smart access-card (door-card copy) SDK: the UID and raw sector data read from a Mifare card.
package com.elterix.smartAC.common.bean;

public class MifareCardData {
    private String uid;
    private byte[] data;

    public MifareCardData() {
    }

    public MifareCardData(String uid, byte[] data) {
        this.uid = uid;
        this.data = data;
    }

    public String getUid() {
        return uid;
    }

    public byte[] getData() {
        return data;
    }
}
