/*
 * Holds the three byte-array parts of a response (data, rMac and sw), set through the constructor
 * or the setters.
 */
package com.tms.sdk.scp.apdu;

public class Resp {
    private byte[]data;
    private byte[]rMac;
    private byte[]sw;

    /**
     * Stores the given array references as they are, so later changes to those arrays show through
     * the getters.
     */
    public Resp(byte[] data, byte[] rMac, byte[] sw) {
        this.data = data;
        this.rMac = rMac;
        this.sw = sw;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getRMac() {
        return rMac;
    }

    public byte[] getSw() {
        return sw;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setRMac(byte[] rMac) {
        this.rMac = rMac;
    }

    public void setSw(byte[] sw) {
        this.sw = sw;
    }
}
