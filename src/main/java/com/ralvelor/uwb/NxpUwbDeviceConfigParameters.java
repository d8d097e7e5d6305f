package com.ralvelor.uwb;

/**
 * Enumeration of ext device config parameters <P>Device config parameter is the set of
 * configurations defined by NXP to get and set.</P>
 *
 * @hide
 */
public class NxpUwbDeviceConfigParameters {

    /**
     * Delay calibration Value
     */
    public static final String DELAY_CALIBRATION_VALUE = "DELAY_CALIBRATION_VALUE";

    /**
     * AOA Calibration ctrl value
     */
    public static final String AOA_CALIBRATION_CTRL = "AOA_CALIBRATION_CTRL";

    /**
     * DPD Wakeup Source
     */
    public static final String DPD_WAKEUP_SRC = "DPD_WAKEUP_SRC";

    /**
     * CCC debug info config
     */
    public static final String CCC_DEBUG_INFO_CONFIG = "CCC_DEBUG_INFO_CONFIG";

    /**
     * AOA calibration values of channel 5 with Ant Pair 1.
     */
    public static final String AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5 =
            "AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH5";

    /**
     * AOA calibration values of channel 9 with Ant Pair 1.
     */
    public static final String AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9 =
            "AOA_CALIB_CTRL_RX_ANT_PAIR_1_CH9";

    /**
     * AOA calibration values of channel 5 with Ant Pair 2.
     */
    public static final String AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5 =
            "AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH5";

    /**
     * AOA calibration values of channel 9 with Ant Pair 2.
     */
    public static final String AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9 =
            "AOA_CALIB_CTRL_RX_ANT_PAIR_2_CH9";

    /**
     * AOA calibration Cal span for all Channel.
     */
    public static final String AOA_CALIB_CTRL_SPAN = "AOA_CALIB_CTRL_SPAN";

    /**
     * AOA calibration Cal step size for all Channel.
     */
    public static final String AOA_CALIB_CTRL_STEPS = "AOA_CALIB_CTRL_STEPS";

    /**
     * AOA calibration Cal threshold PDOA for all Channel.
     */
    public static final String AOA_CALIB_CTRL_THRESHOLD_PDOA =
            "AOA_CALIB_CTRL_THRESHOLD_PDOA";

}
