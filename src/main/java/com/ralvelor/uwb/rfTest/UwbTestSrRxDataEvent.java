/*
 * Wraps the raw SR Rx test payload without decoding it. The getter returns a copy of the bytes,
 * and toString prints them in hex.
 */
package com.ralvelor.uwb.rfTest;

import com.ralvelor.uwb.NxpUwbUtil;

public class UwbTestSrRxDataEvent {
    private byte[] mTestSrRxDataEventNtf;

    public UwbTestSrRxDataEvent(byte[] eventNotification)
    {
        mTestSrRxDataEventNtf = eventNotification;
    }

    public byte[]  getTestSrRxDataEventNtf() {
        return mTestSrRxDataEventNtf.clone();
    }
    @Override
    public String toString() {
        return " UwbTestSrRxDataEvent { " +
                ", TestSrRxDataEvent = " + NxpUwbUtil.toHexString(mTestSrRxDataEventNtf) +
                '}';
    }
}
