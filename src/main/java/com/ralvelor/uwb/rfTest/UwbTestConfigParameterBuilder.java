package com.ralvelor.uwb.rfTest;

import com.ralvelor.uwb.NxpUwbParameterTLV;
import com.ralvelor.uwb.NxpUwbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects test configuration TLVs in insertion order, keeping one entry per parameter.
 */
public final class UwbTestConfigParameterBuilder {
    private List<NxpUwbParameterTLV> mTestConfigParamList = new ArrayList<NxpUwbParameterTLV>();
    NxpUwbParameterTLV testAppConfig;

    /***
     *
     * to verify the parameter exists in the list, if exist, replaced.
     */
    public void addToList(NxpUwbParameterTLV mTestAppConfig) {
        // Replacement relies on NxpUwbParameterTLV equality; if equality looks only at the tag, a
        // repeated setter keeps the original position and takes the new value.
        if (mTestConfigParamList.contains(mTestAppConfig)) {
            int index = this.mTestConfigParamList.indexOf(mTestAppConfig);
            if (index != -1) {
                mTestConfigParamList.set(index, mTestAppConfig);
            }
        } else {
            mTestConfigParamList.add(mTestAppConfig);
        }
    }

    /***
     *
     * returns the parameter list
     * @return list of test parameter.
     */
    public List<NxpUwbParameterTLV> get() {
        // Returns a copy, so callers cannot change the builder's list.
        return new ArrayList<NxpUwbParameterTLV>(mTestConfigParamList);
    }

    /***
     *
     * @param value sets the agc gain value rx.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setAgcGainValRx(short value) {
        // Unlike UwbTestConfigInfo.getParamType, which returns a size code, these lengths are real
        // byte counts: 2 for a short and 4 for an int.
        testAppConfig = new NxpUwbParameterTLV("AGC_GAIN_VAL_RX", (byte) 2,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param numOfPkts sets the number of packets to be sent for loopback test.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setNumOfPkts(int numOfPkts) {
        // Each int setter stores a 4-byte value built by NxpUwbUtil.getByteArray; its byte order
        // comes from that helper.
        testAppConfig = new NxpUwbParameterTLV("NUM_OF_PACKETS", (byte) 4,
                                         NxpUwbUtil.getByteArray(numOfPkts));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the bit to enabled or disable ranging phr.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setPhrRangingBit(byte value) {
        testAppConfig = new NxpUwbParameterTLV("PHR_RANGING_BIT", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the PSDU size to be randomize.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setRandomPsduSize(byte value) {
        testAppConfig = new NxpUwbParameterTLV("RANDOMIZE_PSDU", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the time to fill the last bits of the Rx time stamp value.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setRmarkerRxStart(int value) {
        testAppConfig = new NxpUwbParameterTLV("RMARKER_RX_START", (byte) 4,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the time to fill the last bits of the TX time stamp value.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setRmarkerTxStart(int value) {
        testAppConfig = new NxpUwbParameterTLV("RMARKER_TX_START", (byte) 4,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets 0x00 to disable RSSI compensation
     *              and  0x01 to enabled RSSI compensation.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setRssiCalibrationOpt(byte value) {
        testAppConfig = new NxpUwbParameterTLV("RSSI_CALIBRATION_OPT", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the frequency of the UWB radiation.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setSingleToneFrequency(int value) {
        testAppConfig =  new NxpUwbParameterTLV("SINGLE_TONE_FREQUENCY", (byte) 4,
                                          NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the bitmap STS.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setStsDetectBitmapEn(byte value) {
        testAppConfig = new NxpUwbParameterTLV("STS_DETECT_BITMAP_EN", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the STS index auto increment.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setStsIndexAutoInc(byte value) {
        testAppConfig = new NxpUwbParameterTLV("STS_INDEX_AUTO_INCR", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the gap between the two consecutive UWB packets.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setTGap(int value) {
        testAppConfig = new NxpUwbParameterTLV("T_GAP", (byte) 4,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the frame period to be used between frames (measured in multiple of 512/499
     *         = 1.02564 us ).
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setTStart(int value) {
        testAppConfig = new NxpUwbParameterTLV("T_START", (byte) 4,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the interval, i.e The time interval within which a frame shall be
     * transmitted randomly (measured in multiple of 512/499 = 1.02564 us), = (t_gap + t_start)
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setTWin(int value) {
        testAppConfig = new NxpUwbParameterTLV("T_WIN", (byte) 4,
                                        NxpUwbUtil.getByteArray(value));
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the two option:
     *                        0x00 : Make sure that different STS key shall be used for last
     * consecutive 3 packets.
     *                        0x01 : For debugging purpose, Use same STS key as passed in Init to
     * be used.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setTestSessionSTSKeyOpt(byte value) {
        testAppConfig = new NxpUwbParameterTLV("TEST_SESSION_STS_KEY_OPT", (byte) 1,
                                         new byte[]{value});
        addToList(testAppConfig);
        return this;
    }

    /***
     *
     * @param value sets the tx calibration power modes.
     * @return UwbTestConfigParameterBuilder object
     */
    public UwbTestConfigParameterBuilder setTxPowerCalibrationMode(byte value) {
        testAppConfig =  new NxpUwbParameterTLV("TX_POWER_CALIBRATION_MODE", (byte) 1,
                                          new byte[]{value});
        addToList(testAppConfig);
        return this;
    }
}
