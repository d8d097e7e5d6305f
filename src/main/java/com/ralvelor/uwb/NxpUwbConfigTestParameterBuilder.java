package com.ralvelor.uwb;

import java.util.ArrayList;
import java.util.List;

/**
 * Nxp Uwb Config Test specific Params builder class.
 *
 */
public final class NxpUwbConfigTestParameterBuilder {
    /**
     * Parameters in the order first added; a repeated parameter keeps its first position when
     * replaced.
     */
    List<NxpUwbParameterTLV> mAppConfigParamList;
    /**
     * Holds the last parameter built by any setter; it is reassigned on every call and adds no
     * state of its own.
     */
    NxpUwbParameterTLV  appConfig;

    public NxpUwbConfigTestParameterBuilder() {
        mAppConfigParamList = new ArrayList<>();
    }

    /* Add app parameter to the paramlist , if the parameter is already present , then replace with the new value **/
    public void addToList(NxpUwbParameterTLV params) {
        // Whether a parameter counts as already present depends on NxpUwbParameterTLV.equals, so
        // replacement only happens when that equality matches.
        if (mAppConfigParamList.contains(params)) {
            int index = mAppConfigParamList.indexOf(params);
            // The index is found after contains succeeded, so -1 is not expected here; the check
            // only guards the set call.
            if (index != -1) {
                mAppConfigParamList.set(index, params);
            }
        }else {
            mAppConfigParamList.add(params);
        }
    }

    /* Returns the parameter list **/
    public List<NxpUwbParameterTLV> get() {
        // A copy is returned, so callers cannot add to or remove from the builder's list through
        // it.
        return new ArrayList<NxpUwbParameterTLV>(mAppConfigParamList);
    }

    /* Adds the CHANNEL NUMBER param to the paramList */
    public NxpUwbConfigTestParameterBuilder setChannelNumber(byte channelNumber) {
        // Single-byte parameters always declare length 1 with a one-element value array.
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.CHANNEL_NUMBER, 1, new byte[]{channelNumber});
        addToList(appConfig);
        return this;
    }

    /* Adds the DST_MAC_ADDRESS param to the paramList */
    public NxpUwbConfigTestParameterBuilder setDstMacAddress(byte[] noOfdstMac) {
        // The length comes from the array itself, so a null array throws NullPointerException and
        // an empty array gives length 0.
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.DST_MAC_ADDRESS, noOfdstMac.length, noOfdstMac);
        addToList(appConfig);
        return this;
    }

     /* Adds the MAC_ADDRESS_MODE param to the paramList */
    public NxpUwbConfigTestParameterBuilder setMacAddressMode(byte mac_address_mode) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.MAC_ADDRESS_MODE, 1, new byte[]{mac_address_mode});
        addToList(appConfig);
        return this;
    }

     /* Adds the STS_CONFIG param to the paramList */
    public NxpUwbConfigTestParameterBuilder setStsConfig(byte stsConfig) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.STS_CONFIG, 1, new byte[]{stsConfig});
        addToList(appConfig);
        return this;
    }

     /* Adds the SECURE_RANGING_NEFA_EXPONENT param to the paramList */
    public NxpUwbConfigTestParameterBuilder setSecureRangingNefaExponent(byte secInterval) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.SECURE_RANGING_NEFA_EXPONENT, 1, new byte[]{secInterval});
        addToList(appConfig);
        return this;
    }

     /* Adds the NUMBER_OF_STS_SEGMENTS param to the paramList */
    public NxpUwbConfigTestParameterBuilder setNoOfStsSegments(byte noOfStsSegments) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.NUMBER_OF_STS_SEGMENTS, 1, new byte[]{noOfStsSegments});
        addToList(appConfig);
        return this;
    }

     /* Adds the SecureRanging_CSW_Length param to the paramList */
    public NxpUwbConfigTestParameterBuilder setSecureRangingCswLength(byte secRangingCswLength) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.SECURE_RANGING_CSW_LENGTH, 1, new byte[]{secRangingCswLength});
        addToList(appConfig);
        return this;
    }

     /* Adds the NO_OF_CONTROLEE param to the paramList */
    public NxpUwbConfigTestParameterBuilder setNoOfControlee(byte noOfControlee) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.NO_OF_CONTROLEE, 1, new byte[]{noOfControlee});
        addToList(appConfig);
        return this;
    }

     /* Adds the DEVICE_MAC_ADDRESS param to the paramList */
    public NxpUwbConfigTestParameterBuilder setDeviceMacAddress(byte[]  mac_address_len) {
        // The length follows the array, as for the destination address; a null argument throws
        // NullPointerException.
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.DEVICE_MAC_ADDRESS, mac_address_len.length, mac_address_len);
        addToList(appConfig);
        return this;
    }

     /* Adds the PREAMBLE_CODE_INDEX param to the paramList */
    public NxpUwbConfigTestParameterBuilder setPreambleCodeIndex(byte preambleCodeIndex) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.PREAMBLE_CODE_INDEX, 1, new byte[]{preambleCodeIndex});
        addToList(appConfig);
        return this;
    }

     /* Adds the PSDU_DATA_RATE param to the paramList */
    public NxpUwbConfigTestParameterBuilder setPsduDataRate(byte psduDataRate) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.PSDU_DATA_RATE, 1, new byte[]{psduDataRate});
        addToList(appConfig);
        return this;
    }

    /* Adds the PRF_MODE param to the paramList */
    public NxpUwbConfigTestParameterBuilder setPrfMode(byte prfMode) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.PRF_MODE, 1, new byte[]{prfMode});
        addToList(appConfig);
        return this;
    }

    /* Adds the PREAMBLE_DURATION param to the paramList */
    public NxpUwbConfigTestParameterBuilder setPreambleDuration(byte preDuration) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.PREAMBLE_DURATION, 1, new byte[]{preDuration});
        addToList(appConfig);
        return this;
    }

    /* Adds the SFD_ID param to the paramList */
    public NxpUwbConfigTestParameterBuilder setSfdId(byte sfdId) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.SFD_ID, 1, new byte[]{sfdId});
        addToList(appConfig);
        return this;
    }

    /* Adds the RFRAME_CONFIG param to the paramList */
    public NxpUwbConfigTestParameterBuilder setRframeConfig(byte rFrameConfig) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.RFRAME_CONFIG, 1, new byte[]{rFrameConfig});
        addToList(appConfig);
        return this;
    }

    /* Adds the RANGING_TIME_STRUCT param to the paramList */
    public NxpUwbConfigTestParameterBuilder setRangingTimeStruct(byte rangingTimeStruct) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.RANGING_TIME_STRUCT, 1, new byte[]{rangingTimeStruct});
        addToList(appConfig);
        return this;
    }

    /* Adds the MAC_FCS_TYPE param to the paramList */
    public NxpUwbConfigTestParameterBuilder setMacFcsType(byte macFcsType) {
        appConfig = new NxpUwbParameterTLV(NxpUwbConfigTestParameters.MAC_FCS_TYPE, 1, new byte[]{macFcsType});
        addToList(appConfig);
        return this;
    }
}
