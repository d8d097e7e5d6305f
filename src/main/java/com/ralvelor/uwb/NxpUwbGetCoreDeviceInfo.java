/*
 * Keeps one shared prototype instance and gives each caller a fresh shallow copy of it, alongside
 * byte identifiers for core device info parameters and a fixed extended app config id. The class
 * has no instance fields, so every copy behaves the same.
 */
package com.ralvelor.uwb;

import android.util.Log;

public class NxpUwbGetCoreDeviceInfo implements Cloneable {
  private static volatile NxpUwbGetCoreDeviceInfo instance = new NxpUwbGetCoreDeviceInfo();

  private NxpUwbGetCoreDeviceInfo() {}

  public static NxpUwbGetCoreDeviceInfo getInstance() {
    // Each call returns a new object cloned from the shared prototype, so two calls never return
    // the same reference.
    return instance.clone();
  }

  public byte getExtAppID() {
    return EXTENDED_APP_CONFIG_ID;
  }

  private static final byte EXTENDED_APP_CONFIG_ID = (byte) 0xE3;

  private static final String TAG = "NxpUwbGetCoreDeviceInfo";

  // GET CORE DEVICE INFO PARAMS ID
  public static final byte UCI_PARAM_ID_DEVICE_NAME = 0x00;
  public static final byte UCI_PARAM_ID_FIRMWARE_VERSION = 0x01;
  public static final byte UCI_PARAM_ID_NXP_UCI_VERSION = 0x02;
  public static final byte UCI_PARAM_ID_NXP_CHIP_ID = 0x03;
  public static final byte UCI_PARAM_ID_FW_BOOT_MODE = 0x04;
  public static final byte UCI_PARAM_ID_NXP_FIRA_UCI_GENERIC_VERSION = 0x05;
  public static final byte UCI_PARAM_ID_NXP_FIRA_UCI_TEST_VERSION = 0x06;
  public static final byte UCI_PARAM_ID_UWBS_MAX_PPM_VALUE = 0x07;
  public static final byte UCI_PARAM_ID_UWBS_LIFECYCLE = 0x20;

  public static final int UWB_INDEX_TO_RETRIEVE_PARAMS = 0x08;
  public static final int UWB_LIFECYCLE_LENGTH = 0x04;

  @Override
  public NxpUwbGetCoreDeviceInfo clone() {
    try {
      // Object.clone copies fields one by one; the class implements Cloneable, so the exception is
      // not raised here and the catch only logs and returns null.
      return (NxpUwbGetCoreDeviceInfo) super.clone();
    } catch (CloneNotSupportedException e) {
      Log.e(TAG, "error in cloning the object" + e);
      return null;
    }
  }
}
