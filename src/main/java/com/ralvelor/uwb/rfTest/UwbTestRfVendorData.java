/*
 * Holds the antenna readings decoded from a test notification's vendor block: the antenna mode,
 * one Antenna per antenna with its ID, RSSI and SNR, and a CFO estimate the parser may set after
 * construction.
 */
package com.ralvelor.uwb.rfTest;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UwbTestRfVendorData implements Cloneable {
    private static final String TAG = "UwbTestRfVendorData";

    /**
     * Object.clone is shallow, so the copy shares the antenna list and the Antenna objects with
     * the original. Only the mode and CFO fields are independent.
     */
    @Override
    public UwbTestRfVendorData clone() {
        try {
            return (UwbTestRfVendorData) super.clone();
        } catch (CloneNotSupportedException ex) {
            Log.e(TAG,"error in cloning the object"+ex);
            return null;
        }
    }
    public static class Antenna {
        private byte mAntennaId;
        private float mRssiRx;
        private float mSnrRx;

        public Antenna(byte antennaId) {
            this.mAntennaId = antennaId;
        }

        public byte getAntennaId() {
            return mAntennaId;
        }

        public float getRssiRx() {
            return mRssiRx;
        }

        public float getSnrRx() {
            return mSnrRx;
        }

        public void setRssiRx(float rssiRx) {
            this.mRssiRx = rssiRx;
        }

        public void setSnrRx(float snrRx) {
            this.mSnrRx = snrRx;
        }

        @Override
        public String toString() {
            return "AntennaId = " + mAntennaId + ", RssiRx = " + mRssiRx + ", SnrRx = " + mSnrRx;
        }
    }

    private int mAntennaMode;
    private List<Antenna> mAntennas;
    private float mCfoEst;

    public UwbTestRfVendorData(int antennaMode, List<Antenna> antennas, float cfoEst) {
        this.mAntennaMode = antennaMode;
        this.mAntennas = antennas;
        this.mCfoEst = cfoEst;
    }

    public int getAntennaMode() {
        return mAntennaMode;
    }

    /**
     * This returns a new list, so adding or removing entries leaves this object unchanged. The
     * Antenna elements are the same objects, though, and their setters still affect it.
     */
    public List<Antenna> getAntennas() {
        return new ArrayList<>(mAntennas);
    }

    public float getCfoEst() {
        return mCfoEst;
    }

    public  void setCfoEst(float cfoEst) {
        this.mCfoEst = cfoEst;
    }
    @Override
    public String toString() {
        return "AntennaMode: " + mAntennaMode + ", Antenna's: " + mAntennas + ", CfoEst: " + mCfoEst;
    }
}
