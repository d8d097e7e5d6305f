/*
 * Routes vendor UCI notifications, chosen by group ID and notification type, to parsers that
 * decode the payload from a ByteBuffer into event objects. Most events are then handed to every
 * registered device-result callback, each on the executor it was registered with, through
 * executeDeviceResultCallback. Rframe log reports go instead to the ranging callback of the
 * session found through NxpUwbManager. The callback map is shared between registration and
 * dispatch, so callbacks can be added or removed while notifications are being delivered. Some
 * notifications, such as scheduler and binding status, are only decoded and logged.
 */
package com.ralvelor.uwb;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class NxpUwbNotificationHandler {

    private static final String TAG = "NxpUwbNotificationHandler";

    /**
     * These three types are matched only inside the nested default branches of the second
     * customer-proprietary group, never for the other groups.
     */
    private static final int UWB_ESE_CONNECTIVITY_NTF = 48, UWB_ESE_BINDING_NTF = 49,
            UWB_ESE_BINDING_CHECK_NTF = 50;

    private static final int UCI_GID_CUSTOMER_PROPRIETARY_GROUP1 = 14;
    private static final int UCI_GID_CUSTOMER_PROPRIETARY_GROUP2 = 15;
    private static final int UCI_MSG_RANGE_DATA_NTF = 0;
    private static final int EXT_UCI_MSG_TEST_CLK_SWITCHING_NTF = 23;
    private static final int EXT_UCI_GPIO_USAGE_CONFIG_NTF = 29;
    private static final int EXT_UCI_MSG_ESE_GET_SESSION_ID_LIST_CMD = 30;
    private static final int EXT_UCI_MSG_DATA_DOWNLOAD_NTF = 41;
    private static final int EXT_UCI_MSG_URSK_DELETE_NTF = 1;

    private static final int EXT_UCI_MSG_DO_VCO_PLL_CALIB_NTF = 0x20;
    private static final int UCI_GID_NXP_INTERNAL_GROUP = 11;
    private static final int EXT_UCI_MSG_DBG_RFRAME_LOG_NTF = 34;
    /**
     * Declared as byte but compared against the int groupId in the switch; the value widens to 10,
     * so it matches an int group ID of 10.
     */
    private static final byte UCI_GID_PROPRIETARY_0x0A = 10;
    private static final byte EXT_UCI_MSG_WRITE_CALIBRATION_DATA_NTF = 0;
    private static final byte EXT_UCI_MSG_READ_CALIBRATION_DATA_NTF = 1;
    private static final int UCI_STATUS_SE_APDU_CMD_FAIL = 116;
    private static final int EXT_UCI_MSG_SE_COMM_ERROR_NTF = 5;
    private static final int EXT_UCI_MSG_SE_DO_TEST_LOOP = 4;
    private static final int EXT_UCI_MSG_SE_GET_BINDING_COUNT = 3;
    private static final int EXT_UCI_MSG_UART_CONNECTIVITY_TEST_CMD = 13;
    private static final int EXT_UCI_MSG_TEST_NOISE_POWER_NTF = 28;
    private static final int EXT_UCI_MSG_BINDING_STATUS_NTF = 6;
    private static final int EXT_UCI_MSG_SCHEDULER_STATUS_NTF = 7;
    private static final int EXT_UCI_MSG_CCC_DEBUG_INFO_NTF = 54;

    /**
     * Width of the absolute UWBS timestamp in the GPIO usage notification; the type byte comes
     * first, so the timestamp spans indexes 1 to 8.
     */
    private static final int UWBS_ABS_TIME_LEN = 8;

    private static final int CIR_LEN = 4; // CIR complex number length (4 bytes)
    private static final int CIR_SAMPLES = 16; // Number of CIR samples

    /**
     * Maps each registered callback to the executor it must run on. A ConcurrentHashMap lets
     * dispatch loops walk keySet() while other threads register or unregister without a
     * ConcurrentModificationException; a change made during a loop may or may not be seen by it.
     * Null keys or executors are rejected with NullPointerException.
     */
    private final Map<NxpUwbDeviceResultCallBack.DeviceResultCallBack, Executor>
            mDeviceResultCallbackMap =
            new ConcurrentHashMap<NxpUwbDeviceResultCallBack.DeviceResultCallBack, Executor>();
    /**
     * Used only to find the session that owns an Rframe log report.
     */
    private NxpUwbManager mNxpUwbManager;

    public NxpUwbNotificationHandler(Context context, NxpUwbManager nxpUwbManager) {
        Log.i(TAG, "constructing NxpUwbNotificationHandler");
        mNxpUwbManager = nxpUwbManager;
    }

    /**
     * Runs one callback's runnable on its registered executor. The lookup happens at dispatch
     * time, so a callback unregistered after the caller's loop picked it up gets a null executor
     * and is skipped. Holding the instance lock means dispatches from different threads hand
     * runnables to executors one at a time.
     */
    private void executeDeviceResultCallback(
            NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback, Runnable runnable) {
        synchronized (this) {
            Executor executor = mDeviceResultCallbackMap.get(deviceResultCallback);
            if (executor == null) {
                return;
            }
            // Clearing the Binder calling identity makes the executor run, or queue, the runnable
            // under this process's identity rather than the remote caller's; the finally block
            // restores it even if execute throws, for example on a rejected task.
            final long binderToken = Binder.clearCallingIdentity();
            try {
                executor.execute(runnable);
            } finally {
                Binder.restoreCallingIdentity(binderToken);
            }
        }
    }


    /**
     * Two-level dispatch: the outer switch picks the UCI group, the inner switch picks the
     * notification type within it. Unknown groups or types are only logged with Log.e and the
     * payload is dropped. The payload array is passed unchanged to the handler, which does its own
     * length checks.
     */
    public void handleNotifications(int groupId, int notificationType, byte[] rspPayload) {
        switch (groupId) {
            case UCI_GID_CUSTOMER_PROPRIETARY_GROUP1:
                switch (notificationType) {
                    case EXT_UCI_MSG_SE_COMM_ERROR_NTF:
                        handleSeCommErrorNotification(rspPayload);
                        break;

                    case EXT_UCI_MSG_SE_DO_TEST_LOOP:
                        handleSeTestLoopNotification(rspPayload);
                        break;

                    case EXT_UCI_MSG_TEST_NOISE_POWER_NTF:
                        handleTestNoisePowerNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_BINDING_STATUS_NTF:
                        handleBindingStatusNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_SCHEDULER_STATUS_NTF:
                        handleSchedulerStatusNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_TEST_CLK_SWITCHING_NTF:
                        handleTestClkSwitchingNotification(rspPayload);
                        break;
                    case EXT_UCI_GPIO_USAGE_CONFIG_NTF:
                        handleGpioUsageConfigNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_ESE_GET_SESSION_ID_LIST_CMD:
                        handleEseSessionIdListNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_DATA_DOWNLOAD_NTF:
                        handleMlDownloadDataNotification(rspPayload);
                        break;
                    default:
                        Log.e(TAG, "unhandled proprietary group event");
                        break;
                }
                break;

            case UCI_GID_NXP_INTERNAL_GROUP:
                switch (notificationType) {
                    case EXT_UCI_MSG_DBG_RFRAME_LOG_NTF:
                        handleRframeLogNotification(rspPayload);
                        break;
                    default:
                        Log.e(TAG, "unhandled nxp internal group event");
                        break;
                }
                break;

            // Types for this group are tried in three nested switches; a type falls through to the
            // next switch only via the enclosing default, so for example 0x39 is reached only
            // after it matches neither 1 nor 0x20 nor 48 to 50 nor 54.
            case UCI_GID_CUSTOMER_PROPRIETARY_GROUP2: {
                switch (notificationType) {
                    case EXT_UCI_MSG_URSK_DELETE_NTF:
                        handleUrskDeleteReqNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_DO_VCO_PLL_CALIB_NTF:
                        handleVcoPllCalibNtf(rspPayload);
                        break;
                    default:
                        switch (notificationType) {
                            case UWB_ESE_BINDING_CHECK_NTF:
                                handleSeGetBindingStatusNotification(rspPayload);
                                break;
                            case UWB_ESE_BINDING_NTF:
                                handleSeBindNotification(rspPayload);
                                break;
                            case UWB_ESE_CONNECTIVITY_NTF:
                                handleSeConnectivityStatusNotification(rspPayload);
                                break;
                            case EXT_UCI_MSG_CCC_DEBUG_INFO_NTF:
                                handleCccDebugInfoNtf(rspPayload);
                                break;
                            default:
                                switch (notificationType) {
                                    case 0x39: // UWB to WLAN indication
                                        handleUwbWlanIndStatus(rspPayload);
                                        break;
                                    case 0x3A: // WLAN to UWB indication
                                        handleWlanUwbIndStatus(rspPayload);
                                        break;
                                    case 0x3B: // coex max grant duration exceeded warning
                                        handleUwbWlanCoexMaxGrantDurationExceededWrnNtf(rspPayload);
                                        break;
                                    default:
                                        Log.e(TAG, "unhandled vendor group event");
                                        break;
                                }
                        }
                        break;
                }
                break;
            }
            case UCI_GID_PROPRIETARY_0x0A:
                switch (notificationType) {
                    case EXT_UCI_MSG_WRITE_CALIBRATION_DATA_NTF:
                        handleWriteCalibDataNotification(rspPayload);
                        break;
                    case EXT_UCI_MSG_READ_CALIBRATION_DATA_NTF:
                        handleReadCalibDataNotification(rspPayload);
                        break;
                    default:
                        Log.e(TAG, "unhandled nxp internal group event");
                        break;
                }
                break;

            default:
                Log.e(TAG, "unhandled group ID");
        }
    }


    /**
     * Loop-test result; shares its decoding and fan-out with the other device-test notifications
     * through onDeviceTestResult type 0.
     */
    private void handleSeTestLoopNotification(byte[] rspPayload) {
        Log.i(TAG, "handleSeTestLoopNotification");
        onDeviceTestResult(0, rspPayload);
    }

    /**
     * Connectivity status is decoded by onDeviceTestResult as type 1.
     */
    private void handleSeConnectivityStatusNotification(byte[] rspPayload) {
        Log.i(TAG, "handleSeConnectivityStatusNotification");
        onDeviceTestResult(1, rspPayload);
    }

    /**
     * Noise power is decoded by onDeviceTestResult as type 3, which turns the raw value into a
     * float before the callbacks see it.
     */
    private void handleTestNoisePowerNotification(byte[] rspPayload) {
        Log.i(TAG, "handleTestNoisePowerNotification");
        onDeviceTestResult(3, rspPayload);
    }

    private void handleTestClkSwitchingNotification(byte[] rspPayload) {
        Log.i(TAG, "handleTestClkSwitchingNotification");
        // Only the leading status field is read; no callback is notified for this notification.
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        int status = NxpUwbUtil.getInt(data, (byte) 1);
        new NxpUwbTestClkSwitchingEvent(status);
    }

    private void handleSeCommErrorNotification(byte[] rspPayload) {
        Log.i(TAG, "handleSeCommErrorNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        // The status decides what follows: for the APDU-failure status two little-endian fields of
        // width 2 are read after it.
        int status = NxpUwbUtil.getInt(data, (byte) 1);
        if (UCI_STATUS_SE_APDU_CMD_FAIL == status) {
            int seInsCode = NxpUwbUtil.getIntLE(data, (byte) 2);
            int seErrCode = NxpUwbUtil.getIntLE(data, (byte) 2);
            new StringBuilder().append("handleSeCommErrorNotification, status=").append(NxpUwbUtil.toHexString(status)).append("seInsCode = ").append(NxpUwbUtil.toHexString(seInsCode)).append("seErrCode = ").append(NxpUwbUtil.toHexString(seErrCode));
        }
        // SE APDU execution error status
        if (114 == status) {
            // Every registered callback gets onSeCommErrorNtf with the fixed argument 3; the
            // decoded status and codes are not passed on.
            for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
                executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onSeCommErrorNtf(3));
            }
        }
    }

    /**
     * Expects status, secure element count, binding state, eSE ID and the maximum URSK count in
     * that order. Any underflow while reading drops the whole notification, so callbacks see
     * either a complete event or nothing.
     */
    private void handleSeGetBindingStatusNotification(byte[] rspPayload) {
        Log.i(TAG, "handleSeGetBindingStatusNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        try {
            int status = NxpUwbUtil.getInt(data, (byte) 1);
            int secureElementCount = NxpUwbUtil.getInt(data, (byte) 1);
            int bindingState = NxpUwbUtil.getInt(data, (byte) 1);
            int eSEID = NxpUwbUtil.getInt(data, (byte) 2);
            int URSKMaxCount = NxpUwbUtil.getInt(data, (byte) 2);
            NxpUwbBindingStateEvent nxpUwbBindingStateEvent = new NxpUwbBindingStateEvent(status, secureElementCount, bindingState, eSEID, URSKMaxCount);
            for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
                executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onBindingStateQueryResult(nxpUwbBindingStateEvent));
            }
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
        }
    }

    /**
     * Same field order as the binding check, but a payload that holds only the status is accepted
     * and ends here without any callback being told.
     */
    private void handleSeBindNotification(byte[] rspPayload) {
        Log.i(TAG, "handleSeBindNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        try {
            int status = NxpUwbUtil.getInt(data, (byte) 1);
            // After the status, the remaining fields are needed as a group; a partial tail throws
            // underflow and is only logged.
            if (data.hasRemaining()) {
                int secureElementCount = NxpUwbUtil.getInt(data, (byte) 1);
                int bindingState = NxpUwbUtil.getInt(data, (byte) 1);
                int eSEID = NxpUwbUtil.getInt(data, (byte) 2);
                int URSKMaxCount = NxpUwbUtil.getInt(data, (byte) 2);
                final NxpUwbBindingStatusEvent nxpUwbBindingStatusEvent = new NxpUwbBindingStatusEvent(status, secureElementCount, bindingState, eSEID, URSKMaxCount);
                for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
                    executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onBindingOperationResult(nxpUwbBindingStatusEvent));
                }
            }
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception: " + " " + bufferUnderflowException.getMessage());
        }
    }

    /**
     * Payload order is a status byte followed by two little-endian integers, reason then reserved
     * grant time; the event is built once and the same instance goes to every callback.
     */
    public void handleUwbWlanIndStatus(byte[] rspPayload) {
        Log.i(TAG, "handleUwbWlanIndStatus");
        ByteBuffer buff = ByteBuffer.wrap(rspPayload);
        byte status = NxpUwbUtil.getByte(buff);
        int reason = NxpUwbUtil.getIntLE(buff);
        int wlan_reserved_gran_time = NxpUwbUtil.getIntLE(buff);
        final NxpUwbWlanIndStatus uwbWlanIndStatus = new NxpUwbWlanIndStatus(status, reason, wlan_reserved_gran_time);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onUwbWlanIndStatus(uwbWlanIndStatus));
        }
    }

    /**
     * Payload is a status byte followed by one little-endian integer of user data, delivered as a
     * single shared event object.
     */
    public void handleWlanUwbIndStatus(byte[] rspPayload) {
        Log.i(TAG, "handleWlanUwbIndStatus");
        ByteBuffer buff = ByteBuffer.wrap(rspPayload);
        byte status = NxpUwbUtil.getByte(buff);
        int userData = NxpUwbUtil.getIntLE(buff);
        final NxpWlanUwbIndStatus wlanUwbIndStatus = new NxpWlanUwbIndStatus(status, userData);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onWlanUwbIndStatus(wlanUwbIndStatus));
        }
    }


    /**
     * The first payload byte is taken as the calibration ID and passed to every callback as is;
     * the rest of the payload is ignored.
     */
    private void handleWriteCalibDataNotification(byte[] rspPayload) {
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        byte calibratedID = NxpUwbUtil.getByte(data);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onWriteCalibrationDataNtf(calibratedID));
        }
    }

    /**
     * Payload is calibration ID, a length byte, then that many data bytes. Reading stops with no
     * callback on underflow or an invalid length.
     */
    private void handleReadCalibDataNotification(byte[] rspPayload) {
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        byte calibID;
        byte length;
        byte[] buffer;
        try {
            calibID = NxpUwbUtil.getByte(data);
            length = NxpUwbUtil.getByte(data);
            // The length is a signed byte, so stored values from 0x80 to 0xFF read as negative and
            // are rejected. A length larger than what is left is rejected too: with 5 bytes
            // remaining, a length of 6 returns early, while 5 or fewer is read.
            if (length < 0 || length > data.remaining()) {
                Log.e(TAG, "handleReadCalibDataNotification: invalid length " + length);
                return;
            }
            buffer = NxpUwbUtil.getByteArray(data, length);
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
            return;
        }
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            // A new NxpUwbCalibData is made per callback, but all of them wrap the same buffer
            // array.
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onReadCalibrationDataNtf(new NxpUwbCalibData(calibID, length, buffer)));
        }
    }

    /**
     * Type byte 0 carries a timestamp and sync event; any other type is reported with timestamp 0
     * and event 0. The hex dump is logged before the length check, so even an empty payload is
     * logged.
     */
    public void handleGpioUsageConfigNotification(byte[] rspPayload) {
        Log.i(TAG, "handleGpioUsageConfigNotification data = " + NxpUwbUtil.toHexString(rspPayload));
        if (rspPayload.length < 1) {
            Log.e(TAG, "handleGpioUsageConfigNotification: empty payload");
            return;
        }
        byte timestamp_ntf_type = rspPayload[0];
        long timestamp = 0;
        byte time_sync_event = 0;
        if (timestamp_ntf_type == 0) {
            // Type 0 needs 1 type byte, 8 timestamp bytes and 1 event byte, so at least
            // UWBS_ABS_TIME_LEN + 2 = 10 bytes; a 9-byte payload is rejected here.
            if (rspPayload.length < UWBS_ABS_TIME_LEN + 2) {
                Log.e(TAG, "handleGpioUsageConfigNotification: payload too short");
                return;
            }
            // copyOfRange's end index is exclusive, so (1, 9) takes exactly the 8 timestamp bytes
            // at indexes 1 to 8, and the event byte sits at index 9.
            timestamp = NxpUwbUtil.getLongLE(Arrays.copyOfRange(rspPayload, 1, UWBS_ABS_TIME_LEN + 1));
            time_sync_event = rspPayload[UWBS_ABS_TIME_LEN + 1];
        }
        final NxpUwbTimeSyncNtf nxpUwbTimeSyncNtf = new NxpUwbTimeSyncNtf(timestamp_ntf_type, timestamp, time_sync_event);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onGpioUsageConfigResult(nxpUwbTimeSyncNtf));
        }
    }

    /**
     * Decodes a header and then a list of per-measurement records into one report, and hands it
     * straight to the owning session's ranging callback. Any underflow anywhere drops the whole
     * report, so a partial measurement list is never delivered.
     */
    private void handleRframeLogNotification(byte[] rspPayload) {
        Log.i(TAG, "handleRframeLogNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        final long sessionHandle;
        final NxpUwbRframeDataEvent nxpUwbRframeDataEvent;
        try {
            // Session handle and timestamp are read as little-endian values of width 3, followed
            // by four width-1 header fields.
            sessionHandle = NxpUwbUtil.getLongLE(data, (byte) 3);
            long rframe_timestamp = NxpUwbUtil.getLongLE(data, (byte) 3);
            int sequence_number = NxpUwbUtil.getInt(data, (byte) 1);
            int n_measurements = NxpUwbUtil.getInt(data, (byte) 1);
            int reserved = NxpUwbUtil.getInt(data, (byte) 1);
            int rframe_version = NxpUwbUtil.getInt(data, (byte) 1);
            // This only bounds the count by the bytes left. Each measurement reads many fields, so
            // a count that passes can still run out of data inside the loop; that shows up as
            // underflow and the report is dropped.
            if (n_measurements < 0 || n_measurements > data.remaining()) {
                Log.e(TAG, "handleRframeLogNotification: invalid measurement count " + n_measurements);
                return;
            }
            NxpUwbRframeMesurement[] nxpUwbRframeMesurement = new NxpUwbRframeMesurement[n_measurements];
            for (int i = 0; i < n_measurements; i++) {
                int stsIndex = NxpUwbUtil.getInt(data, (byte) 1);
                int measurementType = NxpUwbUtil.getInt(data, (byte) 1);
                int CIR_index = NxpUwbUtil.getInt(data, (byte) 1);
                // RSSI and noise are little-endian raw values converted with Q-format arguments 10
                // and 6, without sign conversion.
                float rssi = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getIntLE(data, (byte) 2), 10, 6);
                float noise = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getIntLE(data, (byte) 2), 10, 6);
                int stsLength = NxpUwbUtil.getInt(data, (byte) 1);
                int RMARKERPgDelay = NxpUwbUtil.getInt(data, (byte) 1);
                float firstPathIndex = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getIntLE(data, (byte) 2), 8, 8);
                // Unlike firstPathIndex, the raw value is sign-converted over 16 bits before the
                // Q-format conversion with arguments 8 and 8, so raw values with the top bit set
                // become negative.
                float maxPathIndex = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(NxpUwbUtil.getIntLE(data, (byte) 2), 16), 8, 8);
                byte[] maxPathRealValue = NxpUwbUtil.getByteArrayLE(data, CIR_LEN);
                byte[] maxPathValueImaginary = NxpUwbUtil.getByteArrayLE(data, CIR_LEN);
                int maxPathIndexIndex = NxpUwbUtil.getIntLE(data, (byte) 2);
                // Also sign-converted over 16 bits, then converted with Q-format arguments 5 and
                // 11.
                float samplingPeriodSampleNu =
                        NxpUwbUtil.convertQFormatToFloat(
                                NxpUwbUtil.twos_compliment(NxpUwbUtil.getIntLE(data, (byte) 2), 16), 5, 11);
                float m_truePower =
                        NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getIntLE(data, (byte) 2), 9, 7);

                // The CIR block is CIR_LEN * CIR_SAMPLES = 4 * 16 = 64 bytes per measurement, read
                // in wire order, unlike the two max-path values read with the LE helper.
                byte[] cir = NxpUwbUtil.getByteArray(data, (CIR_LEN * CIR_SAMPLES));
                int modulationType = NxpUwbUtil.getIntLE(data);
                // Angle of arrival uses Q-format arguments 7 and 9 and is not sign-converted.
                float angleOfArrival = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.getIntLE(data, (byte) 2), 7, 9);
                // trailing byte of each measurement is skipped
                NxpUwbUtil.getInt(data, (byte) 1);
                nxpUwbRframeMesurement[i] =
                        new NxpUwbRframeMesurement(stsIndex, measurementType, CIR_index, rssi, noise, stsLength, RMARKERPgDelay,
                                firstPathIndex, maxPathIndex, maxPathRealValue, maxPathValueImaginary, maxPathIndexIndex,
                                samplingPeriodSampleNu, m_truePower, cir, modulationType, angleOfArrival);
            }

            // Built inside the try so that the event exists only if every field and measurement
            // was read.
            nxpUwbRframeDataEvent =
                    new NxpUwbRframeDataEvent(sessionHandle, rframe_timestamp, sequence_number, n_measurements, nxpUwbRframeMesurement);
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
            return;
        }
        // The long handle is cast to int, which keeps its low 32 bits; for example 0x100000002
        // looks up handle 2.
        NxpUwbSession nxpUwbSession = mNxpUwbManager.getNxpUwbSessionBySessionHandle((int) sessionHandle);
        if (nxpUwbSession != null) {
            // The session callback is called directly on the current thread, not through the
            // executor map or identity clearing used for device-result callbacks.
            nxpUwbSession.getRangingSessionCallback().onRframeReportReceived(nxpUwbRframeDataEvent);
        } else {
            Log.e(TAG, "handleRframeLogNotification: NxpUwbSession not found for sessionHandle:0x"+Integer.toHexString((int) sessionHandle));
        }
    }

    /**
     * Payload is a status byte followed by a little-endian short voltage, wrapped in one
     * VcoPllNtfData shared by every callback.
     */
    public void handleVcoPllCalibNtf(byte[] rspPayload) {
        Log.i(TAG, "handleVcoPllCalibNtf");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        byte status = NxpUwbUtil.getByte(data);
        short voltage = NxpUwbUtil.getShortLE(data);
        VcoPllNtfData vcoPllNtfData = new VcoPllNtfData(status, voltage);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onDoVcoPllCalibrationNtf(vcoPllNtfData));
        }
    }

    public void handleUwbWlanCoexMaxGrantDurationExceededWrnNtf(byte[] rspPayload) {
        Log.i(TAG, "handleUwbWlanCoexMaxGrantDurationExceededWrnNtf");
        ByteBuffer buff = ByteBuffer.wrap(rspPayload);
        // the byte is read once and the same value is passed to each callback
        final byte warning = NxpUwbUtil.getByte(buff);
        for(NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onUwbWlanCoexMaxGrantDurationExceededWrnNtf(warning));
        }
    }
    /**
     * Payload is a status byte and, only when the status is 0, a signed count followed by that
     * many session IDs read as little-endian values of width 3. For any other status the event
     * carries count 0 and a null ID array.
     */
    private void handleEseSessionIdListNotification(byte[] rspPayload) {
        Log.i(TAG, "handleEseSessionIdListNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        byte status;
        byte eSESessionIDCount = 0;
        Long[] eSESessionID = null;
        try {
            status = NxpUwbUtil.getByte(data);
            if(status == 0)
            {
                eSESessionIDCount = NxpUwbUtil.getByte(data);
                // A count byte of 0x80 or more reads as negative and is rejected, as is a count
                // larger than the bytes left; a count that passes can still underflow in the loop,
                // which also drops the notification.
                if (eSESessionIDCount < 0 || eSESessionIDCount > data.remaining()) {
                    Log.e(TAG, "handleEseSessionIdListNotification: invalid session ID count " + eSESessionIDCount);
                    return;
                }
                eSESessionID = new Long[eSESessionIDCount];
                for (int i = 0; i < eSESessionIDCount; i++) {
                    // Each ID is boxed into a Long element because the array type is Long[].
                    eSESessionID[i] = NxpUwbUtil.getLongLE(data, (byte) 3);
                }
            }
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
            return;
        }
        final NxpUwbEseSessionIdList EseSessionIdList = new NxpUwbEseSessionIdList(status, eSESessionIDCount, eSESessionID);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onEseSessionIdListResult(EseSessionIdList));
        }
    }

    /**
     * Only the leading status field is read and wrapped as the download-complete event for every
     * callback.
     */
    private void handleMlDownloadDataNotification(byte[] rspPayload) {
        Log.i(TAG, "handleMlDownloadDataNotification");
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        int status = NxpUwbUtil.getInt(data, (byte) 1);
        final NxpUwbMlDownloadNtf mlDownloadCompleteNtf = new NxpUwbMlDownloadNtf(status);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onMlDownloadCompleteNtf(mlDownloadCompleteNtf));
        }
    }

    /**
     * Payload is a status byte and, when the status is 0, a count followed by pairs of a
     * little-endian session ID of width 3 and a status byte. Underflow drops the notification with
     * no callback.
     */
    private void handleUrskDeleteReqNotification(byte[] rspPayload) {
        Log.i(TAG, "handleUrskDeleteReqNotification");
        byte status = 0;
        byte urskDeletedCount = 0;
        HashMap<Long, Byte> deleteUrskList = new HashMap<>();
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        try {
            status = NxpUwbUtil.getByte(data);
            if(status == 0)
            {
                urskDeletedCount = NxpUwbUtil.getByte(data);
                // A count byte of 0x80 or more is negative, so the loop runs zero times. Pairs
                // with a repeated ID overwrite the earlier entry in the HashMap, so the map can
                // hold fewer entries than urskDeletedCount.
                for (int i = 0; i < urskDeletedCount; i++) {
                    deleteUrskList.put(NxpUwbUtil.getLongLE(data, (byte) 3), NxpUwbUtil.getByte(data));
                }
            }
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
            return;
        }
        // For a nonzero status the event carries count 0 and an empty map.
        NxpUwbEraseURSKStatus nxpUwbEraseURSKStatus = new NxpUwbEraseURSKStatus(status, urskDeletedCount, deleteUrskList);
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onRangingDataSetDeletionResult(nxpUwbEraseURSKStatus));
        }
    }

    /**
     * Decodes a session count and one record per session, then only logs the result; no callback
     * is notified.
     */
    private void handleSchedulerStatusNotification(byte[] rspPayload)
    {
        ByteBuffer data = ByteBuffer.wrap(rspPayload);
        int schedulerSessionCount;
        SchedulerSessionData[] schedulerSessiondata;
        try {
            schedulerSessionCount = NxpUwbUtil.getInt(data, (byte) 1);
            // Rejects a negative count or one larger than the remaining bytes; since each record
            // spans several fields, a shortfall inside the loop is still caught as underflow.
            if (schedulerSessionCount < 0 || schedulerSessionCount > data.remaining()) {
                Log.e(TAG, "handleSchedulerStatusNotification: invalid session count " + schedulerSessionCount);
                return;
            }
            schedulerSessiondata = new SchedulerSessionData[schedulerSessionCount];
            for (int i = 0; i < schedulerSessionCount; i++) {
                // Each record is a session handle of width 3, a state field, two little-endian
                // integers of reference ranging numbers and a priority field, read in this order.
                long sessionHandle = NxpUwbUtil.getLongLE(data, (byte) 3);
                int sessionState = NxpUwbUtil.getInt(data, (byte) 1);
                int measurementRefRangNum = NxpUwbUtil.getIntLE(data);
                int uwbSessionRefRangNum = NxpUwbUtil.getIntLE(data);
                int lastSchedulePriority = NxpUwbUtil.getInt(data, (byte) 1);
                schedulerSessiondata[i] = new SchedulerSessionData(sessionHandle, sessionState, measurementRefRangNum, uwbSessionRefRangNum, lastSchedulePriority);
            }
        } catch (BufferUnderflowException bufferUnderflowException) {
            Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
            return;
        }
        Log.i(TAG, "handleSchedulerStatusNotification :"+new SchedulerStatusData(schedulerSessionCount,schedulerSessiondata));
    }

    private void handleBindingStatusNotification(byte[] rspPayload)
    {
        // The empty check keeps the read of index 0 in range; only the first byte is used and no
        // callback is notified.
        if (rspPayload.length < 1) {
            Log.e(TAG, "handleBindingStatusNotification: empty payload");
            return;
        }
        byte bindingStatus = rspPayload[0];
        new StringBuilder().append("handleBindingStatusNotification, BindingStatus: ").append(NxpUwbUtil.toHexString(bindingStatus));
    }

    /**
     * The original payload array, not a copy, is passed to every callback, so all callbacks share
     * the same instance.
     */
    private void handleCccDebugInfoNtf(byte[] rspPayload)
    {
        Log.i(TAG, "handleCccDebugInfoNtf");
        // the payload is forwarded as raw UCI data with the range data type
        for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
            executeDeviceResultCallback(deviceResultCallback,
                    () -> deviceResultCallback.onRawUciDataReceived((byte) UCI_MSG_RANGE_DATA_NTF, rspPayload));
        }
    }


    /**
     * Shared decoder for the device-test notifications: type 0 fills a loop-test event, type 1 a
     * connectivity event, type 3 a noise-power float. A null payload returns without notifying
     * anyone, and any other type decodes nothing and calls nothing.
     */
    private void onDeviceTestResult(int NtfType, byte[] rspPayload) {
        NxpUwbLoopTestStatusEvent nxpUwbLoopTestStatusEvent = null;
        NxpUwbConnectivityTestStatusEvent nxpUwbConnectivityTestStatusEvent = null;
        float noise_power = 0;
        if (rspPayload != null) {
            ByteBuffer data = ByteBuffer.wrap(rspPayload);
            switch (NtfType) {
                case 0: {
                    int status = NxpUwbUtil.getInt(data, (byte) 1);
                    int touch_count = NxpUwbUtil.getIntLE(data, (byte) 2);
                    int package_fail_count = NxpUwbUtil.getIntLE(data, (byte) 2);
                    nxpUwbLoopTestStatusEvent = new NxpUwbLoopTestStatusEvent(status, touch_count, package_fail_count);
                    break;
                }
                case 1:
                    // Only this case catches underflow; on a short payload the connectivity event
                    // stays null and callbacks are still called with null.
                    try {
                        int connectivity = NxpUwbUtil.getInt(data, (byte) 1);
                        int good_count = NxpUwbUtil.getInt(data, (byte) 2);
                        int fail_count = NxpUwbUtil.getInt(data, (byte) 2);
                        nxpUwbConnectivityTestStatusEvent = new NxpUwbConnectivityTestStatusEvent(connectivity, good_count, fail_count);

                    } catch (BufferUnderflowException bufferUnderflowException) {
                        Log.e(TAG, "BufferUnderflowexception  " + bufferUnderflowException.getMessage());
                    }
                    break;

                case 3:
                    int status = NxpUwbUtil.getInt(data, (byte) 1);
                    int temp = NxpUwbUtil.getIntLE(data, (byte) 2);
                    // The 16-bit raw value is sign-converted, then converted with Q-format
                    // arguments 7 and 8; the status is read only to move past it.
                    noise_power = NxpUwbUtil.convertQFormatToFloat(NxpUwbUtil.twos_compliment(temp, 16), 7, 8);
                    break;

            }

            // The lambdas below need effectively final locals, so the values chosen by the switch
            // are copied into final variables first.
            final NxpUwbLoopTestStatusEvent nxpUwbLoopTestStatusEventCopy = nxpUwbLoopTestStatusEvent;
            final NxpUwbConnectivityTestStatusEvent nxpUwbConnectivityTestStatusEventCopy = nxpUwbConnectivityTestStatusEvent;
            final float noisePowerCopy = noise_power;
            for (NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallback : mDeviceResultCallbackMap.keySet()) {
                if (NtfType == 0) {
                    executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onLoopTestStatusNtf(nxpUwbLoopTestStatusEventCopy));
                } else if (NtfType == 1) {
                    executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onConnectivityTestStatusNtf(nxpUwbConnectivityTestStatusEventCopy));
                } else if (NtfType == 3) {
                    executeDeviceResultCallback(deviceResultCallback, () -> deviceResultCallback.onNoisePowerNtf(noisePowerCopy));
                }
            }
        }
    }

    /**
     * Adds the callback with its executor; registering the same callback again replaces its
     * executor rather than adding a second entry, so each callback is notified once per event.
     */
    public void registerDeviceResultCallback(
            Executor executor,
            NxpUwbDeviceResultCallBack.DeviceResultCallBack callback) {
        mDeviceResultCallbackMap.put(callback, executor);
    }

    /**
     * After removal, a dispatch already in progress skips this callback, because
     * executeDeviceResultCallback finds no executor for it.
     */
    public void unregisterDeviceResultCallback(
            NxpUwbDeviceResultCallBack.DeviceResultCallBack callback) {
        mDeviceResultCallbackMap.remove(callback);
    }

}
