/*
 * Maps UCI parameter names to one-byte parameter IDs and back, and gives each ID a type byte, all
 * from fixed tables with no instance state. Callers get an object through getInstance, which hands
 * out a clone of one shared static instance; since the class has no instance fields, every copy
 * behaves the same. getParamId and getParamName are inverse tables over the same 28 constants, so
 * a name accepted by one comes back unchanged from the other. Unknown input yields INVALID_PARAM
 * from getParamId or null from getParamName. getParamType needs only a byte ID and falls back to
 * 0x01 for anything not listed.
 */
package com.ralvelor.uwb;

import android.util.Log;

public class NxpUwbVendorSpecificConfigInfo implements Cloneable {

  /* UWB parameters */
  public static final byte UCI_PARAM_ID_MAC_PAYLOAD_ENCRYPTION = (byte) 0x00;
  public static final byte UCI_PARAM_ID_ANTENNAS_CONFIGURATION_TX = (byte) 0x02;
  public static final byte UCI_PARAM_ID_ANTENNAS_CONFIGURATION_RX = (byte) 0x03;
  public static final byte UCI_PARAM_ID_SESSION_SCHED_ATTEMPTS = (byte) 0x63;
  public static final byte UCI_PARAM_ID_SESSION_SYNC_ATTEMPTS = (byte) 0x62;
  public static final byte UCI_PARAM_ID_ULTDOA_MAC_FRAME_FORMAT = (byte) 0x76;
  public static final byte UCI_PARAM_ID_CIR_LOG_NTF = (byte) 0x30;
  public static final byte UCI_PARAM_ID_PSDU_LOG_NTF = (byte) 0x31;
  public static final byte UCI_PARAM_ID_CIR_CAPTURE_MODE = (byte) 0x60;
  public static final byte UCI_PARAM_ID_AUTO_TX_ANTENNA_SWITCH_ENABLE = (byte) 0xC1;
  public static final byte UCI_PARAM_ID_RX_ANTENNA_POLARIZATION_OPTION = (byte) 0x61;
  public static final byte UCI_PARAM_ID_RSSI_AVG_FILT_CNT = (byte) 0x40;
  public static final byte UCI_PARAM_ID_AUTHENTICITY_TAG = (byte) 0x6E;
  public static final byte UCI_PARAM_ID_RX_NBIC_CONFIG = (byte) 0x6F;
  public static final byte UCI_PARAM_ID_MAC_CFG = (byte) 0x70;
  public static final byte UCI_PARAM_ID_SESSION_INBAND_DATA_TX_BLOCKS = (byte) 0x71;
  public static final byte UCI_PARAM_ID_SESSION_INBAND_DATA_RX_BLOCKS = (byte) 0x72;
  public static final byte UCI_PARAM_ID_TX_ADAPTIVE_PAYLOAD_POWER = (byte) 0x7F;
  public static final byte UCI_PARAM_ID_TX_POWER_DELTA_FCC = (byte) 0x65;
  public static final byte UCI_PARAM_ID_LAST_STS_INDEX = (byte) 0x21;
  public static final byte UCI_PARAM_ID_RAN_MULTIPLIER = (byte) 0x20;
  public static final byte UCI_PARAM_ID_SESSION_INFO_NTF_FILTER_NUM = (byte) 0x86;
  public static final byte UCI_PARAM_ID_WIFI_COEX_MAX_TOLERANCE_COUNT = (byte) 0x68;
  public static final byte UCI_PARAM_ID_RFRAME_LOG_NTF = (byte) 0x7B;
  public static final byte UCI_PARAM_ID_TX_POWER_TEMP_COMPENSATION = (byte) 0x67;
  public static final byte UCI_PARAM_ID_ADAPTIVE_HOPPING_THRESHOLD = (byte) 0x69;
  public static final byte UCI_PARAM_ID_ENABLE_FOM = (byte) 0x91;
  public static final byte UCI_PARAM_ID_SCHEDULER_STATUS_NTF = (byte) 0x64;

  /**
   * Fixed limit returned by getMaxLenOfAppParameters; no method in this class checks any length
   * against it.
   */
  private static final int MAX_LEN_OF_APP_PARAMS = 2048;
  /**
   * Sentinel returned by getParamId for unknown names. As a byte it is 0xFF, which none of the 28
   * IDs uses, so a match on it is never a real ID. Passed on, it gives null from getParamName and
   * 0x01 from getParamType.
   */
  public static final byte INVALID_PARAM = (byte) -1;

  /**
   * Shared prototype created when the class loads; getInstance only clones it, and no shown code
   * reassigns or changes it.
   */
  private static volatile NxpUwbVendorSpecificConfigInfo mInstance = new NxpUwbVendorSpecificConfigInfo();
  private static final String TAG = "NxpUwbVendorSpecificConfigInfo";

  /**
   * Gets a copy of the NxpUwbVendorSpecificConfigInfo object
   *
   * @return NxpUwbVendorSpecificConfigInfo
   */
  public static NxpUwbVendorSpecificConfigInfo getInstance() {
    // Returns a new object on each call rather than the shared one, so two calls never give the
    // same reference. The result is null only if clone fails.
    return mInstance.clone();
  }

  /** Constructor of this class */
  private NxpUwbVendorSpecificConfigInfo() {}

  /**
   * Creates a copy of NxpUwbVendorSpecificConfigInfo object
   *
   * @return NxpUwbVendorSpecificConfigInfo
   */
  @Override
  public NxpUwbVendorSpecificConfigInfo clone() {
    try {
      // Object.clone makes a shallow field copy; since this class holds only static fields, the
      // copy carries no state of its own. Implementing Cloneable is what lets Object.clone succeed
      // here instead of throwing.
      return (NxpUwbVendorSpecificConfigInfo) super.clone();
    } catch (CloneNotSupportedException e) {
      Log.e(TAG, "error in cloning the object" + e);
    }
    // Reached only after the exception is logged; callers of clone and getInstance must then cope
    // with a null result.
    return null;
  }

  /**
   * Get the maximum length of the application parameters that can be handled
   *
   * @return int length of the application parameters that can be handled
   */
  public int getMaxLenOfAppParameters() {
    // The same constant, 2048, for every instance.
    return MAX_LEN_OF_APP_PARAMS;
  }

  /**
   * Get the parameter ID of the parameter name
   *
   * @param name
   * @return byte parameter id of the parameter name
   */
  public byte getParamId(String name) {
    // Matches the exact, case-sensitive name: "MAC_CFG" yields 0x70, while "mac_cfg" falls to the
    // default. A null name makes the String switch throw NullPointerException. The antenna entries
    // use the short names ANTENNAS_CONFIG_RX and ANTENNAS_CONFIG_TX rather than the constant
    // names, and getParamName returns these same short forms.
    switch (name) {
      case "RAN_MULTIPLIER":
        return UCI_PARAM_ID_RAN_MULTIPLIER;
      case "LAST_STS_INDEX":
        return UCI_PARAM_ID_LAST_STS_INDEX;
      case "SESSION_SCHED_ATTEMPTS":
        return UCI_PARAM_ID_SESSION_SCHED_ATTEMPTS;
      case "SESSION_SYNC_ATTEMPTS":
        return UCI_PARAM_ID_SESSION_SYNC_ATTEMPTS;
      case "TX_POWER_DELTA_FCC":
        return UCI_PARAM_ID_TX_POWER_DELTA_FCC;
      case "SCHEDULER_STATUS_NTF":
        return UCI_PARAM_ID_SCHEDULER_STATUS_NTF;
      case "TX_ADAPTIVE_PAYLOAD_POWER":
        return UCI_PARAM_ID_TX_ADAPTIVE_PAYLOAD_POWER;
      case "SESSION_INFO_NTF_FILTER_NUM":
        return UCI_PARAM_ID_SESSION_INFO_NTF_FILTER_NUM;
      case "RSSI_AVG_FILT_CNT":
        return UCI_PARAM_ID_RSSI_AVG_FILT_CNT;
      case "TX_POWER_TEMP_COMPENSATION":
        return UCI_PARAM_ID_TX_POWER_TEMP_COMPENSATION;
      case "ADAPTIVE_HOPPING_THRESHOLD":
        return UCI_PARAM_ID_ADAPTIVE_HOPPING_THRESHOLD;
      case "WIFI_COEX_MAX_TOLERANCE_COUNT":
        return UCI_PARAM_ID_WIFI_COEX_MAX_TOLERANCE_COUNT;
      case "AUTHENTICITY_TAG":
        return UCI_PARAM_ID_AUTHENTICITY_TAG;
      case "RX_NBIC_CONFIG":
        return UCI_PARAM_ID_RX_NBIC_CONFIG;
      case "MAC_CFG":
        return UCI_PARAM_ID_MAC_CFG;
      case "SESSION_INBAND_DATA_TX_BLOCKS":
        return UCI_PARAM_ID_SESSION_INBAND_DATA_TX_BLOCKS;
      case "SESSION_INBAND_DATA_RX_BLOCKS":
        return UCI_PARAM_ID_SESSION_INBAND_DATA_RX_BLOCKS;
      case "ULTDOA_MAC_FRAME_FORMAT":
        return UCI_PARAM_ID_ULTDOA_MAC_FRAME_FORMAT;
      case "CIR_LOG_NTF":
        return UCI_PARAM_ID_CIR_LOG_NTF;
      case "PSDU_LOG_NTF":
        return UCI_PARAM_ID_PSDU_LOG_NTF;
      case "RFRAME_LOG_NTF":
        return UCI_PARAM_ID_RFRAME_LOG_NTF;
      case "CIR_CAPTURE_MODE":
        return UCI_PARAM_ID_CIR_CAPTURE_MODE;
      case "ANTENNAS_CONFIG_RX":
        return UCI_PARAM_ID_ANTENNAS_CONFIGURATION_RX;
      case "ANTENNAS_CONFIG_TX":
        return UCI_PARAM_ID_ANTENNAS_CONFIGURATION_TX;
      case "RX_ANTENNA_POLARIZATION_OPTION":
        return UCI_PARAM_ID_RX_ANTENNA_POLARIZATION_OPTION;
      case "ENABLE_FOM":
        return UCI_PARAM_ID_ENABLE_FOM;
      case "MAC_PAYLOAD_ENCRYPTION":
        return UCI_PARAM_ID_MAC_PAYLOAD_ENCRYPTION;
      case "AUTO_TX_ANTENNA_SWITCH_ENABLE":
        return UCI_PARAM_ID_AUTO_TX_ANTENNA_SWITCH_ENABLE;
      default:
        // Every unlisted name ends here, so a returned -1 always means no match rather than a real
        // ID.
        return INVALID_PARAM;
    }
  }

  /**
   * Get the parameter type of the parameter
   *
   * @param paramId byte parameter id of a paramete
   * @return byte parameter type of the parameter
   */
  public byte getParamType(byte paramId) {
    // The initial 0 is always overwritten, because the default branch covers every ID not listed.
    byte parmType = 0;
    // Only four IDs get a type other than 0x01. Both antenna configuration IDs give 0x04, while
    // CIR_CAPTURE_MODE (0x60) and RX_NBIC_CONFIG (0x6F) give 0x02. For example, getParamType(0x70)
    // for MAC_CFG returns 0x01.
    switch (paramId) {
      case UCI_PARAM_ID_ANTENNAS_CONFIGURATION_TX:
      case UCI_PARAM_ID_ANTENNAS_CONFIGURATION_RX:
        parmType = 0x04;
        break;
      case UCI_PARAM_ID_CIR_CAPTURE_MODE:
      case UCI_PARAM_ID_RX_NBIC_CONFIG:
        parmType = 0x02;
        break;
      // Also catches INVALID_PARAM and any byte that is not a known ID, so an unknown ID is not
      // reported as an error here.
      default:
        parmType = 0x01;
        break;
    }
    return parmType;
  }

  /**
   * Get the parameter name of the provided paramId
   *
   * @param paramId byte parameter id of a paramete
   * @return String parameter name of the parameter
   */
  public String getParamName(byte paramId) {
    // Starts as null, so an ID with no case comes back as null. Each case sets the name that
    // getParamId accepts for that ID; for example, 0x02 gives ANTENNAS_CONFIG_TX.
    String paramName = null;
    switch (paramId) {
      case UCI_PARAM_ID_RAN_MULTIPLIER:
        paramName = "RAN_MULTIPLIER";
        break;
      case UCI_PARAM_ID_LAST_STS_INDEX:
        paramName = "LAST_STS_INDEX";
        break;
      case UCI_PARAM_ID_RFRAME_LOG_NTF:
        paramName = "RFRAME_LOG_NTF";
        break;
      case UCI_PARAM_ID_TX_ADAPTIVE_PAYLOAD_POWER:
        paramName = "TX_ADAPTIVE_PAYLOAD_POWER";
        break;
      case UCI_PARAM_ID_SESSION_INBAND_DATA_RX_BLOCKS:
        paramName = "SESSION_INBAND_DATA_RX_BLOCKS";
        break;
      case UCI_PARAM_ID_SESSION_INBAND_DATA_TX_BLOCKS:
        paramName = "SESSION_INBAND_DATA_TX_BLOCKS";
        break;
      case UCI_PARAM_ID_MAC_CFG:
        paramName = "MAC_CFG";
        break;
      case UCI_PARAM_ID_SESSION_SCHED_ATTEMPTS:
        paramName = "SESSION_SCHED_ATTEMPTS";
        break;
      case UCI_PARAM_ID_SESSION_SYNC_ATTEMPTS:
        paramName = "SESSION_SYNC_ATTEMPTS";
        break;
      case UCI_PARAM_ID_ULTDOA_MAC_FRAME_FORMAT:
        paramName = "ULTDOA_MAC_FRAME_FORMAT";
        break;
      case UCI_PARAM_ID_ANTENNAS_CONFIGURATION_TX:
        paramName = "ANTENNAS_CONFIG_TX";
        break;
      case UCI_PARAM_ID_ANTENNAS_CONFIGURATION_RX:
        paramName = "ANTENNAS_CONFIG_RX";
        break;
      case UCI_PARAM_ID_CIR_LOG_NTF:
        paramName = "CIR_LOG_NTF";
        break;
      case UCI_PARAM_ID_PSDU_LOG_NTF:
        paramName = "PSDU_LOG_NTF";
        break;
      case UCI_PARAM_ID_CIR_CAPTURE_MODE:
        paramName = "CIR_CAPTURE_MODE";
        break;
      case UCI_PARAM_ID_AUTO_TX_ANTENNA_SWITCH_ENABLE:
        paramName = "AUTO_TX_ANTENNA_SWITCH_ENABLE";
        break;
      case UCI_PARAM_ID_RX_ANTENNA_POLARIZATION_OPTION:
        paramName = "RX_ANTENNA_POLARIZATION_OPTION";
        break;
      case UCI_PARAM_ID_RSSI_AVG_FILT_CNT:
        paramName = "RSSI_AVG_FILT_CNT";
        break;
      case UCI_PARAM_ID_AUTHENTICITY_TAG:
        paramName = "AUTHENTICITY_TAG";
        break;
      case UCI_PARAM_ID_RX_NBIC_CONFIG:
        paramName = "RX_NBIC_CONFIG";
        break;
      case UCI_PARAM_ID_TX_POWER_DELTA_FCC:
        paramName = "TX_POWER_DELTA_FCC";
        break;
      case UCI_PARAM_ID_ENABLE_FOM:
        paramName = "ENABLE_FOM";
        break;
      case UCI_PARAM_ID_TX_POWER_TEMP_COMPENSATION:
        paramName = "TX_POWER_TEMP_COMPENSATION";
        break;
      case UCI_PARAM_ID_ADAPTIVE_HOPPING_THRESHOLD:
        paramName = "ADAPTIVE_HOPPING_THRESHOLD";
        break;
      case UCI_PARAM_ID_SCHEDULER_STATUS_NTF:
        paramName = "SCHEDULER_STATUS_NTF";
        break;
      case UCI_PARAM_ID_WIFI_COEX_MAX_TOLERANCE_COUNT:
        paramName = "WIFI_COEX_MAX_TOLERANCE_COUNT";
        break;
      case UCI_PARAM_ID_SESSION_INFO_NTF_FILTER_NUM:
        paramName = "SESSION_INFO_NTF_FILTER_NUM";
        break;
      case UCI_PARAM_ID_MAC_PAYLOAD_ENCRYPTION:
        paramName = "MAC_PAYLOAD_ENCRYPTION";
        break;

      default:
        break;
    }
    // Callers must check for null before using the name.
    return paramName;
  }
}
