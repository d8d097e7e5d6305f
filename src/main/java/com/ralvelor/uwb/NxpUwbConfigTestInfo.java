/*
 * Maps range config test parameter names to one-byte UCI parameter IDs, maps each ID to a one-byte
 * parameter type, and reports a fixed limit on app parameter length. Callers get an object through
 * getInstance, which clones one eagerly created instance, so each caller receives its own object
 * while the lookup tables stay in static constants. A typical path is getParamId on a name, then
 * getParamType on the returned ID. The lookups keep no state, so calls can come in any order.
 */
package com.ralvelor.uwb;

import android.util.Log;

/** This class specifies the constant values for Config Test API */
public class NxpUwbConfigTestInfo implements Cloneable{
    private static final String TAG = "NxpUwbConfigTestInfo";

    public static final byte INVALID_PARAM = -1;
    /**
     * Created once when the class loads and not reassigned in this class; getInstance hands out
     * copies of it rather than the shared object.
     */
    private static volatile NxpUwbConfigTestInfo instance = new NxpUwbConfigTestInfo();
    public static NxpUwbConfigTestInfo getInstance () {
        // Returns null only if clone takes its catch path.
        return instance.clone();
    }

    @Override
    public NxpUwbConfigTestInfo clone(){
        try {
            // Because the class implements Cloneable, Object.clone does not throw here; the copy
            // is shallow, and the class declares no instance fields to copy.
            return (NxpUwbConfigTestInfo)super.clone();
        }catch (CloneNotSupportedException ex) {
            Log.e(TAG, "error in cloning the object" + ex);
            return null;
        }
    }

    /**
     * UCI Config Parameter ID
     * @hide
     */
    //Params for range config test command
    private static final byte UCI_PARAM_ID_STS_CONFIG = 0x02;
    /**
     * These IDs are compile-time constants so they can serve as case labels in both switches
     * below; changing one changes what getParamId returns and which branch getParamType takes.
     */
    private static final byte UCI_PARAM_ID_CHANNEL_NUMBER = 0x04;
    private static final byte UCI_PARAM_ID_NO_OF_CONTROLEE = 0x05;
    private static final byte UCI_PARAM_ID_DEVICE_MAC_ADDRESS = 0x06;
    private static final byte UCI_PARAM_ID_DST_MAC_ADDRESS = 0x07;
    private static final byte UCI_PARAM_ID_MAC_FCS_TYPE = 0x0B;
    private static final byte UCI_PARAM_ID_RFRAME_CONFIG = 0x12;
    private static final byte UCI_PARAM_ID_PREAMBLE_CODE_INDEX = 0x14;
    private static final byte UCI_PARAM_ID_SFD_ID = 0x15;
    private static final byte UCI_PARAM_ID_PSDU_DATA_RATE = 0x16;
    private static final byte UCI_PARAM_ID_PREAMBLE_DURATION = 0x17;

    private static final byte UCI_PARAM_ID_RANGING_TIME_STRUCT = 0x1A;

    private static final byte UCI_PARAM_ID_PRF_MODE = 0x1F;

    private static final byte UCI_PARAM_ID_MAC_ADDRESS_MODE = 0x26;
    private static final byte UCI_PARAM_ID_NUMBER_OF_STS_SEGMENTS = 0x29;

    private static final byte UCI_PARAM_ID_SECURE_RANGING_NEFA_EXPONENT = 0x4A;
    private static final byte UCI_PARAM_ID_SECURE_RANGING_CSW_LENGTH = 0x4B;

    /**
     * Returns the same static limit of 2048 on every instance.
     */
    public int getMaxLenOfAppParameters() {
        return MAX_LEN_OF_APP_PARAMS;
    }

    private static final int MAX_LEN_OF_APP_PARAMS = 2048;

    /**
     * Use this to get the Param ID for corresponding Param Name.
     *
     * @param paramName Name of the Parameter to get its "ID".
     * @return byte UCI Param ID for the corresponding parameter name.
     * </p>If paramName is invalid or neither supported, then it will return 0xFF (INVALID_PARAM).
     */
    public byte getParamId(String paramName) {

        // A String switch matches exact, case-sensitive names, and a null name throws
        // NullPointerException before any case is tried.
        switch (paramName) {
            case "STS_CONFIG":
                return UCI_PARAM_ID_STS_CONFIG;

            case "CHANNEL_NUMBER":
                return UCI_PARAM_ID_CHANNEL_NUMBER;

            case "NO_OF_CONTROLEE":
                return UCI_PARAM_ID_NO_OF_CONTROLEE;

            case "DEVICE_MAC_ADDRESS":
                return UCI_PARAM_ID_DEVICE_MAC_ADDRESS;

            case "DST_MAC_ADDRESS":
                return UCI_PARAM_ID_DST_MAC_ADDRESS;

            case "MAC_FCS_TYPE":
                return UCI_PARAM_ID_MAC_FCS_TYPE;

            case "RFRAME_CONFIG":
                return UCI_PARAM_ID_RFRAME_CONFIG;

            case "PREAMBLE_CODE_INDEX":
                return UCI_PARAM_ID_PREAMBLE_CODE_INDEX;

            case "SFD_ID":
                return UCI_PARAM_ID_SFD_ID;

            case "PSDU_DATA_RATE":
                return UCI_PARAM_ID_PSDU_DATA_RATE;

            case "PREAMBLE_DURATION":
                return UCI_PARAM_ID_PREAMBLE_DURATION;

            case "RANGING_TIME_STRUCT":
                return UCI_PARAM_ID_RANGING_TIME_STRUCT;

            case "PRF_MODE":
                return UCI_PARAM_ID_PRF_MODE;

            case "NUMBER_OF_STS_SEGMENTS":
                return UCI_PARAM_ID_NUMBER_OF_STS_SEGMENTS;

            case "SECURE_RANGING_NEFA_EXPONENT":
                return UCI_PARAM_ID_SECURE_RANGING_NEFA_EXPONENT;

            case "SECURE_RANGING_CSW_LENGTH":
                return UCI_PARAM_ID_SECURE_RANGING_CSW_LENGTH;

            case "MAC_ADDRESS_MODE":
                return UCI_PARAM_ID_MAC_ADDRESS_MODE;

            // Unknown names give INVALID_PARAM, which is -1, the same bits as 0xFF when read as an
            // unsigned byte.
            default:
                return INVALID_PARAM;

        }

    }

    /**
     * Use this to get the Param Type of the corresponding Param ID.
     *
     * @param paramId ParamID from {@link #getParamId(String)}
     * @return byte Param Type of the ParamID
     */
    public byte getParamType(byte paramId) {
        // Only the two MAC address IDs yield 0x04. For example, DST_MAC_ADDRESS has ID 0x07 and
        // type 0x04, while CHANNEL_NUMBER has ID 0x04 but type 0x01.
        switch (paramId) {

            case UCI_PARAM_ID_DEVICE_MAC_ADDRESS:
            case UCI_PARAM_ID_DST_MAC_ADDRESS:
                return (byte) 0x04;

            case UCI_PARAM_ID_STS_CONFIG:
            case UCI_PARAM_ID_CHANNEL_NUMBER:
            case UCI_PARAM_ID_NO_OF_CONTROLEE:
            case UCI_PARAM_ID_MAC_FCS_TYPE:
            case UCI_PARAM_ID_RFRAME_CONFIG:
            case UCI_PARAM_ID_PREAMBLE_CODE_INDEX:
            case UCI_PARAM_ID_SFD_ID:
            case UCI_PARAM_ID_PSDU_DATA_RATE:
            case UCI_PARAM_ID_PREAMBLE_DURATION:
            case UCI_PARAM_ID_RANGING_TIME_STRUCT:
            case UCI_PARAM_ID_PRF_MODE:
            case UCI_PARAM_ID_NUMBER_OF_STS_SEGMENTS:
            case UCI_PARAM_ID_SECURE_RANGING_NEFA_EXPONENT:
            case UCI_PARAM_ID_SECURE_RANGING_CSW_LENGTH:
            case UCI_PARAM_ID_MAC_ADDRESS_MODE:
            // The listed cases fall through into default, so any other byte, INVALID_PARAM
            // included, also yields 0x01.
            default:
                return (byte) 0x01;
        }
    }

}
