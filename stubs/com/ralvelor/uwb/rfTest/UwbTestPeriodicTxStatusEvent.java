// Stand-in for the NXP UWB SDK's RF test event com.ralvelor.uwb.rfTest.UwbTestPeriodicTxStatusEvent
// (missing from the SDK tree in the first commit): the status of a periodic Tx test notification.
package com.ralvelor.uwb.rfTest;

public class UwbTestPeriodicTxStatusEvent {
    private final int mStatus;

    public UwbTestPeriodicTxStatusEvent(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
