package com.ralvelor.uwb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Nxp Uwb debug config parmas builder class.
 *
 */
public final class NxpUwbDebugConfigParameterBuilder {

    /**
     * Parameters in the order first added; a replaced entry keeps its position.
     */
    private List<NxpUwbParameterTLV> mDebugConfigParamList;
    NxpUwbParameterTLV  debugConfig;

    public NxpUwbDebugConfigParameterBuilder() {
        mDebugConfigParamList = new ArrayList<>();
    }

    /* Add app parameter to the paramlist , if the parameter is already present , then replace with the new value **/
    public void addToList(NxpUwbParameterTLV params) {
        if (mDebugConfigParamList.contains(params)) {
            int index = mDebugConfigParamList.indexOf(params);
            if (index != -1) {
                mDebugConfigParamList.set(index, params);
            }
        }else {
            mDebugConfigParamList.add(params);
        }
    }

    /* Returns the parameter list **/
    public List<NxpUwbParameterTLV> get() {
        return new ArrayList<NxpUwbParameterTLV>(mDebugConfigParamList);
    }

    /**
     * To set the start and end index values of CIR Logs.
     *
     * @param startIndex : Start Index Value
     * @param endIndex : End Index Value
     *
     * @return : NxpUwbDebugConfigParameterBuilder
     */
    public NxpUwbDebugConfigParameterBuilder setCirLogCaptureWindow(short startIndex, short endIndex) {
        // Both indices must be within 0 to 1023 and endIndex must not be less than startIndex.
        // Rejected values are only logged, and the builder is returned without any change.
        if (((endIndex < startIndex) || (startIndex < 0) || (startIndex > 1023) || (endIndex < 0) || (endIndex > 1023))) {
            Log.e("NxpUwbDebugConfigParameterBuilder", "startIndex or endIndex value not supported");
            return this;
        }
        // The result packs endIndex into the upper 16 bits and startIndex into the lower 16 bits;
        // for start 10 and end 20 it is 0x0014000A. Because & binds tighter than |, the mask
        // applies only to startIndex.
        int endianValue = (endIndex  << 16) | startIndex & 0xffff;
        byte [] value = NxpUwbUtil.getByteArray(endianValue);
        // The packed int takes 4 bytes, and its byte order is whatever NxpUwbUtil.getByteArray
        // produces.
        debugConfig = new NxpUwbParameterTLV(NxpUwbDebugConfigParameters.CIR_CAPTURE_WINDOW, 4 , value);
        addToList(debugConfig);
        return this;
    }

    /**
     * To enable the Data logger feature in Device.
     *
     * @param value : Data Logger value; its length is 1 on SR1 devices and 6 otherwise.
     *
     * @return : NxpUwbDebugConfigParameterBuilder
     */
    public NxpUwbDebugConfigParameterBuilder setDataLogger(byte[] value) {
        // The declared length depends only on the device name prefix and is not checked against
        // value.length.
        if (NxpUciTransceive.getDeviceName().startsWith("SR1")) {
            debugConfig = new NxpUwbParameterTLV(NxpUwbDebugConfigParameters.DATA_LOGGER_NTF, 1 , value);
        } else {
            debugConfig = new NxpUwbParameterTLV(NxpUwbDebugConfigParameters.DATA_LOGGER_NTF, 6 , value);
        }
        addToList(debugConfig);
        return this;
    }
}
