package com.meizu.mznfcpay.carkey.model;

import com.google.gson.annotations.SerializedName;

/**
 * One car key the backend keeps for the user (BYD NFC keys): its key id and the index the car
 * gave the key.
 */
public class CarKeyRecord {
    /**
     * The JSON keys come from these annotation values, not from the Java field names.
     */
    @SerializedName("keyId")
    private String keyId;
    @SerializedName("keyIndex")
    private int keyIndex;
    /** The key's state on the server; 3: its delete failed there. */
    @SerializedName("status")
    private int status;

    public String getKeyId() {
        return keyId;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Status is left out of this text.
        return "CarKeyRecord{keyId=" + keyId + ", keyIndex=" + keyIndex + '}';
    }
}
