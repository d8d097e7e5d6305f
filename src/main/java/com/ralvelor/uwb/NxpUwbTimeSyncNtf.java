package com.ralvelor.uwb;

/** UWB Time sync notification object */
public class NxpUwbTimeSyncNtf {

  /**
   * Status and accuracy are kept as signed bytes, so values above 127 read back as negative.
   */
  private byte mStatus;
  /**
   * Time of the UWB subsystem in microseconds as given by the caller; no unit conversion is done
   * here.
   */
  private long mUwbsTimeMicroSecs;
  private byte mAccuracy;

  /**
   * Instantiates a new Nxp Uwb time sync notification object.
   *
   * @param status the status
   * @param uwbTimeInMicroSecs the uwb time in microseconds
   * @param accuracy the accuracy
   */
  public NxpUwbTimeSyncNtf(byte status, long uwbTimeInMicroSecs, byte accuracy) {
    this.mStatus = status;
    this.mUwbsTimeMicroSecs = uwbTimeInMicroSecs;
    this.mAccuracy = accuracy;
  }

  /**
   * Gets  device clock accuracy
   *
   * @return "accuracy"
   */
  public byte getAccuracy() {
    return mAccuracy;
  }

  /**
   * Gets  UwbTimeSyncNtf status
   *
   * @return "status"
   */
  public byte getStatus() {
    return mStatus;
  }

  /**
   * Gets Uwb time in microseconds
   *
   * @return "UwbTime in microSeconds"
   */
  public long getUwbTimeInMicroSecs() {
    return mUwbsTimeMicroSecs;
  }

  /**
   * Returns the UwbTimeSync notification data as a string.
   *
   * @return the string representation of the UwbTimeSync notification
   */
  public String toString() {
    return "NxpUwbTimeSyncNtf"
        + " { status = "
        + mStatus
        + " uwbTimeInMicroSecs = "
        + mUwbsTimeMicroSecs
        + " Accuracy = "
        + mAccuracy
        + "}";
  }
}
