package com.ralvelor.uwb;

/**
 * This class specifies the constant values for currently Supported UWB Extended Config Parameters
 *
 */
public class NxpUwbConfigParameters {
    /**
     * To enable/disable Adaptive Hopping Threshold
     * </p><br>Range 0 to 100
     */
    public static final String ADAPTIVE_HOPPING_THRESHOLD = "ADAPTIVE_HOPPING_THRESHOLD";

    /**
     * RX Antenna Configuration
     * </p><br>Parameters:
     * <br>(0) antennaId
     * <br>(1) List of antenna IDs for which combination needs to be evaluated
     */
    public static final String ANTENNAS_CONFIG_RX = "ANTENNAS_CONFIG_RX";

    /**
     *  TX Antenna Configuration
     *  </p><br>Parameters:
     *  <br>(0) List of antenna IDs for TX
     */
    public static final String ANTENNAS_CONFIG_TX = "ANTENNAS_CONFIG_TX";

    /**
     * Authenticity Tag
     * </p><br>Range 0 to 32
     */
    public static final String AUTHENTICITY_TAG = "AUTHENTICITY_TAG";

    /**
     * Auto Tx Antenna Switch Enable/disable.
     * </p><br>Range 0/1
     */
    public static final String AUTO_TX_ANTENNA_SWITCH_ENABLE = "AUTO_TX_ANTENNA_SWITCH_ENABLE";

    /**
     * To enable/disable CIR Capture Mode
     * </p><br>Range 0/1
     */
    public static final String CIR_CAPTURE_MODE = "CIR_CAPTURE_MODE";

    /**
     * To enable/disable Cir Log.
     * </p><br>Range 0/1
     */
    public static final String CIR_LOG_NTF = "CIR_LOG_NTF";

    /**
     * Enable Fom
     * </p><br>Range 0/1
     */
    public static final String ENABLE_FOM = "ENABLE_FOM";

    /**
     * MAC Configuration
     * </p><br>mac Cfg Required for ULL Packet(STS Packet Only)  </p>
     * <p>
     * All bits reserved bits shall be set to ‘0’.
     * <p>
     * The below bits are not part of supported UCI specifications.
     * <br>bit0 : enable_duration_mflag - Duration M (SP1 & SP3: RFRAME M times)
     * <br>bit1 : enable_tx_timeout (OPTIONAL)
     * <br>bit[2:7] : RFU
     */
    public static final String MAC_CFG = "MAC_CFG";

    /**
    * MAC Payload Encryption
    * </p><br>Range: 0b0000XYYY - 0b1111XYYY
    */
    public static final String MAC_PAYLOAD_ENCRYPTION = "MAC_PAYLOAD_ENCRYPTION";

    /**
     * To enable/disable Psdu Log.
     * </p><br>Range: 0/1
     */
    public static final String PSDU_LOG_NTF = "PSDU_LOG_NTF";

    /**
     * To enable/disable Rframe Log.
     * </p><br>Range: 0/1
     */
    public static final String RFRAME_LOG_NTF = "RFRAME_LOG_NTF";

    /**
     * Sets number of samples to compute the average RSSI. Should be performed using the UWB_SESSION_SET_APP_CONFIG_CMD method after creating the UWB Session.
     * </p>Range 0 : disabled, 1 to 64 :Number of samples
     */
    public static final String RSSI_AVG_FILT_CNT = "RSSI_AVG_FILT_CNT";

    /**
     * RX NBIC Configuration config for the NBIC filter.
     */
    public static final String RX_NBIC_CONFIG = "RX_NBIC_CONFIG";

    /**
     * RX Antenna Polarization Option.
     */
    public static final String RX_ANTENNA_POLARIZATION_OPTION = "RX_ANTENNA_POLARIZATION_OPTION";

    /**
     * To Send session scheduled status.
     * </p><br>Range:
     * <br>0x00 : Send session scheduled status only when it changes
     * <br>0x01 : Send session scheduled status on every session scheduled status change
     */
    public static final String SCHEDULER_STATUS_NTF = "SCHEDULER_STATUS_NTF";

    /**
     * Receive buffer block size of each OFDMA sessionThe Client shall set it to 0xFF (hexadecimal)
     * Every time When we create a new UWB session in OFDMA mode
     * The Client sets this parameter every time before calling SESSION_INIT API
     * </p><br>Range 0 to 255
     */
    public static final String SESSION_INBAND_DATA_RX_BLOCKS = "SESSION_INBAND_DATA_RX_BLOCKS";

    /**
     * Transmit buffer block size of each OFDMA sessionThe Client shall set it to 0xFF (hexadecimal)
     * Every time When we create a new UWB session in OFDMA mode
     * The Client sets this parameter every time before calling SESSION_INIT API when it reboots
     * </p><br>Range 0 to 255
     */
    public static final String SESSION_INBAND_DATA_TX_BLOCKS = "SESSION_INBAND_DATA_TX_BLOCKS";

    /**
     * The number of session updates that need to be skipped to filter SESSION_INFO_NTF
     * </p><br>Range : 0/1-255
     */
    public static final String SESSION_INFO_NTF_FILTER_NUM = "SESSION_INFO_NTF_FILTER_NUM";

    /**
     * To configure the number of schedule attempts
     * </p><br>Range : 0-255
     */
    public static final String SESSION_SCHED_ATTEMPTS = "SESSION_SCHED_ATTEMPTS";

    /**
     * To configure the number of synchronization attempts
     * </p><br>Range : 0-255
     */
    public static final String SESSION_SYNC_ATTEMPTS = "SESSION_SYNC_ATTEMPTS";

    /**
     * To configure the non-STS Payload tx power option
     * </p><br>Range: 0,1
     */
    public static final String TX_ADAPTIVE_PAYLOAD_POWER = "TX_ADAPTIVE_PAYLOAD_POWER";

    /**
     * Enables or disables FCC specific TX power mitigation settings that reduce the transmit power (in dB) from the chip’s value for maximum outband power.
     * </p><br>Range: 0 to 2
     */
    public static final String TX_POWER_DELTA_FCC = "TX_POWER_DELTA_FCC";

    /**
     * To configure the Tx power temperature compensation scheme
     * </p><br>Different steps and different compensation options are available
     * </p><br>00h : 1.5 dB step with temperature compensation
     * <br>01h : 1.5 dB step without temperature compensation
     * <br>10h : 0.5dB step with temperature compensation
     * <br>11h : 0.5dB step without temperature compensation
     * <br>12h-FFh: Reserved
     */
    public static final String TX_POWER_TEMP_COMPENSATION = "TX_POWER_TEMP_COMPENSATION";

    /**
     * MAC_FRAME_FORMAT - 1 octets - Configure the UL-TDOA MAC frame format of Anchor device
     * ISO/IEC 24730-62:2013 16-bit mode
     */
    public static final String ULTDOA_MAC_FRAME_FORMAT = "ULTDOA_MAC_FRAME_FORMAT";

    /**
     * Configure the maximum number of Wi-Fi neighbors detected at each Wi-Fi coexistence event
     */
    public static final String WIFI_COEX_MAX_TOLERANCE_COUNT = "WIFI_COEX_MAX_TOLERANCE_COUNT";

    /**
     * The ranging ID multiplier
     */
    public static final String RAN_MULTIPLIER =  "RAN_MULTIPLIER";

    /**
     * Last STS Index
     */
    public static final String LAST_STS_INDEX = "LAST_STS_INDEX";

}
