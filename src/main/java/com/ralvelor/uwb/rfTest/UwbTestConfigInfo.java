/*
 * Maps RF test configuration parameter names to one-byte UCI parameter IDs and back, and gives
 * each ID a value-type code. It also supplies two fixed values: the extended test config ID and a
 * maximum parameter length. Callers get an object from getInstance, which clones one static
 * prototype. The class has no instance fields, so every copy answers lookups from the constants
 * alone. getParamId and getParamName invert each other over the fifteen named parameters; for
 * example "T_GAP" gives 1 and 1 gives back "T_GAP".
 */
package com.ralvelor.uwb.rfTest;

import android.util.Log;

public class UwbTestConfigInfo implements Cloneable {
    private static final String TAG = "UwbTestConfigInfo";
    private static final int MAX_LEN_OF_TEST_PARAMS = 0x800;
    /**
     * Held as an int so the literal can exceed 127; getExtTestID narrows it to a byte, so 0xE5
     * (229) becomes -27.
     */
    private static final int NXP_EXT_TEST_CONFIG_ID = 0xE5;

    /**
     * IDs 0 to 7 have a leading zero, which makes them octal literals; each is below 8, so its
     * value equals the decimal digit, but 08 or 09 would not compile.
     */
    private static final byte UCI_PARAM_ID_NUM_OF_PACKETS = 00;
    private static final byte UCI_PARAM_ID_T_GAP = 01;
    private static final byte UCI_PARAM_ID_T_START = 02;
    private static final byte UCI_PARAM_ID_T_WIN = 03;
    private static final byte UCI_PARAM_ID_RANDOMIZE_PSDU = 04;
    private static final byte UCI_PARAM_ID_PHR_RANGING_BIT = 05;
    private static final byte UCI_PARAM_ID_RMARKER_TX_START = 06;
    private static final byte UCI_PARAM_ID_RMARKER_RX_START = 07;
    private static final byte UCI_PARAM_ID_STS_INDEX_AUTO_INCR = 8;
    private static final byte UCI_PARAM_ID_STS_DETECT_BITMAP_EN = 9;
    public static final byte UCI_PARAM_ID_RSSI_CALIBRATION_OPT = 10;
    public static final byte UCI_PARAM_ID_AGC_GAIN_VAL_RX = 11;
    public static final byte UCI_PARAM_ID_TEST_SESSION_STS_KEY_OPT = 12;
    /**
     * ID 17 is declared before 16, which changes nothing. No constant uses 13 to 15, so
     * getParamName returns null and getParamType returns 1 for those IDs.
     */
    private static final byte UCI_PARAM_ID_SINGLE_TONE_FREQUENCY = 17;
    private static final byte UCI_PARAM_ID_TX_POWER_CALIBRATION_MODE = 16;
    /**
     * getParamId returns this for an unknown name; at -1 it differs from every real ID, all of
     * which lie between 0 and 17.
     */
    public static final byte INVALID_PARAM = -1;

    @Override
    public UwbTestConfigInfo clone() {
        try {
            return (UwbTestConfigInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "error in cloning the object" + e);
            return null;
        }
    }

    private static volatile UwbTestConfigInfo instance = new UwbTestConfigInfo();

    private UwbTestConfigInfo() {
    }

    /**
     * Returns a new shallow copy on each call, so callers never hold the static prototype itself.
     */
    public static UwbTestConfigInfo getInstance() {
        return instance.clone();
    }

    public byte getExtTestID() {
        return (byte) NXP_EXT_TEST_CONFIG_ID;
    }

    public int getMaxLenOfAppParameters() {
        return MAX_LEN_OF_TEST_PARAMS;
    }

    /**
     * Switching on a String calls key.hashCode, so a null key throws NullPointerException rather
     * than reaching the default; any other unknown name gives INVALID_PARAM.
     */
    public byte getParamId(String key) {
        switch (key) {
            case "NUM_OF_PACKETS":
                return UCI_PARAM_ID_NUM_OF_PACKETS;
            case "T_GAP":
                return UCI_PARAM_ID_T_GAP;
            case "T_START":
                return UCI_PARAM_ID_T_START;
            case "T_WIN":
                return UCI_PARAM_ID_T_WIN;
            case "RANDOMIZE_PSDU":
                return UCI_PARAM_ID_RANDOMIZE_PSDU;
            case "PHR_RANGING_BIT":
                return UCI_PARAM_ID_PHR_RANGING_BIT;
            case "RMARKER_TX_START":
                return UCI_PARAM_ID_RMARKER_TX_START;
            case "RMARKER_RX_START":
                return UCI_PARAM_ID_RMARKER_RX_START;
            case "STS_INDEX_AUTO_INCR":
                return UCI_PARAM_ID_STS_INDEX_AUTO_INCR;
            case "STS_DETECT_BITMAP_EN":
                return UCI_PARAM_ID_STS_DETECT_BITMAP_EN;
            case "RSSI_CALIBRATION_OPT":
                return UCI_PARAM_ID_RSSI_CALIBRATION_OPT;
            case "AGC_GAIN_VAL_RX":
                return UCI_PARAM_ID_AGC_GAIN_VAL_RX;
            case "TEST_SESSION_STS_KEY_OPT":
                return UCI_PARAM_ID_TEST_SESSION_STS_KEY_OPT;
            case "SINGLE_TONE_FREQUENCY":
                return UCI_PARAM_ID_SINGLE_TONE_FREQUENCY;
             case "TX_POWER_CALIBRATION_MODE":
                return UCI_PARAM_ID_TX_POWER_CALIBRATION_MODE;
            default:
                return INVALID_PARAM;
        }
    }

    /**
     * Unmatched IDs, including INVALID_PARAM and 13 to 15, give null, so a caller must check the
     * result before using the name.
     */
    public String getParamName(byte key) {
        switch (key) {
            case UCI_PARAM_ID_NUM_OF_PACKETS:
                return "NUM_OF_PACKETS";
            case UCI_PARAM_ID_T_GAP:
                return "T_GAP";
            case UCI_PARAM_ID_T_START:
                return "T_START";
            case UCI_PARAM_ID_T_WIN:
                return "T_WIN";
            case UCI_PARAM_ID_RANDOMIZE_PSDU:
                return "RANDOMIZE_PSDU";
            case UCI_PARAM_ID_PHR_RANGING_BIT:
                return "PHR_RANGING_BIT";
            case UCI_PARAM_ID_RMARKER_TX_START:
                return "RMARKER_TX_START";
            case UCI_PARAM_ID_RMARKER_RX_START:
                return "RMARKER_RX_START";
            case UCI_PARAM_ID_STS_INDEX_AUTO_INCR:
                return "STS_INDEX_AUTO_INCR";
            case UCI_PARAM_ID_STS_DETECT_BITMAP_EN:
                return "STS_DETECT_BITMAP_EN";
            case UCI_PARAM_ID_RSSI_CALIBRATION_OPT:
                return "RSSI_CALIBRATION_OPT";
            case UCI_PARAM_ID_AGC_GAIN_VAL_RX:
                return "AGC_GAIN_VAL_RX";
            case UCI_PARAM_ID_TEST_SESSION_STS_KEY_OPT:
                return "TEST_SESSION_STS_KEY_OPT";
            case UCI_PARAM_ID_SINGLE_TONE_FREQUENCY:
                return "SINGLE_TONE_FREQUENCY";
            case UCI_PARAM_ID_TX_POWER_CALIBRATION_MODE:
                return "TX_POWER_CALIBRATION_MODE";
            default:
                return null;
        }
    }

    /**
     * The code is not the byte length: 3 marks a 4-byte value, 2 a 2-byte value and 1 a 1-byte
     * value. These match the lengths UwbTestConfigParameterBuilder writes into each TLV, for
     * example 4 for T_GAP, 2 for AGC_GAIN_VAL_RX and 1 for PHR_RANGING_BIT. Unknown IDs fall to
     * the default and get the 1-byte code.
     */
    public byte getParamType(byte key) {
        switch (key) {
            case UCI_PARAM_ID_NUM_OF_PACKETS:
            case UCI_PARAM_ID_T_GAP:
            case UCI_PARAM_ID_T_START:
            case UCI_PARAM_ID_T_WIN:
            case UCI_PARAM_ID_RMARKER_TX_START:
            case UCI_PARAM_ID_RMARKER_RX_START:
            case UCI_PARAM_ID_SINGLE_TONE_FREQUENCY:
                return 3; // 4 bytes
            case UCI_PARAM_ID_RANDOMIZE_PSDU:
            case UCI_PARAM_ID_PHR_RANGING_BIT:
            case UCI_PARAM_ID_STS_INDEX_AUTO_INCR:
            case UCI_PARAM_ID_STS_DETECT_BITMAP_EN:
            case UCI_PARAM_ID_RSSI_CALIBRATION_OPT:
            case UCI_PARAM_ID_TEST_SESSION_STS_KEY_OPT:
            case UCI_PARAM_ID_TX_POWER_CALIBRATION_MODE:
                return 1; // 1 byte
            case UCI_PARAM_ID_AGC_GAIN_VAL_RX:
                return 2; // 2 byte
            default:
                return 1;
        }
    }
}
