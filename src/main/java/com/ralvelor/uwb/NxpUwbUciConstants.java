/*
 * Holds the numeric and string codes of the UWB UCI layer as plain constants, grouped by name
 * prefix: session states, device states, notification ids, status and reason codes, calibration
 * parameter ids, device names, field lengths and channel numbers. There are no methods or state;
 * callers compare received values against these fields or put them into outgoing messages. Several
 * groups reuse the same numbers, so a value means something only within its own group.
 */
package com.ralvelor.uwb;

public final class NxpUwbUciConstants {
  public static final int UWB_RF_TEST_SESSION_ID = 0;
  /**
   * Session states run 0 to 3, and the error state is the int 255. A status taken from a signed
   * byte must be widened unsigned, for example with & 0xFF, before it can equal 255.
   */
  public static final int UWB_SESSION_STATUS_INITIALIZED = 0;
  public static final int UWB_SESSION_STATUS_DEINITIALIZED = 1;
  public static final int UWB_SESSION_STATUS_ACTIVE = 2;
  public static final int UWB_SESSION_STATUS_IDLE = 3;
  public static final int UWB_SESSION_STATUS_ERROR = 255;
  public static final byte DEVICE_STATE_OFF = 0;
  public static final byte DEVICE_STATE_READY = 1;
  public static final byte DEVICE_STATE_ACTIVE = 2;
  /**
   * The byte -1 has the bit pattern 0xFF but widens to the int -1, not 255. It therefore matches
   * UWB_SESSION_STATUS_ERROR only after masking.
   */
  public static final byte DEVICE_STATE_ERROR = -1;
  /**
   * The three notification ids are 57, 58 and 59, although they are declared in a different order.
   */
  public static final int WLAN_UWB_IND_STATUS_NTF = 58;
  public static final int UWB_WLAN_IND_STATUS_NTF = 57;
  public static final int UWB_WLAN_COEX_MAX_GRANT_DURATION_EXCEEDED_WRN_NTF = 59;
  public static final int STATUS_CODE_FAILED = 2;
  public static final int STATUS_CODE_SYNTAX_ERROR = 3;
  public static final int STATUS_CODE_INVALID_RANGE = 5;
  public static final int STATUS_CODE_INVALID_MESSAGE_SIZE = 6;
  public static final int STATUS_CODE_COMMAND_RETRY = 10;
  public static final int STATUS_CODE_ERROR_SESSION_NOT_EXIST = 17;
  public static final int STATUS_CODE_ERROR_SESSION_DUPLICATE = 18;
  public static final int STATUS_CODE_ERROR_ACTIVE_SESSIONS_ONGOING = 22;
  public static final int STATUS_CODE_ERROR_ADDRESS_NOT_FOUND = 24;
  public static final int STATUS_CODE_ERROR_ADDRESS_ALREADY_PRESENT = 25;
  public static final int STATUS_CODE_DATA_PAYLOAD_SIZE_NOT_SUPPORTED = 49;
  public static final int STATUS_CODE_DATA_ID_NOT_SUPPORTED = 50;
  public static final int STATUS_CODE_DATA_TYPE_NOT_SUPPORTED = 51;
  public static final int STATUS_CODE_DATA_CHUNK_NOT_SUPPORTED = 52;
  /**
   * The data download codes cover 53 to 57 with 53 as success. They are not declared in numeric
   * order, so 54 appears last.
   */
  public static final int STATUS_CODE_DATA_DOWNLOAD_SUCCESS = 53;
  public static final int STATUS_CODE_DATA_DOWNLOAD_MEM_ALLOC_FAIL = 55;
  public static final int STATUS_CODE_DATA_DOWNLOAD_NOT_PRESENT = 57;
  public static final int STATUS_CODE_DATA_DOWNLOAD_IS_IN_USE = 56;
  public static final int STATUS_CODE_DATA_DOWNLOAD_FAILURE = 54;
  /**
   * UWB_STATUS_OK and STATUS_CODE_OK are both 0, so either one matches a success status.
   */
  public static final int UWB_STATUS_OK = 0;
  public static final int STATUS_CODE_OK = 0;
  public static final int STATUS_CODE_REJECTED = 1;
  public static final int STATUS_CODE_INVALID_PARAM = 4;
  /**
   * 181 is above the signed byte maximum of 127, so a status read as a byte must be masked with
   * 0xFF before comparing. For example, (byte) 181 is -75.
   */
  public static final int STATUS_CODE_ERROR_DATA_NOT_PRESENT = 181;
  public static final int STATUS_CODE_ERROR_SESSION_ACTIVE = 19;
  /**
   * The cast makes this -48. Compared with the int literal 0xD0 (208), it matches only if the
   * other side is masked or cast to byte as well.
   */
  public static final byte SESSION_TYPE_DEVICE_TEST_MODE = (byte) 0xD0;
  public static final int NXP_EXT_TEST_CONFIG_ID = 0xe5;
  public static final int CONFIG_DIGEST_ENABLED = 1;
  public static final int CONFIG_DIGEST_DISABLED = 0;
  /**
   * Keeps the low 13 bits of a bitmask; for example 0xFFFF & 0x1fff gives 0x1FFF.
   */
  public static final short UCI_CALIB_PARAM_BITMASK_MASK = 0x1fff;
  /**
   * Calibration parameter ids fall in three ranges: 0 to 5, 0x20 to 0x22, and 0x5c to 0x69.
   */
  public static final byte CALIB_PARAM_VCO_PLL_ID = 0;
  public static final byte CALIB_PARAM_RF_XTAL_CAP_GM_CTRL = 1;
  public static final byte CALIB_PARAM_RX_ANT_DELAY = 2;
  public static final byte CALIB_PARAM_PDOA_OFFSET = 3;
  public static final byte CALIB_PARAM_TX_POWER_PER_ANTENNA = 4;
  public static final byte CALIB_PARAM_AOA_PHASEFLIP_ANTSPACING = 5;
  public static final byte CALIB_PARAM_RSSI_CALIB_CONSTANT_PER_ANTENNA = 0x69;
  public static final byte CALIB_PARAM_SNR_CALIB_CONSTANT_PER_ANTENNA = 0x68;
  public static final byte CALIB_PARAM_TX_TEMPERATURE_COMP_PER_ANTENNA = 0x67;
  public static final byte CALIB_PARAM_AOA_THRESHOLD_PDOA = 0x66;
  public static final byte CALIB_PARAM_PDOA_MANUFACT_ZERO_OFFSET_CALIB = 0x65;
  public static final byte CALIB_PARAM_TX_ANT_DELAY = 0x64;
  public static final byte CALIB_PARAM_AOA_ANTENNAE_PDOA = 0x62;
  public static final byte CALIB_PARAM_AOA_ANTENNAE_MULTIPOINT = 0x63;
  public static final byte CALIB_PARAM_PA_PPA_CALIB_CTRL = 0x61;
  public static final byte CALIB_PARAM_MANUAL_TX_POW_CTRL = 0x60;
  public static final byte CALIB_PARAM_CONFIG_VERSION = (byte) 0x5d;
  public static final byte CALIB_PARAM_PLATFORM_ID = 0x5c;
  public static final byte CALIB_PARAM_TR3A_LO_CALIB = 0x20;
  public static final byte CALIB_PARAM_TR3B_LO_CALIB = 0x21;
  public static final byte CALIB_PARAM_XTAL_CAP_32_KHZ = 0x22;
  /**
   * These ids form a separate space from CALIB_PARAM_*. For example, 0x02 here names the crystal
   * cap control, while 2 in CALIB_PARAM_* names the RX antenna delay.
   */
  public static final byte CALIB_SEC_PARAM_RX_ANT_DELAY = 0x0F;
  public static final byte CALIB_SEC_PARAM_TX_ANT_DELAY = 0x0E;
  public static final byte CALIB_SEC_PARAM_RF_XTAL_CAP_GM_CTRL = 0x02;
  /**
   * The DO_ and OTP_ ids each restart at 0, and the OTP ids skip 5, 7 and 10.
   */
  public static final byte DO_CALIB_PARAM_VCO_PLL_ID = 0;
  public static final byte DO_CALIB_PARAM_PA_PPA_CALIB_CTRL = 1;
  public static final byte OTP_CALIB_PARAM_VCO_PLL_ID = 0;
  public static final byte OTP_CALIB_PARAM_TX_POWER_ID = 1;
  public static final byte OTP_CALIB_PARAM_XTAL_CAP_38_4_MHZ = 2;
  public static final byte OTP_CALIB_PARAM_RSSI_CALIB_CONSTANT1 = 3;
  public static final byte OTP_CALIB_PARAM_RSSI_CALIB_CONSTANT2 = 4;
  public static final byte OTP_CALIB_PARAM_TX_POW_PARAMETERS = 6;
  public static final byte OTP_CALIB_PARAM_PA_PPA_CALIB_CTRL = 8;
  public static final byte OTP_CALIB_PARAM_TX_TEMPARATURE_COMP = 9;
  public static final byte OTP_CALIB_PARAM_DELAY_CALIBRATION_VALUE = 11;
  public static final byte OTP_CALIB_PARAM_PDOA_MFG_0_OFFSET_CALIB = 12;
  public static final byte OTP_CALIB_PARAM_AOA_ANT_MULTIPOINT_CALIB = 13;
  public static final String UWB_DEVICE_NAME_H1 = "SR1";
  public static final String UWB_DEVICE_NAME_H2 = "SR2";
  public static final String UWB_DEVICE_NAME_H3 = "SR3";
  public static final int UWB_DEVICE_ROLE_PRAM_ID = 0x11;
  /**
   * These lengths are int-typed, while the ones below are byte-typed. All of them fit in a signed
   * byte.
   */
  public static final int UWB_CMAC_TAG_DERIVE_KEY_LENGTH = 8;
  public static final int UWB_CMAC_TAG_INFO_LENGTH = 16;
  public static final int UWB_CONFIGURE_AUTH_TAG_OPTION_LABEL_LENGTH = 2;
  public static final byte AUTHENTICITY_TAG_PRESENT = 0x01;
  public static final byte CHANNEL_NO_LEN = 1;
  public static final byte CONFIG_VERSION_LEN = 4;
  public static final byte PLATFORM_ID_LEN = 16;
  public static final byte XTAL_CAP_38_4_MHZ_LEN = 3;
  public static final byte CRYPTO_TAG_LEN = 16;
  public static final byte PARAM_TYPE_LEN = 1;
  /**
   * Together with the codes above, these fill the run from 17 to 25 without a gap.
   */
  public static final int STATUS_CODE_ERROR_MULTICAST_LIST_FULL = 23;
  public static final int STATUS_CODE_ERROR_MAX_SESSIONS_EXCEEDED = 20;
  public static final int STATUS_CODE_ERROR_SESSION_NOT_CONFIGURED = 21;
  public static final int REASON_SESSION_INVALID_AUTO_TX_ANTENNA_CONFIG = 151;
  public static final int REASON_SESSION_STOPPED_DUE_TO_INBAND_SIGNAL = 131;
  /**
   * Channel numbers are declared out of order, and 0 is included alongside 5, 6, 8, 9, 10 and 12.
   */
  public static final byte CHANNEL_NUM_5 = 5;
  public static final byte CHANNEL_NUM_6 = 6;
  public static final byte CHANNEL_NUM_9 = 9;
  public static final byte CHANNEL_NUM_10 = 10;
  public static final byte CHANNEL_NUM_8 = 8;
  public static final byte CHANNEL_NUM_12 = 12;
  public static final byte CHANNEL_NUM_0 = 0;
  public static final byte ERROR_CODE_PLATFORM_ID_NOT_SET = 8;
  public static final int STATUS_CODE_UNKNOWN = 11;
  public static final int UWB_ESE_RECOVERY_FAILURE = 0x72;
  public static final int MODEL_SPECIFIC_TAG = 0x01;
  public static final int DEVICE_SPECIFIC_TAG = 0x00;
  /**
   * These hex values equal the decimal STATUS_CODE_* values: 0x13 is 19 and 0x05 is 5. 0x30 (48)
   * has no STATUS_CODE_* counterpart in this class.
   */
  public static final int UWB_STATUS_FAILED=0x02;
  public static final int UWB_STATUS_SYNTAX_ERROR=0x03;
  public static final int UWB_STATUS_INVALID_PARAMETER=0x04;
  public static final int UWB_STATUS_INVALID_PARAMETER_VALUE=0x05;
  public static final int UWB_STATUS_ERROR_SESSION_ACTIVE=0x13;
  public static final int UWB_STATUS_MAX_PSDU_SIZE_EXCEEDED=0x30;
  public static final int UWB_STATUS_REJECTED=0x01;
}
