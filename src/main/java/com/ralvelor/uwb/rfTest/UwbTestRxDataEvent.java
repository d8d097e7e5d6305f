/*
 * Carries one decoded Rx test notification, as UwbTestNotificationHandler builds it: the receive
 * timestamp in integer and fractional parts, the converted azimuth and elevation, the ToA gap, the
 * PHR, the PSDU bytes and optional antenna vendor data.
 */
package com.ralvelor.uwb.rfTest;

import com.ralvelor.uwb.NxpUwbUtil;

public class UwbTestRxDataEvent {
    private int mStatus;
    private long mRxDoneTsInt;
    private int mRxDoneTsFrac;
    private float mAoaAzimuth;
    private float mAoaElevation;
    private int mToaGap;
    private int mPhr;
    private byte[] mPsduData;
    private UwbTestRfVendorData mUwbTestRfVendorData;
    public UwbTestRxDataEvent(int status,long rxDoneTsInt,int rxDoneTsFrac,float aoaAzimuth,float aoaElevation,int toaGap,int phr,byte[] psduData,UwbTestRfVendorData uwbTestRfVendorData)
    {
        mStatus=status;
        mRxDoneTsInt=rxDoneTsInt;
        mRxDoneTsFrac=rxDoneTsFrac;
        mAoaAzimuth=aoaAzimuth;
        mAoaElevation=aoaElevation;
        mToaGap=toaGap;
        mPhr=phr;
        // The PSDU array is stored as given. getPsduData returns a clone, so changing the returned
        // array leaves the stored bytes untouched.
        mPsduData=psduData;
        mUwbTestRfVendorData=uwbTestRfVendorData;
    }
    public int getStatus() {
        return mStatus;
    }

    public long getRxDoneTsInt() {
        return mRxDoneTsInt;
    }


    public float getmAoaAzimuth() {
        return mAoaAzimuth;
    }

    public float getmAoaElevation() {
        return mAoaElevation;
    }

    public int getPhr() {
        return mPhr;
    }
    public byte[] getPsduData()
    {
        return mPsduData.clone();
    }
    public int getRxDoneTsFrac() {
        return mRxDoneTsFrac;
    }

    public int getToaGap() {
        return mToaGap;
    }

    /**
     * Returns null when the notification had no usable vendor block. Otherwise it returns a
     * shallow clone: the copy's mode and CFO are independent, but its antennas are shared with
     * this event.
     */
    public UwbTestRfVendorData getRxAntennaInfo() {
        // vendor data is absent when the notification carried none
        if (mUwbTestRfVendorData == null) {
            return null;
        }
        return mUwbTestRfVendorData.clone();
    }
    @Override
    public String toString() {
        return  " UwbTestRxDataEvent { " +
                "Status = " + mStatus +
                ", RxDoneTsInt = " + mRxDoneTsInt +
                ", RxDoneTsFrac = " + mRxDoneTsFrac +
                ", AoaAzimuth = " + mAoaAzimuth +
                ", AoaElevation = " + mAoaElevation +
                ", ToaGap = " + mToaGap +
                ", Phr = " + mPhr +
                ", PsduData = " + NxpUwbUtil.toHexString(mPsduData) +
                ", UwbTestRfVendorData = " + mUwbTestRfVendorData +
                '}';
    }
}
