/*
 * Static range checks for single-byte configuration values, each returning true only when the
 * value falls in its allowed set, such as 0 or 1, 0 to 2, or 1 to 25. A Java byte is signed, so a
 * raw value such as 0xFF arrives as -1 and fails every lower bound here.
 */
package com.ralvelor.uwb;

/**
 * Proprietary Structure.
 */
public final class NxpUwbParamsValidate {

  public static boolean isValidAuthenticityTag(byte Value) {
      if (Value == 0 || Value == 1) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidMacCfg(byte Value) {
      // Accepts 0, 1, 2 and 3; for example 4 and -1 both fail.
      if (Value >= 0
              && Value <= 3) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidMacPayloadEncryption(byte Value) {
      if (Value >= 0 && Value <= 2) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidPowerTempCompensation(byte Value) {
      if (Value >= 0 && Value <= 2) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidRframeLog(byte Value) {
    if (Value == 0
        || Value == 1) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isValidScheduledStatusNtf(byte Value) {
      if (Value >= 0 && Value <= 2) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidSessionInbandDataRxTxBlocks(byte Value) {
      // Accepts 0 through 12 inclusive, so 13 fails.
      if (Value >= 0 && Value <= 12) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidSessionSyncAttempts(byte Value) {
    // A byte never exceeds 127, so the upper bound always holds; values 3 to 127 pass, while raw
    // bytes 0x80 to 0xFF are read as negative and fail.
    if (Value >= 3
        && Value <= 255) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isValidTxAdaptivePayloadPower(byte Value) {
      if (Value == 0
              || Value == 1) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidTxPowerDeltaFcc(byte Value) {
    // The upper bound 127 is the largest byte value, so this passes any non-negative byte and
    // fails only raw bytes 0x80 to 0xFF.
    if (Value >= 0
        && Value <= 127) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isValidUltdoaMacFrameFormat(byte Value) {
      if (Value == 0
              || Value == 1) {
          return true;
      } else {
          return false;
      }
  }

  public static boolean isValidWifiCoexMaxToleranceCount(byte Value) {
    // Accepts 1 through 25, so 0 fails.
    if (Value >= 1
        && Value <= 25) {
      return true;
    } else {
      return false;
    }
  }
}
