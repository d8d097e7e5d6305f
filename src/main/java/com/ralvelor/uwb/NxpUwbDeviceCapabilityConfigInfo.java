/*
 * Maps one-byte capability parameter IDs to the parameter names in
 * NxpUwbDeviceCapabilityParameters and to a numeric type code, and reports the extended app config
 * ID. Only one object is built, and callers get shallow clones of it from getInstance. The class
 * declares only static fields, so every clone behaves the same and no state is shared between
 * callers. An unknown ID gives null from getParamName but type 1 from getParamType.
 */
package com.ralvelor.uwb;

import android.util.Log;

public class NxpUwbDeviceCapabilityConfigInfo implements Cloneable {

    /**
     * Log tag, used only when cloning fails.
     */
    private static final String TAG = "NxpUwbDeviceCapabilityConfigInfo";
    /**
     * Returned unchanged by getExtAppID; it is not one of the IDs that getParamName recognises.
     */
    private static final byte EXTENDED_APP_CONFIG_ID = (byte) 0xE0;
    /**
     * IDs 0x00 to 0x02 are matched by getParamName, but in getParamType only 0x00 has its own case
     * (type 2); 0x01 and 0x02 fall to the default type 1.
     */
    private static final byte UCI_PARAM_ID_UWBS_MAX_UCI_PAYLOAD_LENGTH = 0x00;
    private static final byte UCI_PARAM_ID_UWBS_INBAND_DATA_BUFFER_BLOCK_SIZE = 0x01;
    private static final byte UCI_PARAM_ID_UWBS_INBAND_DATA_MAX_BLOCKS = 0x02;

    /* Supported Protocol versions */
    private static final byte UCI_PARAM_ID_SUPPORTED_PROTOCOL_VERSION = (byte) 0xA4;
    /* Supported UWB_CONFIG_ID */
    private static final byte UCI_PARAM_ID_SUPPORTED_UWB_CONFIG_ID = (byte) 0xA5;
    /* Supported Pulse shape combination */
    private static final byte UCI_PARAM_ID_SUPPORTED_PULSESHAPE_COMBO = (byte) 0xA6;
    /* Channel bit mask */
    private static final byte UCI_PARAM_ID_CHANNEL_BITMASK = (byte) 0xA3;
    /* Hopping config bit mask */
    private static final byte UCI_PARAM_ID_HOPPING_CONFIG_BITMASK = (byte) 0xA2;
    /* Slot bit mask */
    private static final byte UCI_PARAM_ID_SLOT_BITMASK = (byte) 0xA0;
    /* Sync code index bit mask */
    static final byte UCI_PARAM_ID_SYNC_CODE_INDEX_BITMASK = (byte) 0xA1;

    /**
     * Created eagerly when the class loads; callers get clones of it only through getInstance.
     */
    private static volatile NxpUwbDeviceCapabilityConfigInfo instance =
            new NxpUwbDeviceCapabilityConfigInfo();

    /**
     * Performs shallow copy of the super class object
     *
     * @return Cloned instance of {@link NxpUwbDeviceCapabilityConfigInfo}
     */
    @Override
    public NxpUwbDeviceCapabilityConfigInfo clone() {
        try {
            // The class implements Cloneable, so Object.clone succeeds here and the null return in
            // the catch is not reached.
            return (NxpUwbDeviceCapabilityConfigInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "error in cloning the object" + e);
            return null;
        }
    }

    /**
     * Private, so instances come only from the static field and its clones.
     */
    private NxpUwbDeviceCapabilityConfigInfo() {
    }

    public static NxpUwbDeviceCapabilityConfigInfo getInstance() {
        // Each call returns a new shallow copy, so a caller holding one copy cannot affect
        // another.
        return instance.clone();
    }

    /**
     * Specifies the extended app ID of NXP
     *
     * @return extended app Id
     */
    public byte getExtAppID() {
        return EXTENDED_APP_CONFIG_ID;
    }

    /**
     * @param paramId ID of the parameter
     * @return Parameter Name
     */
    public String getParamName(byte paramId) {
        // Cases compare signed byte values, for example (byte) 0xA0 is -96, so a caller holding an
        // int ID must cast it to byte first or it will not match. Any ID not listed, including
        // 0xE0, returns null.
        switch (paramId) {
            case UCI_PARAM_ID_UWBS_MAX_UCI_PAYLOAD_LENGTH:
                return NxpUwbDeviceCapabilityParameters.UWBS_MAX_UCI_PAYLOAD_LENGTH;

            case UCI_PARAM_ID_UWBS_INBAND_DATA_BUFFER_BLOCK_SIZE:
                return NxpUwbDeviceCapabilityParameters.UWBS_INBAND_DATA_BUFFER_BLOCK_SIZE;

            case UCI_PARAM_ID_UWBS_INBAND_DATA_MAX_BLOCKS:
                return NxpUwbDeviceCapabilityParameters.UWBS_INBAND_DATA_MAX_BLOCKS;

            case UCI_PARAM_ID_SLOT_BITMASK:
                return NxpUwbDeviceCapabilityParameters.SLOT_BITMASK;

            case UCI_PARAM_ID_SYNC_CODE_INDEX_BITMASK:
                return NxpUwbDeviceCapabilityParameters.SYNC_CODE_INDEX_BITMASK;

            case UCI_PARAM_ID_HOPPING_CONFIG_BITMASK:
                return NxpUwbDeviceCapabilityParameters.HOPPING_CONFIG_BITMASK;

            case UCI_PARAM_ID_CHANNEL_BITMASK:
                return NxpUwbDeviceCapabilityParameters.CHANNEL_BITMASK;

            case UCI_PARAM_ID_SUPPORTED_PROTOCOL_VERSION:
                return NxpUwbDeviceCapabilityParameters.SUPPORTED_PROTOCOL_VERSION;

            case UCI_PARAM_ID_SUPPORTED_UWB_CONFIG_ID:
                return NxpUwbDeviceCapabilityParameters.SUPPORTED_UWB_CONFIG_ID;

            case UCI_PARAM_ID_SUPPORTED_PULSESHAPE_COMBO:
                return NxpUwbDeviceCapabilityParameters.SUPPORTED_PULSESHAPE_COMBO;

            default:
                return null;
        }
    }

    /**
     * @param paramId ID of the parameter
     * @return Parameter Type
     */
    public byte getParamType(byte paramId) {
        // Worked cases: 0xA1 gives 3, 0x00 gives 2, 0xA4 to 0xA6 give 4, and every other byte
        // gives 1. Because of that default, an unknown ID also gives 1, so a result of 1 does not
        // show the ID is known; check getParamName for null instead.
        switch (paramId) {
            case UCI_PARAM_ID_SYNC_CODE_INDEX_BITMASK:
                return 3;

            case UCI_PARAM_ID_UWBS_MAX_UCI_PAYLOAD_LENGTH:
                return 2;

            case UCI_PARAM_ID_SUPPORTED_PROTOCOL_VERSION:
            case UCI_PARAM_ID_SUPPORTED_UWB_CONFIG_ID:
            case UCI_PARAM_ID_SUPPORTED_PULSESHAPE_COMBO:
                return 4;
            default:
                return 1;
        }
    }
}
