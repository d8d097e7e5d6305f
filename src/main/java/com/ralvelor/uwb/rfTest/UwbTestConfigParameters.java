/*
 * Holds fifteen string keys for RF test configuration parameters, each equal to its own name; they
 * are the strings that UwbTestConfigInfo.getParamId accepts, so a key passed there resolves to a
 * real ID instead of INVALID_PARAM.
 */
package com.ralvelor.uwb.rfTest;

public class UwbTestConfigParameters {
    public static final String AGC_GAIN_VAL_RX = "AGC_GAIN_VAL_RX";
    public static final String NUM_OF_PACKETS = "NUM_OF_PACKETS";
    public static final String PHR_RANGING_BIT = "PHR_RANGING_BIT";
    public static final String RANDOMIZE_PSDU = "RANDOMIZE_PSDU";
    public static final String RMARKER_RX_START = "RMARKER_RX_START";
    public static final String RMARKER_TX_START = "RMARKER_TX_START";
    public static final String RSSI_CALIBRATION_OPT = "RSSI_CALIBRATION_OPT";
    public static final String SINGLE_TONE_FREQUENCY = "SINGLE_TONE_FREQUENCY";
    public static final String STS_DETECT_BITMAP_EN = "STS_DETECT_BITMAP_EN";
    public static final String STS_INDEX_AUTO_INCR = "STS_INDEX_AUTO_INCR";
    public static final String TEST_SESSION_STS_KEY_OPT = "TEST_SESSION_STS_KEY_OPT";
    public static final String TX_POWER_CALIBRATION_MODE = "TX_POWER_CALIBRATION_MODE";
    /**
     * Keys are listed alphabetically, not by ID; T_GAP maps to ID 1 even though it appears near
     * the end.
     */
    public static final String T_GAP = "T_GAP";
    public static final String T_START = "T_START";
    public static final String T_WIN = "T_WIN";
}
