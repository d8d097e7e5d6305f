/*
 * Holds one loopback RF test result: status, transmit and receive timestamps each split into a
 * long part and an int part, angle-of-arrival azimuth and elevation, PHR, PSDU bytes and vendor
 * data. The constructor sets every field once, and after that the getters and toString only read
 * them.
 */
package com.ralvelor.uwb.rfTest;

import com.ralvelor.uwb.NxpUwbUtil;

public class UwbTestLoopBackTestDataEvent {
    private int mStatus;
    private long mTxtsInt;
    private int mTxtsFrac;
    private long mRxtsInt;
    private int mRxtsFrac;
    private float mAoaAzimuth;
    private float mAoaElevation;
    private int mPhr;
    private byte[] mPsduData;
    private UwbTestRfVendorData mUwbTestRfVendorData;

    /**
     * The PSDU array and the vendor data object are stored as passed, with no copy and no null
     * check.
     */
    public UwbTestLoopBackTestDataEvent(int status, long txtsInt, int txtsFrac, long rxtsInt,
        int rxtsFrac, float aoaAzimuth, float aoaElevation, int phrInt, byte[] psduData,
        UwbTestRfVendorData uwbTestRfVendorData) {
        this.mStatus = status;
        this.mTxtsInt = txtsInt;
        this.mTxtsFrac = txtsFrac;
        this.mRxtsInt = rxtsInt;
        this.mRxtsFrac = rxtsFrac;
        this.mAoaAzimuth = aoaAzimuth;
        this.mAoaElevation = aoaElevation;
        this.mPhr = phrInt;
        this.mPsduData = psduData;
        this.mUwbTestRfVendorData = uwbTestRfVendorData;
    }

    public float getAoaAzimuth() {
        return mAoaAzimuth;
    }

    public float getAoaElevation() {
        return mAoaElevation;
    }

    public int getPhr() {
        return mPhr;
    }

    /**
     * Each call returns a fresh copy, so callers cannot change the stored bytes; if psduData was
     * null this throws NullPointerException.
     */
    public byte[] getPsduData() {
        return mPsduData.clone();
    }

    /**
     * Despite the name, this returns the vendor data given to the constructor, through its clone
     * method; null vendor data throws NullPointerException here.
     */
    public UwbTestRfVendorData getRxAntennaInfo() {
        return mUwbTestRfVendorData.clone();
    }

    public int getRxTsFrac() {
        return mRxtsFrac;
    }

    public long getRxTsInt() {
        return mRxtsInt;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getTxTsFrac() {
        return mTxtsFrac;
    }

    public long getTxTsInt() {
        return mTxtsInt;
    }

    @Override
    public String toString() {
        // PSDU bytes are shown as hex through NxpUwbUtil.toHexString, while string concatenation
        // prints the vendor data through its own toString, or as "null" when it is absent.
        return " UwbTestLoopBackTestDataEvent {  Status = " + mStatus + ", TxtsInt = "
                + mTxtsInt + ", TxtsFrac = " + mTxtsFrac + ", RxtsInt = " + mRxtsInt + ", RxtsFrac = "
                + mRxtsFrac + ", AoaAzimuth = " + mAoaAzimuth + ", AoaElevation = " + mAoaElevation
                + ", Phr = " + mPhr + ", PsduData = " + NxpUwbUtil.toHexString(mPsduData)
                +  ", UwbTestRfVendorData = " + mUwbTestRfVendorData + "}";
    }
}
