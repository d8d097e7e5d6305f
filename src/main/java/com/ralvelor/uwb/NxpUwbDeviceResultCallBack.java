package com.ralvelor.uwb;

/**
 * Interface for UWB device class java APIs to callback to listener {@link
 * NxpUwbSessionCallBack}
 *
 * @hide
 */
public class NxpUwbDeviceResultCallBack {

    /**
     * Interface for UWB device class java APIs to callback to listener {@link
     * NxpUwbSessionCallBack}
     */
    public interface DeviceResultCallBack {

        /**
         * To notify Vco Pll Calibration Notification data
         */
        default void onDoVcoPllCalibrationNtf(VcoPllNtfData vcoPllNtfData) {
        }

        /**
         * To notify device connectivity test status
         */
        default void onConnectivityTestStatusNtf(NxpUwbConnectivityTestStatusEvent uwbEvent) {
        }

        /**
         * To notify receive data in onWriteCalibrationDataNtf
         */
        default void onWriteCalibrationDataNtf(byte status) {
        }

        /**
         * To notify ML data download completion notification
         */
        default void onMlDownloadCompleteNtf(NxpUwbMlDownloadNtf nxpUwbMlDownloadStatus) {
        }

        /**
         * To notify receive data over ReadCalibrationData command
         */
        default void onReadCalibrationDataNtf(NxpUwbCalibData nxpUwbCalibData) {
        }

        /**
         * This notification depicts the time synchronized with UWBS to the Host.
         */
        default void onGpioUsageConfigResult(NxpUwbTimeSyncNtf timeSyncNtf) {
        }

        /**
         * This notification depicts the Wlan indication.
         */
        default void onWlanUwbIndStatus(NxpWlanUwbIndStatus nxpWlanUwbIndStatus) {
        }

        /**
         * This notification depicts the UWB indication.
         */
        default void onUwbWlanIndStatus(NxpUwbWlanIndStatus nxpUwbWlanIndStatus) {
        }

        /**
         * This notification depicts the UWB Maximum Grant Duration Exceeded.
         */
        default void onUwbWlanCoexMaxGrantDurationExceededWrnNtf(int applicationStatus) {
        }

        /**
         * Notify the raw ext device status notification to Application
         */
        default void onRawUciDataReceived(byte groupId, byte[] payload) {
        }

        /**
         * To notify loop test completion
         */
        default void onLoopTestStatusNtf(NxpUwbLoopTestStatusEvent result) {
        }

        /**
         * Returns Binding status.
         */
        default void onBindingOperationResult(NxpUwbBindingStatusEvent result) {
        }

        /**
         * Returns Binding state.
         */
        default void onBindingStateQueryResult(NxpUwbBindingStateEvent result) {
        }

        /**
         * To notify noise power blocking signal
         */
        default void onNoisePowerNtf(float noisePowerValue) {
        }

        /**
         * Returns eSE-Hal error events.
         */
        default void onSeCommErrorNtf(int errorEvent) {
        }

        /**
         * Returns the eSE session ID list.
         */
        default void onEseSessionIdListResult(NxpUwbEseSessionIdList result) {
        }

        /**
         * Returns the ranging data set deletion result.
         */
        default void onRangingDataSetDeletionResult(NxpUwbEraseURSKStatus result) {
        }
    }
}
