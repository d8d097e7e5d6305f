package com.ralvelor.uwb;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of device parameters <P>Device config parameters are the set of configurations
 * defined by NXP to set parameters to the UWBS.</P>
 *
 * @hide
 */
public final class NxpUwbDeviceConfigParameterBuilder {

    /**
     * Holds at most one TLV per parameter, because addToList replaces entries that are equal to an
     * existing one, assuming NxpUwbParameterTLV equality is by name. Insertion order is preserved.
     */
    private List<NxpUwbParameterTLV> mExtDeviceConfigParamList = new ArrayList<>();
    /**
     * Always holds the most recently built TLV. It is package-visible and is overwritten by every
     * setter.
     */
    NxpUwbParameterTLV extDeviceConfig;

    /**
     * To add config to Config List. If the same config is there, then it will be replaced with
     * previous TLV if its not present in the list then it will be added.
     */
    public void addToList(NxpUwbParameterTLV pl) {

        // contains followed by indexOf scans the list twice. The index != -1 check guards against
        // the list changing between the two calls.
        if (mExtDeviceConfigParamList.contains(pl)) {
            int index = mExtDeviceConfigParamList.indexOf(pl);
            if (index != -1) {
                // The new TLV replaces the old one in its original position, so the order in which
                // parameters were first added is kept.
                mExtDeviceConfigParamList.set(index, pl);
            }
        } else {
            mExtDeviceConfigParamList.add(pl);
        }
    }

    /**
     * Get a copy of the configured parameter list
     *
     * @return List of the configured TLVs
     */
    public List<NxpUwbParameterTLV> get() {
        // Returns a shallow copy. Changes to the returned list do not affect the builder, but the
        // TLV objects are shared.
        return new ArrayList<>(mExtDeviceConfigParamList);
    }

    /**
     * AOA calibration control values.
     */
    public NxpUwbDeviceConfigParameterBuilder setAoACalibrationCtrl(int[] aoa) {
        // Each int takes 4 bytes, so an int[3] gives length 12. A null aoa array throws
        // NullPointerException.
        extDeviceConfig = new NxpUwbParameterTLV(NxpUwbDeviceConfigParameters.AOA_CALIBRATION_CTRL,
                aoa.length * 4,
                NxpUwbUtil.getByteArray(aoa));
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * AOA calibration values of the specified channel and antenna pair.
     */
    public NxpUwbDeviceConfigParameterBuilder setAoaCalibCtrl(int ch, int rxAntPair, byte[] value) {
        String data;
        // Any other combination is silently ignored: nothing is added and the builder is still
        // returned. The name built here matches the constants in NxpUwbDeviceConfigParameters, for
        // example "AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9".
        if ((ch == 5 || ch == 9)
                && (rxAntPair == 1 || rxAntPair == 2)) {
            data = "AOA_CALIB_CTRL_RX_ANT_PAIR_" + rxAntPair + "_CH" + ch;
            extDeviceConfig =
                    new NxpUwbParameterTLV(data, value.length, value);
            addToList(extDeviceConfig);
        }
        return this;
    }

    /**
     * AOA calibration cal span for all Channel.
     */
    public NxpUwbDeviceConfigParameterBuilder setAoaCalibCtrlSpan(byte value) {
        // This name has no ID in NxpUwbDeviceConfigInfo.getParamId, which returns INVALID_PARAM
        // for it.
        extDeviceConfig = new NxpUwbParameterTLV(NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_SPAN,
                1, new byte[] {value});
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * AOA calibration cal step size  all Channel.
     */
    public NxpUwbDeviceConfigParameterBuilder setAoaCalibCtrlSteps(byte value) {
        // Like SPAN, this name is not mapped by getParamId.
        extDeviceConfig = new NxpUwbParameterTLV(NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_STEPS,
                1, new byte[] {value});
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * AOA calibration Cal threshold PDOA for all Channel.
     */
    public NxpUwbDeviceConfigParameterBuilder setAoaCalibCtrlThresholdPdoa(byte[] value) {
        extDeviceConfig = new NxpUwbParameterTLV(
                NxpUwbDeviceConfigParameters.AOA_CALIB_CTRL_THRESHOLD_PDOA,
                value.length, value);
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * Enable CCC Debug Info
     */
    public NxpUwbDeviceConfigParameterBuilder setCccDebugInfoConfig(int value) {
        // The length is fixed at 4 on the assumption that getByteArray(int) produces 4 bytes.
        extDeviceConfig =
                new NxpUwbParameterTLV(NxpUwbDeviceConfigParameters.CCC_DEBUG_INFO_CONFIG,
                        4, NxpUwbUtil.getByteArray(value));
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * Set the Delay Calibration Values.
     */
    public NxpUwbDeviceConfigParameterBuilder setDelayCalibrationValue(short[] value) {
        // Each short takes 2 bytes, so a short[4] gives length 8.
        extDeviceConfig = new NxpUwbParameterTLV(
                NxpUwbDeviceConfigParameters.DELAY_CALIBRATION_VALUE,
                value.length * 2, NxpUwbUtil.getByteArray(value));
        addToList(extDeviceConfig);
        return this;
    }

    /**
     * DPD Wake up Source.
     */
    public NxpUwbDeviceConfigParameterBuilder setDpdWakeupSrc(byte srcbits) {
        extDeviceConfig = new NxpUwbParameterTLV(NxpUwbDeviceConfigParameters.DPD_WAKEUP_SRC, 1,
                new byte[]{srcbits});
        addToList(extDeviceConfig);
        return this;
    }
}
