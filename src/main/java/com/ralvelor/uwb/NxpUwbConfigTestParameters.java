/*
 * Names the config-test parameters as strings, each equal to its own field name.
 * NxpUwbConfigTestParameterBuilder passes one of them as the name of every NxpUwbParameterTLV it
 * creates.
 */
package com.ralvelor.uwb;

/**
 * Nxp Uwb Test specific config Param names.
 *
 */
public class NxpUwbConfigTestParameters {
    /**
     * The builder sends CHANNEL_NUMBER and the other one-value settings with length 1, wrapping
     * the given byte in a new one-element array.
     */
    public static final String CHANNEL_NUMBER =  "CHANNEL_NUMBER";
    public static final String MAC_ADDRESS_MODE =  "MAC_ADDRESS_MODE";
    public static final String STS_CONFIG =  "STS_CONFIG";
    public static final String SECURE_RANGING_NEFA_EXPONENT =  "SECURE_RANGING_NEFA_EXPONENT";
    public static final String NUMBER_OF_STS_SEGMENTS =  "NUMBER_OF_STS_SEGMENTS";
    public static final String SECURE_RANGING_CSW_LENGTH =  "SECURE_RANGING_CSW_LENGTH";
    public static final String NO_OF_CONTROLEE  =  "NO_OF_CONTROLEE" ;
    /**
     * Unlike the one-byte names, the builder takes this entry's length from the array it is given,
     * and does the same for DST_MAC_ADDRESS.
     */
    public static final String DEVICE_MAC_ADDRESS =  "DEVICE_MAC_ADDRESS";
    public static final String PREAMBLE_CODE_INDEX =  "PREAMBLE_CODE_INDEX";
    public static final String PSDU_DATA_RATE =  "PSDU_DATA_RATE";
    public static final String PRF_MODE =  "PRF_MODE";
    public static final String PREAMBLE_DURATION =  "PREAMBLE_DURATION";
    public static final String SFD_ID =  "SFD_ID";
    public static final String RFRAME_CONFIG =  "RFRAME_CONFIG";
    public static final String RANGING_TIME_STRUCT =  "RANGING_TIME_STRUCT";
    public static final String MAC_FCS_TYPE =  "MAC_FCS_TYPE";
    public static final String DST_MAC_ADDRESS =  "DST_MAC_ADDRESS";
}
