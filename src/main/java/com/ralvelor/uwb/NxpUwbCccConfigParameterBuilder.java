/*
 * Collects CCC configuration parameters as NxpUwbParameterTLV entries in insertion order. Each
 * setter wraps its value in a TLV named by an NxpUwbCccConfigParameters constant, with a length of
 * Short.BYTES, Byte.BYTES or the key's array length. It then passes the TLV to addToList and
 * returns the builder, so calls can be chained. get then hands out a copy of the collected list.
 */
package com.ralvelor.uwb;

import java.util.ArrayList;
import java.util.List;

public final class NxpUwbCccConfigParameterBuilder {
    List<NxpUwbParameterTLV> mCccAppConfigParamList;
    /**
     * Holds only the TLV most recently built by a setter; the list, not this field, is what get
     * returns.
     */
    NxpUwbParameterTLV cccAppConfig;

    public NxpUwbCccConfigParameterBuilder() {
        mCccAppConfigParamList = new ArrayList<>();
    }

    public void addToList(NxpUwbParameterTLV configParam) {
        // contains and indexOf match by NxpUwbParameterTLV.equals, so an entry equal to the new
        // one is overwritten in its original position and the list never gains a duplicate by that
        // test; otherwise the new entry is appended at the end.
        if (mCccAppConfigParamList.contains(configParam)) {
            int i = mCccAppConfigParamList.indexOf(configParam);
            if (i != -1) {
                mCccAppConfigParamList.set(i, configParam);
            }
        } else {
                mCccAppConfigParamList.add(configParam);
        }
    }
    /**
     * Returns a copy of the CCC config parameters added so far.
     *
     * @return ccc config parameters
     */
    public List<NxpUwbParameterTLV> get() {
        // A new ArrayList is a shallow copy: later additions to the builder do not change a list
        // already returned, but both lists share the same TLV objects.
        return new ArrayList<>(mCccAppConfigParamList);
    }
    /** Set parameter {@link NxpUwbCccConfigParameters#RANGING_PROTOCOL_VERSION}
     *
     * @param rangingProtocolVersion
     * @return NxpUwbCccConfigParameterBuilder
     */
    public NxpUwbCccConfigParameterBuilder setRangingProtocolVersion(short rangingProtocolVersion){
         cccAppConfig = new NxpUwbParameterTLV(NxpUwbCccConfigParameters.RANGING_PROTOCOL_VERSION,
                                           Short.BYTES, NxpUwbUtil.getByteArray(rangingProtocolVersion));

         addToList(cccAppConfig);
         return this;
    }
    /** Set parameter {@link NxpUwbCccConfigParameters#UWB_CONFIG_ID}
     *
     * @param uwbConfigId
     * @return NxpUwbCccConfigParameterBuilder
     */
    public NxpUwbCccConfigParameterBuilder setUwbConfigId(short uwbConfigId){
        cccAppConfig = new NxpUwbParameterTLV(NxpUwbCccConfigParameters.UWB_CONFIG_ID,
                                           Short.BYTES, NxpUwbUtil.getByteArray(uwbConfigId));

        addToList(cccAppConfig);
        return this;
    }
    /** Set parameter {@link NxpUwbCccConfigParameters#PULSESHAPE_COMBO}
     *
     * @param pulseShapeCombo
     * @return NxpUwbCccConfigParameterBuilder
     */
    public NxpUwbCccConfigParameterBuilder setPulseShapeCombo(byte pulseShapeCombo){
        cccAppConfig = new NxpUwbParameterTLV(NxpUwbCccConfigParameters.PULSESHAPE_COMBO,
                                        Byte.BYTES, new byte[]{pulseShapeCombo});

        addToList(cccAppConfig);
        return this;
    }
    /** Set parameter {@link NxpUwbCccConfigParameters#HOP_MODE_KEY}
     *
     * @param hopModeKey
     * @return NxpUwbCccConfigParameterBuilder
     */
    public NxpUwbCccConfigParameterBuilder setHopModeKey(byte[] hopModeKey){
        // The length comes from hopModeKey.length, so a null key throws NullPointerException
        // before anything is added; a 17-byte key, for example, gives a TLV of length 17.
        cccAppConfig = new NxpUwbParameterTLV(NxpUwbCccConfigParameters.HOP_MODE_KEY,
                                        hopModeKey.length, hopModeKey);

        addToList(cccAppConfig);
        return this;
    }
    /** Set parameter {@link NxpUwbCccConfigParameters#CCC_CONFIG_QUIRKS}
     *
     * @param configQuirks
     * @return NxpUwbCccConfigParameterBuilder
     */
    public NxpUwbCccConfigParameterBuilder setCccConfigQuirks(byte configQuirks){
        cccAppConfig = new NxpUwbParameterTLV(NxpUwbCccConfigParameters.CCC_CONFIG_QUIRKS,
                                        Byte.BYTES, new byte[]{configQuirks});

        addToList(cccAppConfig);
        return this;
    }
}
