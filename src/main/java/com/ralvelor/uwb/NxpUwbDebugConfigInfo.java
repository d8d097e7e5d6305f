package com.ralvelor.uwb;

import android.util.Log;

/**
 * Nxp debug config info class.
 *
 */
public class NxpUwbDebugConfigInfo implements Cloneable{

    private static final String TAG = "NxpUwbDebugConfigInfo";
    public static final byte UCI_PARAM_ID_DATA_LOGGER_NTF = 0x7A;
    public static final byte UCI_PARAM_ID_CIR_CAPTURE_WINDOW = 0x7D;
    public static final byte INVALID_PARAM = -1;

    /* Max supported length of debug config params */
    private static final int MAX_LEN_OF_DEBUG_PARAMS = 2048;
    /**
     * getInstance never hands out this object itself; each call returns a separate shallow clone.
     */
    private static volatile NxpUwbDebugConfigInfo instance =  new NxpUwbDebugConfigInfo();

    @Override
    public NxpUwbDebugConfigInfo clone() {
        try {
            // Object.clone only throws CloneNotSupportedException for a class that does not
            // implement Cloneable, so the catch branch does not run for this class.
            return (NxpUwbDebugConfigInfo) super.clone();
        }
        catch (CloneNotSupportedException e) {
            Log.e(TAG, "error in cloning the object" + e);
            // Callers of clone, getInstance among them, should still allow for null.
            return null;
        }
    }
    private NxpUwbDebugConfigInfo() {
    }


    /**
     * Used for initializing instance
     *
     * @return : NxpDebug config info
     */
    public static NxpUwbDebugConfigInfo getInstance() {
        return instance.clone();
    }

    /* Returns param id for the param names*/
    public byte getParamId(String paramName) {
        switch (paramName) {
            case NxpUwbDebugConfigParameters.CIR_CAPTURE_WINDOW:
                return UCI_PARAM_ID_CIR_CAPTURE_WINDOW;
            case NxpUwbDebugConfigParameters.DATA_LOGGER_NTF:
                return UCI_PARAM_ID_DATA_LOGGER_NTF;
            default:
                // An unknown name returns -1, and a null name throws NullPointerException from the
                // String switch.
                return INVALID_PARAM;
        }
    }


    public int getMaxLenOfAppParameters() {
        return MAX_LEN_OF_DEBUG_PARAMS;
    }

     /* Returns param names for the param id */
    public String getParamName(byte paramId) {
        switch (paramId) {
            case UCI_PARAM_ID_CIR_CAPTURE_WINDOW:
                return NxpUwbDebugConfigParameters.CIR_CAPTURE_WINDOW;
            case UCI_PARAM_ID_DATA_LOGGER_NTF:
                return NxpUwbDebugConfigParameters.DATA_LOGGER_NTF;
            default:
                // Unknown ids return null rather than a name.
                return null;
        }
    }

     /* Returns param type for the param id: 3 for the CIR capture window, 1 otherwise */
    public byte getParamType(byte paramId) {
        switch (paramId) {
            case UCI_PARAM_ID_CIR_CAPTURE_WINDOW:
                return 3;
            default:
                return 1;
        }
    }

};
