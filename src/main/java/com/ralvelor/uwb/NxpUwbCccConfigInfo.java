/*
 * Translates between the CCC configuration parameter names defined in NxpUwbCccConfigParameters
 * and their one-byte UCI parameter ids, and reports each id's value type and the buffer size limit
 * for CCC app parameters. Callers obtain a copy of a shared instance through getInstance. The
 * class holds no instance fields, so every copy behaves the same and the lookups need no call
 * order. Unknown names map to INVALID_PARAM, and unknown ids map to a null name.
 */
package com.ralvelor.uwb;

import android.util.Log;

/** @hide */
public class NxpUwbCccConfigInfo implements Cloneable{
    private static final String TAG = "NxpUwbCccConfigInfo";
    // maximum length of data buffer
    private static final int MAX_LEN_OF_CCC_APP_PARAMS = 2048;
    /**
     * Returned by getParamId for any name not in its switch; 0xFF is not among the six ids defined
     * below.
     */
    public static final byte INVALID_PARAM = (byte) 0xFF;
    /* Configuration parameters defined by CCC
    */
    // Parameter id for UCI_PARAM_ID_CCC_CONFIG_QUIRKS
    private static final byte UCI_PARAM_ID_CCC_CONFIG_QUIRKS = (byte) 0xA1;
    // Parameter id for UCI_PARAM_ID_HOP_MODE_KEY
    private static final byte UCI_PARAM_ID_HOP_MODE_KEY = (byte) 0xA0;
    // Parameter id for UCI_PARAM_ID_LAST_STS_INDEX_USED
    private static final byte UCI_PARAM_ID_LAST_STS_INDEX_USED = (byte) 0x21;
    // Parameter id for UCI_PARAM_ID_PULSESHAPE_COMBO
    private static final byte UCI_PARAM_ID_PULSESHAPE_COMBO = (byte) 0xA5;
    // Parameter id for UCI_PARAM_ID_UWB_CONFIG_ID
    private static final byte UCI_PARAM_ID_UWB_CONFIG_ID = (byte) 0xA4;
    // Parameter id for UCI_PARAM_ID_RANGING_RANGING_PROTOCOL_VERSION
    private static final byte UCI_PARAM_ID_RANGING_RANGING_PROTOCOL_VERSION = (byte) 0xA3;

    /**
     * Built once when the class loads; getInstance only clones it, so callers never hold this
     * object itself.
     */
    private static volatile NxpUwbCccConfigInfo instance = new NxpUwbCccConfigInfo();
     /**
     * gets a copy of the shared NxpUwbCccConfigInfo instance
     * @return NxpUwbCccConfigInfo instance
     */

    public static NxpUwbCccConfigInfo getInstance(){
        return instance.clone();
    }
    /**
     * Always 2048, the same for every instance.
     */
    public int getMaxLenOfCccAppParameters() {
        return MAX_LEN_OF_CCC_APP_PARAMS;
    }

    /** private constructor; instances are obtained through getInstance()*/
    private NxpUwbCccConfigInfo(){

    }
    @Override
    public NxpUwbCccConfigInfo clone() {
        // Because the class implements Cloneable, Object.clone does not throw here; the catch
        // exists only because the exception is checked, and on that path the method would log and
        // return null.
        try{
            return (NxpUwbCccConfigInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG,"error in cloning the object"+e);
        }
        return null;
    }

    public byte getParamId(String paramName) {
        byte paramId = INVALID_PARAM;
        // A String switch throws NullPointerException on a null name, so callers must pass a
        // non-null name; any other unmatched name, such as "PLATFORM_ID", keeps INVALID_PARAM.
        switch(paramName) {
            case NxpUwbCccConfigParameters.CCC_CONFIG_QUIRKS:
                paramId = UCI_PARAM_ID_CCC_CONFIG_QUIRKS;
                break;
            case NxpUwbCccConfigParameters.HOP_MODE_KEY:
                paramId = UCI_PARAM_ID_HOP_MODE_KEY;
                break;
            case NxpUwbCccConfigParameters.LAST_STS_INDEX_USED:
                paramId = UCI_PARAM_ID_LAST_STS_INDEX_USED;
                break;
            case NxpUwbCccConfigParameters.PULSESHAPE_COMBO:
                paramId = UCI_PARAM_ID_PULSESHAPE_COMBO;
                break;
            case NxpUwbCccConfigParameters.UWB_CONFIG_ID:
                paramId = UCI_PARAM_ID_UWB_CONFIG_ID;
                break;
            case NxpUwbCccConfigParameters.RANGING_PROTOCOL_VERSION:
                paramId = UCI_PARAM_ID_RANGING_RANGING_PROTOCOL_VERSION;
                break;
            default:
                break;
        }
        return paramId;
    }

    public String getParamName(byte paramId) {
        String paramName = null;
        // Inverse of getParamId for the same six pairs; for example 0xA4 yields UWB_CONFIG_ID,
        // while INVALID_PARAM or any other byte leaves the name null.
        switch (paramId) {
            case UCI_PARAM_ID_CCC_CONFIG_QUIRKS:
                paramName = NxpUwbCccConfigParameters.CCC_CONFIG_QUIRKS;
                break;
            case UCI_PARAM_ID_HOP_MODE_KEY:
                paramName = NxpUwbCccConfigParameters.HOP_MODE_KEY;
                break;
            case UCI_PARAM_ID_LAST_STS_INDEX_USED:
                paramName = NxpUwbCccConfigParameters.LAST_STS_INDEX_USED;
                break;
            case UCI_PARAM_ID_PULSESHAPE_COMBO:
                paramName = NxpUwbCccConfigParameters.PULSESHAPE_COMBO;
                break;
            case UCI_PARAM_ID_UWB_CONFIG_ID:
                paramName = NxpUwbCccConfigParameters.UWB_CONFIG_ID;
                break;
            case UCI_PARAM_ID_RANGING_RANGING_PROTOCOL_VERSION:
                paramName = NxpUwbCccConfigParameters.RANGING_PROTOCOL_VERSION;
                break;
        }
        return paramName;
    }

    // Value type of a parameter: 1 = one byte, 2 = two bytes, 3 = four bytes, 4 = binary
    public byte getParamType(byte paramId) {
        // Starting at 1 means every id not listed, including CCC_CONFIG_QUIRKS (0xA1),
        // PULSESHAPE_COMBO (0xA5) and unknown ids, is reported as a one-byte value.
        byte paramType = 1;
        switch(paramId) {
            case UCI_PARAM_ID_UWB_CONFIG_ID:
            case UCI_PARAM_ID_RANGING_RANGING_PROTOCOL_VERSION:
                paramType = 2;
                break;
            case UCI_PARAM_ID_LAST_STS_INDEX_USED:
                paramType = 3;
                break;
            case UCI_PARAM_ID_HOP_MODE_KEY:
                paramType = 4;
                break;
            default:
                break;
        }
        return paramType;
    }
}
