/*
 * Collects numeric codes for the UWB package, with nothing computed. It holds int status and error
 * codes; byte ids for SE and UWB test modes, RX modes and session types; device states;
 * measurement types; and GPIO pin settings and bit masks. Values repeat across groups, so a number
 * identifies a constant only together with the kind of field it came from.
 */
package com.ralvelor.uwb;

/**
 * Nxp Constant class.
 *
 */
public final class NxpUwbConstants {

    /*
     * Status codes
     */
    public static final int UWB_STATUS_OK = 0;
    /**
     * The first eleven status codes run from 0 to 10 without gaps. From 0x0B on, the values are
     * sparse.
     */
    public static final int UWB_STATUS_FAILED = 1;
    public static final int UWB_STATUS_DEVICE_NOT_INITIALIZED= 2 ;
    public static final int UWB_STATUS_SESSION_NOT_INITIALIZED = 3;
    public static final int UWB_STATUS_SESSION_DUPLICATE = 4;
    public static final int UWB_STATUS_SESSION_NOT_ACTIVE = 5;
    public static final int UWB_STATUS_INVALID_PARAMETER = 6;
    public static final int UWB_STATUS_INVALID_PARAMETER_VALUE = 7;
    public static final int UWB_STATUS_SESSION_ACTIVE_ERROR = 8;
    public static final int UWB_STATUS_MAX_PSDU_SIZE_EXCEEDED = 9;
    public static final int UWB_STATUS_PARAM_LENGTH_NOT_SUPPORTED = 10;
    /**
     * 0x0B is also UWB_SESSION_FAILED_WITH_NO_RNGDATA_IN_ESE, and 0xC below is also
     * UWB_SESSION_FAILED_WITH_KEY_FETCH_FAILURE. Such pairs cannot both be case labels in one
     * switch, because that would be a duplicate label.
     */
    public static final int UWB_STATUS_INVALID_AUTH_TAG_OPTION = 0x0B;
    public static final int UWB_STATUS_OPERATION_IN_PROGRESS = 0xC;
    public static final int UWB_STATUS_ERROR_SESSION_NOT_EXIST = 0x11;
    public static final int UWB_STATUS_RANGING_PHY_RX_PROCESSING_TIME_ERROR = 0x8B;
    public static final int UWB_SESSION_STOPPED_WITH_IN_BAND_SIGNAL = 0x0E;
    /**
     * Session reason codes reuse the small numbers of the status block. For example, 0x02 here is
     * also UWB_STATUS_DEVICE_NOT_INITIALIZED, and 0x01 on the next line is also UWB_STATUS_FAILED.
     */
    public static final int UWB_SESSION_STOPPED_WITH_MAX_RR_RETRY_COUNT_REACHED = 0x02;
    public static final int UWB_SESSION_IS_READY_TO_START = 0x01;
    public static final int UWB_SESSION_CONFIG_ERROR_SLOT_LENTGH_NOT_SUPPORTED= 0x03;
    public static final int UWB_SESSION_CONFIG_ERROR_SLOTS_PER_RR_NOT_SUFFICIENT = 0x04;
    public static final int UWB_SESSION_CONFIG_ERROR_MAC_ADDRESS_MODE_NOT_SUPPORTED = 0x05;
    public static final int UWB_SESSION_CONFIG_ERROR_INVALID_RANGING_INTERVAL  = 0x06;
    public static final int UWB_SESSION_CONFIG_ERROR_DYNAMIC_STS_NOT_SUPPORTED = 0x0D;
    public static final int UWB_SESSION_STOPPED_WITH_MAX_NUMBER_OF_MEASUREMENTS_REACHED = 0x09;
    public static final int UWB_SESSION_RSN_URSK_TTL_MAX_VALUE_REACHED = 0x0A;
    public static final int UWB_SESSION_FAILED_WITH_NO_RNGDATA_IN_ESE  = 0x0B;
    public static final int UWB_SESSION_FAILED_WITH_KEY_FETCH_FAILURE  = 0x0C;


    public static final int UWB_SE_STATE_RESET = 0x03;

    public static final int UWB_CONTENTION_BASED_RANGING_MAX_RANGING_REPLY_TIME_EXCEEDED = 0x39;
    public static final int UWB_CONTENTION_BASED_RANGING_INVALID_ROUND_HOPPING_MODE = 0x38;
    public static final int UWB_CONTENTION_BASED_RANGING_INVALID_STS_CONFIG = 0x37;
    public static final int UWB_CONTENTION_BASED_RANGING_INVALID_PPDU_CONFIG = 0x36;
    public static final int UWB_CONTENTION_BASED_RANGING_INVALID_RANGING_METHOD = 0x35;
    public static final int UWB_CONTENTION_BASED_RANGING_INVALID_RANGING_ROUND_CONTROL_CONFIG = 0x34;
    public static final int UWB_ONE_WAY_RANGING_INVALID_BLINK_RANDOM_INTERVAL = 0x3B;
    public static final int UWB_AOA_NOT_SUPPORTED_IN_SINGLE_RX = 0x3A;
    public static final int UWB_ONE_WAY_RANGING_UNSUPPORTED_RANGING_LIMIT = 0x44;
    public static final int UWB_STS_CONFIG_PHY_ACCESS_INVALID_MULTI_NODE_MODE = 0x3D;
    public static final int UWB_STS_CONFIG_PHY_ACCESS_INVALID_MAC_ADDRESS_MODE = 0x3C;
    /**
     * 0x11 is also the value of UWB_STATUS_ERROR_SESSION_NOT_EXIST.
     */
    public static final int UWB_PRF_MODE_BPRF_INVALID_PSDU_DATA_RATE = 0x11;
    public static final int UWB_PRF_MODE_BPRF_INVALID_PREAMBLE_DURATION = 0x12;
    public static final int UWB_PRF_MODE_BPRF_INVALID_STS_LENGTH = 0x41;

    /**
     * Nxp UWB SE Test mode Types
     */

    public static final byte SE_LOOP_BACK_TEST = 0x00;
    public static final byte SE_CONNECTIVITY_TEST = 0x01;

    /**
     * Nxp UWB Test mode Types
     */

    public static final byte UWB_PERIODIC_TX_TEST_MODE =  0x0;
    public static final byte UWB_PER_RX_TEST_MODE  =      0x1;
    public static final byte UWB_LOOPBACK_TEST_MODE =     0x2;
    /**
     * UART_TEST shares 0x2 with UWB_LOOPBACK_TEST_MODE, and NOISE_POWER_TEST shares 0x3 with
     * UWB_RX_TEST_MODE. So a test-mode byte of 2 or 3 maps back to two names.
     */
    public static final byte UART_TEST =                  0x2;
    public static final byte UWB_RX_TEST_MODE =           0x3;
    public static final byte UWB_SR_RX_TEST_MODE =        0x4;
    public static final byte NOISE_POWER_TEST =           0x3;

    /*
     * RX Mode
     */
    public static final byte RX_MODE_TOA = 0x00;
    public static final byte RX_MODE_AOA = 0x01;
    /**
     * RX modes skip 0x02; the defined values are 0x00, 0x01, 0x03 and 0x04.
     */
    public static final byte RX_MODE_RFM_TOA = 0x03;
    public static final byte RX_MODE_RFM_AOA = 0x04;

    public static final byte SESSION_TYPE_RANGING = 0x00;
    /**
     * 0xD0 is 208, above the byte maximum of 127, so the cast is required and the stored value is
     * -48. Compare against this field, not the literal 0xD0: after promotion to int, -48 never
     * equals 208.
     */
    public static final byte SESSION_TYPE_TESTMODE = (byte)0xD0;
    public static final byte TX_ANTENNA_ID_INVALID = 0x00;


    /**
     * These two session codes fill 0x07 and 0x08, between
     * UWB_SESSION_CONFIG_ERROR_INVALID_RANGING_INTERVAL (0x06) and
     * UWB_SESSION_STOPPED_WITH_MAX_NUMBER_OF_MEASUREMENTS_REACHED (0x09).
     */
    public static final int UWB_SESSION_INVALID_RFRAME_CONFIG  = 0x08;
    public static final int UWB_SESSION_INVALID_STS_CONFIG = 0x07;

    public static final int UWB_DEVICE_ROLE_RESPONDER = 0x00;

    public static final int UWB_STS_LEN_INVALID_SLOT_DURATION = 0x2B;
    public static final int UWB_RANGING_METHOD_INVALID_MAC_CFG = 0x2C;
    public static final int UWB_INVALID_NUM_OF_CONTROLEES = 0x2D;
    public static final int UWB_TIME_SCHED_RANGING_MAX_RANGING_REPLY_TIME_EXCEEDED = 0x2E;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_DST_ADDRESS_LIST = 0x2F;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_SUB_SESSION_ID_IN_PHY_ACCESS_USECASE = 0x30;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_RESULT_REPORT_CONFIG = 0x31;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_RANGING_ROUND_CONTROL_CONFIG = 0x32;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_MAX_TDOA_SESSION_COUNT_REACHED = 0x33;
    public static final int UWB_PRF_MODE_BPRF_INVALID_SFD_ID = 0x10;
    public static final int UWB_PRF_MODE_BPRF_INVALID_PREAMBLE_CODE_INDEX = 0xF;
    public static final int UWB_PRF_MODE_HPRF_INVALID_PREAMBLE_CODE_INDEX = 0x13;
    public static final int UWB_PRF_MODE_HPRF_INVALID_SFD_ID = 0x15;
    public static final int UWB_PRF_MODE_HPRF_INVALID_PSDU_DATA_RATE = 0x14;
    public static final int UWB_PSDU_DATA_RATE_INVALID_STS_LENGTH = 0x16;
    public static final int UWB_PSDU_DATA_RATE_INVALID_PREAMBLE_DURATION = 0x17;
    public static final int UWB_NUM_OF_STS_SEGMENTS_INVALID_RFRAME_CONFIG = 0x20;
    public static final int UWB_PSDU_DATA_RATE_INVALID_RFRAME_CONFIG = 0x18;
    public static final int UWB_RX_MODE_INVALID_RX_ANT_PAIR_SELECTION = 0x19;
    public static final int UWB_DUAL_AOA_PREAMBLE_STS_INVALID_RX_MODE = 0x2A;
    public static final int UWB_DUAL_AOA_PREAMBLE_STS_INVALID_RFRAME_CONFIG = 0x49;
    public static final int UWB_STS_CONFIG_PHY_ACCESS_TEST_KDF_UNSUPPORTED = 0x40;
    public static final int UWB_RX_MODE_TOA_MODE_MISMATCH = 0x3F;
    public static final int UWB_FEATURE_NOT_SUPPORTED_FOR_MODEL_ID = 0x3E;
    public static final int UWB_DUPLICATE_DST_MAC_ADDRESS_DETECTED = 0x42;
    public static final int UWB_TIME_SCHED_RANGING_INVALID_ADAPTIVE_HOPPING_THRESHOLD = 0x43;
    public static final int UWB_DEFAULT_LIFECYCLE = 0x00;
    /**
     * Uwb State
     */
    public static final int UWB_DEVICE_STATE_READY = 0x01;
    public static final int UWB_DEVICE_STATE_RESET = 0x02;

    /**
     * Every other int constant in this class is zero or positive, so -1 cannot collide with
     * UWB_DEVICE_ROLE_RESPONDER or any code listed here.
     */
    public static final int UWB_DEVICE_ROLE_INVALID = -1 ;

    /**
     * These three are not final, so any code can reassign them, and they are not compile-time
     * constants, so they cannot serve as switch case labels. MEASUREMENT_TYPE_ULTDOA has no
     * initializer and holds the byte default 0 until assigned.
     */
    public static byte MEASUREMENT_TYPE_TWOWAY = 0x01;
    public static byte MEASUREMENT_TYPE_OWRAOA = 0x03;
    public static byte MEASUREMENT_TYPE_ULTDOA;

    public static final int NXP_UWB_STATUS_BINDING_SUCESSS = 0x50;
    public static final int NXP_UWB_STATUS_BINDING_FAILED = 0x51;
    public static final int NXP_UWB_STATUS_BINDING_LIMIT_REACHED = 0x52;
    /**
     * 0xA1 is 161, which fits this int field without the cast that SESSION_TYPE_TESTMODE's byte
     * needs.
     */
    public static final int NXP_SPECIFIC_DATA_WITH_MSG_CTRL = 0xA1;

    public static final int UWB_DEFAULT_MAX_PPM_VALUE = 100;
    public static final byte INPUT_PIN = 0x00;
    public static final byte OUTPUT_PIN = 0x01;
    public static final byte GPIO_STATE_LOW = 0x00;
    public static final byte GPIO_STATE_HIGH = 0x01;
    public static final byte GPIO_STATE_HI_Z = 0x02;
    /**
     * Each mask is a distinct single bit, from bit 0 (EF1) to bit 10 (GPIO4). Masks can be OR'd
     * together and tested with &; for example, GPIO6 | GPIO7 gives 0x000C. Bit order does not
     * follow GPIO numbering: GPIO2 and GPIO4 take the highest bits.
     */
    public static final int GPIO6_GPIO_MASK = 0x0004;
    public static final int GPIO7_GPIO_MASK = 0x0008;
    public static final int GPIO9_GPIO_MASK = 0x0010;
    public static final int GPIO10_GPIO_MASK = 0x0020;
    public static final int GPIO11_GPIO_MASK = 0x0040;
    public static final int GPIO12_GPIO_MASK = 0x0080;
    public static final int GPIO14_GPIO_MASK = 0x0100;
    public static final int GPIO2_GPIO_MASK = 0x0200;
    public static final int GPIO4_GPIO_MASK = 0x0400;
    public static final int EF1_GPIO_MASK   = 0x0001;
    public static final int EF2_GPIO_MASK   = 0x0002;
    public static final int UWB_DATA_WRITE_ERROR = 0x4D;
    /**
     * Both SSG constants are 0x00, so the value alone cannot tell them apart.
     */
    public static final byte SSG_SPECIFIC_DATA_V1_TWR_OWR_AOA =       0x00;
    public static final byte SSG_SPECIFIC_DATA_V1_RF =       0x00;
}
