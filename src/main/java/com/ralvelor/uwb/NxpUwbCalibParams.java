package com.ralvelor.uwb;

import android.util.Log;

/**
 * <p>
 * <code>NxpUwbCalibParams</code> is a class which can be used to get Calibration Id Value for each
 * param.
 *
 * @hide
 */
public class NxpUwbCalibParams implements Cloneable {

    /**
     * Tag used for logging clone failures.
     */
    private static final String TAG = "NxpUwbCalibParams";

    // Definition for Invalid param value
    static final byte INVALID_CALIB_PARAM                             = (byte) 0xFF;
    // Param definition for RF_XTAL_CAP_GM_Ctrl parameter supported
    static final byte RF_XTAL_CAP_GM_CTRL                             = (byte) 0x01;
    // Param definition for PA_PPA_CALIB_CTRL parameter supported
    static final byte PA_PPA_CALIB_CTRL                               = (byte) 0x61;
    // Param definition for AOA_ANTENNAS_PDOA_CALIB parameter supported
    static final byte AOA_ANTENNAS_PDOA_CALIB                         = (byte) 0x62;
    // Param definition for AOA_ANTENNAS_MULTIPOINT_CALIB parameter supported
    static final byte AOA_ANTENNAS_MULTIPOINT_CALIB                   = (byte) 0x63;
    // Param definition for TX_ANT_DELAY_CALIB parameter supported
    static final byte TX_ANT_DELAY_CALIB                              = (byte) 0x64;
    // Param definition for AOA_THRESHOLD_PDOA parameter supported
    static final byte AOA_THRESHOLD_PDOA                              = (byte) 0x66;
    // Param definition for RSSI_CALIB_CONSTANT_PER_ANTENNA parameter supported
    static final byte RSSI_CALIB_CONSTANT_PER_ANTENNA                 = (byte) 0x69;
    // Param definition for SNR_CALIB_CONSTANT_PER_ANTENNA parameter supported
    static final byte SNR_CALIB_CONSTANT_PER_ANTENNA                  = (byte) 0x68;
    // Param definition for TX_TEMPERATURE_COMP_PER_ANTENNA parameter supported
    static final byte TX_TEMPERATURE_COMP_PER_ANTENNA                 = (byte) 0x67;
    // Param definition for TR3A_LO_CALIB parameter supported
    static final byte TR3A_LO_CALIB                                   = (byte) 0x20;
    // Param definition for TR3B_LO_CALIB parameter supported
    static final byte TR3B_LO_CALIB                                   = (byte) 0x21;
    // Param definition for XTAL_CAP_32_KHZ parameter supported
    static final byte XTAL_CAP_32_KHZ                                 = (byte) 0x22;
    // Param definition for SEC_RF_XTAL_CAP_GM_Ctrl parameter supported
    static final byte SEC_RF_XTAL_CAP_GM_CTRL                         = (byte) 0x02;
    // Param definition for SEC_TX_ANT_DELAY parameter supported
    static final byte SEC_TX_ANT_DELAY                                = (byte) 0x0E;
    // Param definition for SEC_RX_ANT_DELAY parameter supported
    static final byte SEC_RX_ANT_DELAY                                = (byte) 0x0F;
    // Param definition for Platform_id  parameter supported
    static final byte PLATFORM_ID                                     = (byte) 0x5C;
    // Param definition for config_version parameter supported
    static final byte CONFIG_VERSION                                  = (byte) 0x5D;
    // Param definition for VCOPLLID parameter supported
    static final byte VCO_PLL_ID                                      = (byte) 0x00;
    // Param definition for RX_Ant_Delay parameter supported
    static final byte RX_ANT_DELAY                                    = (byte) 0x02;
    // Param definition for PDOA_OFFSET parameter supported
    static final byte PDOA_OFFSET                                     = (byte) 0x03;
    // Param definition for TX_POWER_PER_ANTENNA parameter supported
    static final byte TX_POWER_PER_ANTENNA                            = (byte) 0x04;
    //  Param definition for AOA_Phaseflip_Antspacing parameter supported
    static final byte AOA_PHASEFLIP_ANTSPACING                        = (byte) 0x05;
    // Param definition for MANUAL_TX_POW_CTRL parameter supported
    static final byte MANUAL_TX_POW_CTRL                              = (byte) 0x60;

    /**
     * Unlike the other names, this value carries the CALIB_PARAM_ prefix; callers must pass this
     * exact string.
     */
    public static final String CALIB_PARAM_RF_XTAL_CAP_GM_CTRL = "CALIB_PARAM_RF_XTAL_CAP_GM_CTRL";
    public static final String CALIB_PARAM_PA_PPA_CALIB_CTRL = "PA_PPA_CALIB_CTRL";
    public static final String CALIB_PARAM_AOA_ANTENNAS_PDOA_CALIB = "AOA_ANTENNAS_PDOA_CALIB";
    public static final String CALIB_PARAM_AOA_ANTENNAS_MULTIPOINT_CALIB
            = "AOA_ANTENNAS_MULTIPOINT_CALIB";
    public static final String CALIB_PARAM_TX_ANT_DELAY_CALIB = "TX_ANT_DELAY_CALIB";
    public static final String CALIB_PARAM_AOA_THRESHOLD_PDOA = "AOA_THRESHOLD_PDOA";
    public static final String CALIB_PARAM_RSSI_CALIB_CONSTANT_PER_ANTENNA
            = "RSSI_CALIB_CONSTANT_PER_ANTENNA";
    public static final String CALIB_PARAM_SNR_CALIB_CONSTANT_PER_ANTENNA
            = "SNR_CALIB_CONSTANT_PER_ANTENNA";
    public static final String CALIB_PARAM_TX_TEMPERATURE_COMP_PER_ANTENNA
            = "TX_TEMPERATURE_COMP_PER_ANTENNA";
    public static final String CALIB_PARAM_TR3A_LO_CALIB = "TR3A_LO_CALIB";
    public static final String CALIB_PARAM_TR3B_LO_CALIB = "TR3B_LO_CALIB";
    public static final String CALIB_PARAM_XTAL_CAP_32_KHZ = "XTAL_CAP_32_KHZ";
    public static final String CALIB_SEC_PARAM_RF_XTAL_CAP_GM_CTRL = "SEC_RF_XTAL_CAP_GM_CTRL";
    public static final String CALIB_SEC_PARAM_TX_ANT_DELAY = "SEC_TX_ANT_DELAY";
    public static final String CALIB_SEC_PARAM_RX_ANT_DELAY = "SEC_RX_ANT_DELAY";
    public static final String CALIB_PARAM_PLATFORM_ID = "PLATFORM_ID";
    public static final String CALIB_PARAM_CONFIG_VERSION = "CONFIG_VERSION";
    public static final String CALIB_PARAM_VCO_PLL_ID = "VCO_PLL_ID";
    /**
     * Maps to 0x02, the same ID as SEC_RF_XTAL_CAP_GM_CTRL, so the ID alone cannot tell the two
     * apart.
     */
    public static final String CALIB_PARAM_RX_ANT_DELAY = "RX_ANT_DELAY";
    public static final String CALIB_PARAM_PDOA_OFFSET = "PDOA_OFFSET";
    public static final String CALIB_PARAM_TX_POWER_PER_ANTENNA = "TX_POWER_PER_ANTENNA";
    public static final String CALIB_PARAM_AOA_PHASEFLIP_ANTSPACING = "AOA_PHASEFLIP_ANTSPACING";
    public static final String CALIB_PARAM_MANUAL_TX_POW_CTRL = "MANUAL_TX_POW_CTRL";
    /**
     * Has no case in getParamId, so looking it up returns INVALID_CALIB_PARAM.
     */
    public static final String CALIB_PARAM_DELAY_CALIB_PER_RX_ANT = "DELAY_CALIB_PER_RX_ANT";

    /**
     * shared instance
     */
    private static volatile NxpUwbCalibParams instance = new NxpUwbCalibParams();

    /**
     * gets a copy of the shared NxpUwbCalibParams instance
     * @return NxpUwbCalibParams instance
     */
    public static NxpUwbCalibParams getInstance(){
        // Every caller gets its own shallow copy; the shared instance itself is never handed out.
        return instance.clone();
    }
    /** private constructor; instances are obtained through getInstance()*/
    private NxpUwbCalibParams(){

    }
    @Override
    public NxpUwbCalibParams clone() {
        try{
            // The class implements Cloneable, so this call does not throw in practice.
            return (NxpUwbCalibParams)super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG,"error in cloning the object"+e);
        }
        // Reached only when cloning fails, in which case getInstance returns null.
        return null;
    }

    /**
     * Get the calibration param ID for a calibration param name.
     *
     * @param CALIB_id will be CALIB param name.
     * @return param ID, or INVALID_CALIB_PARAM if the name is unknown
     */
    public byte getParamId(String CALIB_id) {
        // Stays at the default for unknown names because the switch has no default branch.
        byte param_id = INVALID_CALIB_PARAM;
        // A switch on a String throws NullPointerException when CALIB_id is null.
        switch (CALIB_id) {
                case CALIB_PARAM_RF_XTAL_CAP_GM_CTRL:
                        param_id = RF_XTAL_CAP_GM_CTRL;
                        break;
                case CALIB_PARAM_PA_PPA_CALIB_CTRL:
                        param_id = PA_PPA_CALIB_CTRL;
                        break;
                case CALIB_PARAM_AOA_ANTENNAS_PDOA_CALIB:
                        param_id = AOA_ANTENNAS_PDOA_CALIB;
                        break;
                case CALIB_PARAM_AOA_ANTENNAS_MULTIPOINT_CALIB:
                        param_id = AOA_ANTENNAS_MULTIPOINT_CALIB;
                        break;
                case CALIB_PARAM_TX_ANT_DELAY_CALIB:
                        param_id = TX_ANT_DELAY_CALIB;
                        break;
                case CALIB_PARAM_AOA_THRESHOLD_PDOA:
                        param_id = AOA_THRESHOLD_PDOA;
                        break;
                case CALIB_PARAM_RSSI_CALIB_CONSTANT_PER_ANTENNA:
                        param_id = RSSI_CALIB_CONSTANT_PER_ANTENNA;
                        break;
                case CALIB_PARAM_SNR_CALIB_CONSTANT_PER_ANTENNA:
                        param_id = SNR_CALIB_CONSTANT_PER_ANTENNA;
                        break;
                case CALIB_PARAM_TX_TEMPERATURE_COMP_PER_ANTENNA:
                        param_id = TX_TEMPERATURE_COMP_PER_ANTENNA;
                        break;
                case CALIB_PARAM_TR3A_LO_CALIB:
                        param_id = TR3A_LO_CALIB;
                        break;
                case CALIB_PARAM_TR3B_LO_CALIB:
                        param_id = TR3B_LO_CALIB;
                        break;
                case CALIB_PARAM_XTAL_CAP_32_KHZ:
                        param_id = XTAL_CAP_32_KHZ;
                        break;
                case CALIB_SEC_PARAM_RF_XTAL_CAP_GM_CTRL:
                        param_id = SEC_RF_XTAL_CAP_GM_CTRL;
                        break;
                case CALIB_SEC_PARAM_TX_ANT_DELAY:
                        param_id = SEC_TX_ANT_DELAY;
                        break;
                case CALIB_SEC_PARAM_RX_ANT_DELAY:
                        param_id = SEC_RX_ANT_DELAY;
                        break;
                case CALIB_PARAM_PLATFORM_ID:
                        param_id = PLATFORM_ID;
                        break;
                case CALIB_PARAM_CONFIG_VERSION:
                        param_id = CONFIG_VERSION;
                        break;
                case CALIB_PARAM_VCO_PLL_ID:
                        param_id = VCO_PLL_ID;
                        break;
                case CALIB_PARAM_RX_ANT_DELAY:
                        param_id = RX_ANT_DELAY;
                        break;
                case CALIB_PARAM_PDOA_OFFSET:
                        param_id = PDOA_OFFSET;
                        break;
                case CALIB_PARAM_TX_POWER_PER_ANTENNA:
                        param_id = TX_POWER_PER_ANTENNA;
                        break;
                case CALIB_PARAM_AOA_PHASEFLIP_ANTSPACING:
                        param_id = AOA_PHASEFLIP_ANTSPACING;
                        break;
                case CALIB_PARAM_MANUAL_TX_POW_CTRL:
                        param_id = MANUAL_TX_POW_CTRL;
                        break;
        }
        // Returns 0xFF for an unknown name; callers should test for it before sending the ID.
        return param_id;
    }
}
