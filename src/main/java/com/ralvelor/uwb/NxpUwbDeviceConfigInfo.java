package com.ralvelor.uwb;

import android.util.Log;

/**
 * Enumeration of device params. <P>Device configtabilies are the set of configurations defined by
 * NXP to set parameters to the UWBS.</P>
 *
 * @hide
 */
public class NxpUwbDeviceConfigInfo implements Cloneable {

    /**
     * Maps extended device config parameter names to IDs and type codes, and back again.
     */
    private static final String TAG = "NxpUwbDeviceConfigInfo";
    /**
     * Returned by getParamId for any name it does not recognise. Callers must compare against this
     * value, because it is not a null or a negative sentinel.
     */
    public static final byte INVALID_PARAM = (byte) 0x26;

    /**
     * Maximum length of Extended Device config Parameters.
     */
    private static final int MAX_LEN_OF_DEVICE_PARAMS = 256 * 8;
    /**
     * Size in bytes of the extended device config ID.
     */
    static final byte EXTENDED_DEVICE_CONFIG_ID_LEN = 0x1;

    /**
     * Extended Device Config ID.
     */
    private static final byte EXTENDED_DEVICE_CONFIG_ID = (byte) 0xE4;
    private static final byte UCI_PARAM_ID_DELAY_CALIBRATION_VALUE = (byte) 0x00;
    private static final byte UCI_PARAM_ID_AOA_CALIBRATION_CTRL = (byte) 0x01;
    private static final byte UCI_PARAM_ID_DPD_WAKEUP_SRC = (byte) 0x02;
    /**
     * getParamId and getParamName have no case for this ID, so it cannot be looked up by name, and
     * a lookup by ID returns null.
     */
    private static final byte UCI_PARAM_ID_WIFI_COEX_FEATURE = (byte) 0x05;
    /**
     * Extended Params from EXT DEVICE CONFIG ID.
     */
    static final byte UCI_EXT_PARAM_ID_NXP_EXTENDED_NTF_CONFIG = 0x33;
    /**
     * This ID is handled in both directions of the name and ID mapping, and has type 3 in
     * getParamType.
     */
    private static final byte UCI_PARAM_ID_CCC_DEBUG_INFO_CONFIG = (byte) 0x66;
    private static final byte UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5 = (byte) 0x40;
    private static final byte UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9 = (byte) 0x41;
    private static final byte UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5 = (byte) 0x42;
    private static final byte UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9 = (byte) 0x43;
    private static final byte UCI_PARAM_ID_AOA_CALIB_CTRL_THRESHOLD_PDOA = (byte) 0x45;
    /**
     * Created eagerly. getInstance hands out clones rather than this object.
     */
    private static volatile NxpUwbDeviceConfigInfo instance = new NxpUwbDeviceConfigInfo();


    /**
     * Performs shallow copy of the super class object
     *
     * @return Cloned instance of {@link NxpUwbDeviceConfigInfo}
     */
    @Override
    public NxpUwbDeviceConfigInfo clone() {
        // Cloneable is implemented, so the catch branch does not run in practice.
        try {
            return (NxpUwbDeviceConfigInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "error in cloning the object" + e);
            return null;
        }
    }

    private NxpUwbDeviceConfigInfo() {
    }

    /**
     * This function will return a copy of the single instance
     *
     * @return a clone of the single Object of the {@link NxpUwbDeviceConfigInfo}
     */
    public static NxpUwbDeviceConfigInfo getInstance() {
        return instance.clone();
    }

    /**
     * @return the device config id
     */
    public byte getExtDeviceID() {
        return EXTENDED_DEVICE_CONFIG_ID;
    }

    /**
     * @return the Maximum length of Extended Device config Parameters.
     */
    public int getMaxLenOfAppParameters() {
        // 256 * 8 = 2048. The method name says AppParameters, but the value it returns is the
        // device params limit.
        return MAX_LEN_OF_DEVICE_PARAMS;
    }

    /**
     * @param configParam the parameter name
     * @return the DeviceId of the parameter
     */
    public byte getParamId(String configParam) {
        // Switching on a null String throws NullPointerException, so configParam must not be null.
        // AOA_CALIB_CTRL_SPAN and AOA_CALIB_CTRL_STEPS have no case here and yield INVALID_PARAM,
        // even though the builder can produce them.
        switch (configParam) {
            case NxpUwbDeviceConfigParameters.DELAY_CALIBRATION_VALUE:
                return UCI_PARAM_ID_DELAY_CALIBRATION_VALUE;
            case NxpUwbDeviceConfigParameters.AOA_CALIBRATION_CTRL:
                return UCI_PARAM_ID_AOA_CALIBRATION_CTRL;
            case NxpUwbDeviceConfigParameters.DPD_WAKEUP_SRC:
                return UCI_PARAM_ID_DPD_WAKEUP_SRC;
            case NxpUwbDeviceConfigParameters.CCC_DEBUG_INFO_CONFIG:
                return UCI_PARAM_ID_CCC_DEBUG_INFO_CONFIG;
            case NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5:
                return UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5;
            case NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9:
                return UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9;
            case NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5:
                return UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5;
            case NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9:
                return UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9;
            case NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_THRESHOLD_PDOA:
                return UCI_PARAM_ID_AOA_CALIB_CTRL_THRESHOLD_PDOA;

            default:
                return INVALID_PARAM;

        }
    }

    /**
     * @param paramId the DeviceId of the parameter
     * @return the name of the parameter
     */
    public String getParamName(byte paramId) {
        // Unknown IDs return null. This includes 0x05 and INVALID_PARAM itself.
        switch (paramId) {
            case UCI_PARAM_ID_DELAY_CALIBRATION_VALUE:
                return NxpUwbDeviceConfigParameters.DELAY_CALIBRATION_VALUE;
            case UCI_PARAM_ID_AOA_CALIBRATION_CTRL:
                return NxpUwbDeviceConfigParameters.AOA_CALIBRATION_CTRL;
            case UCI_PARAM_ID_DPD_WAKEUP_SRC:
                return NxpUwbDeviceConfigParameters.DPD_WAKEUP_SRC;
            case UCI_PARAM_ID_CCC_DEBUG_INFO_CONFIG:
                return NxpUwbDeviceConfigParameters.CCC_DEBUG_INFO_CONFIG;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5:
                return NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9:
                return NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5:
                return NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9:
                return NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_THRESHOLD_PDOA:
                return NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_THRESHOLD_PDOA;
            default:
                return null;
        }
    }

    /**
     * @param paramId the DeviceId of the parameter
     * @return the Data type of the parameter
     */
    public byte getParamType(byte paramId) {
        // The value range 0x40–0x45 excludes 0x44, which is not mapped anywhere in this class.
        // Unlisted IDs default to type 1.
        switch (paramId) {
            case UCI_PARAM_ID_DELAY_CALIBRATION_VALUE:
                return 2;
            case UCI_PARAM_ID_CCC_DEBUG_INFO_CONFIG:
            case UCI_PARAM_ID_AOA_CALIBRATION_CTRL:
                return 3;
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5:
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9:
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5:
            case UCI_PARAM_ID_AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9:
            case UCI_PARAM_ID_AOA_CALIB_CTRL_THRESHOLD_PDOA:
                return 4;
            default:
                return 1;
        }
    }
}
