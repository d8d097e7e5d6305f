package com.ralvelor.uwb.rfTest;

/**
 * A callback for RF test notifications of a session.
 */
public interface UwbTestSessionCallback {

    /**
     * Called when a periodic Tx test notification is received.
     */
    default void onPeriodicTxDataRecived(UwbTestPeriodicTxStatusEvent uwbTestPeriodicTxStatusEvent) {
    }
    /**
     * Called when a PER Rx test notification is received.
     */
    default void onPerRxDataReceived(UwbTestRxPacketErrorRateStatusEvent uwbTestRxPacketErrorRateStatusEvent) {
    }

    /**
     * Called when an Rx test notification is received.
     */
    default void onRxTestDataReceived(UwbTestRxDataEvent uwbTestRxDataEvent) {
    }

    /**
     * Called when an SR Rx test notification is received.
     */
    default void onSrRxTestDataReceived(UwbTestSrRxDataEvent uwbTestSrRxDataEvent) {
    }
    /**
     * Called when a loopback test notification is received.
     */
    default void onUwbLoopBackTestDataReceived(UwbTestLoopBackTestDataEvent uwbTestLoopBackTestDataEvent) {
    }
 }
