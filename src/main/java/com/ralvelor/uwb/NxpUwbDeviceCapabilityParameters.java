package com.ralvelor.uwb;

/**
 * Enumeration of device capability parameters <P>Device capabtility parameters are the set of
 * configurations defined by NXP to set parameters to get data.
 *
 * @hide
 */
public class NxpUwbDeviceCapabilityParameters {

    /**
     * Max UCI length - payload
     */
    public static final String UWBS_MAX_UCI_PAYLOAD_LENGTH = "UWBS_MAX_UCI_PAYLOAD_LENGTH";

    /**
     * Inband data block size supported by UWBS
     */
    public static final String UWBS_INBAND_DATA_BUFFER_BLOCK_SIZE =
            "UWBS_INBAND_DATA_BUFFER_BLOCK_SIZE";

    /**
     * Max blocks supported by UWBS
     */
    public static final String UWBS_INBAND_DATA_MAX_BLOCKS = "UWBS_INBAND_DATA_MAX_BLOCKS";

    /**
     * SLOT bit mask
     */
    public static final String SLOT_BITMASK = "SLOT_BITMASK";

    /**
     * Sync Code - bit mask
     */
    public static final String SYNC_CODE_INDEX_BITMASK = "SYNC_CODE_INDEX_BITMASK";

    /**
     * Hopping Config
     */
    public static final String HOPPING_CONFIG_BITMASK = "HOPPING_CONFIG_BITMASK";

    /**
     * Channel
     */
    public static final String CHANNEL_BITMASK = "CHANNEL_BITMASK";

    /**
     * Supported protocol version
     */
    public static final String SUPPORTED_PROTOCOL_VERSION = "SUPPORTED_PROTOCOL_VERSION";

    /**
     * List of supported uwb config id
     */
    public static final String SUPPORTED_UWB_CONFIG_ID = "SUPPORTED_UWB_CONFIG_ID";

    /**
     * List of supported pulse shape combination
     */
    public static final String SUPPORTED_PULSESHAPE_COMBO = "SUPPORTED_PULSESHAPE_COMBO";
}
