package com.meizu.mznfcpay.uwb;

import com.ralvelor.uwb.NxpUwbDeviceResultCallBack;
import com.ralvelor.uwb.NxpUwbEraseURSKStatus;

import java.util.concurrent.CountDownLatch;

import log.Logger2;

/**
 * Device results of the UWB controller that the transit sessions wait for: the deletion of a
 * ranging data set (URSK) releases the latch set before the erase command.
 */
public class DeviceResultCallback implements NxpUwbDeviceResultCallBack.DeviceResultCallBack {
    private static final String TAG = "UwbDeviceResult";

    private volatile CountDownLatch latch;
    public volatile NxpUwbEraseURSKStatus lastEraseStatus;

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onRangingDataSetDeletionResult(NxpUwbEraseURSKStatus result) {
        Logger2.i(TAG, "onRangingDataSetDeletionResult: " + result);
        // Stored before the countdown, so a thread that the latch releases reads this result.
        lastEraseStatus = result;
        // Read once into a local, so a setLatch(null) between the check and the countdown cannot
        // cause a null dereference.
        CountDownLatch current = latch;
        if (current != null) {
            current.countDown();
        }
    }
}
