/*
 * Holds a status and a time index, both fixed by the constructor with no setters, and renders them
 * on one line through toString.
 */
package com.ralvelor.uwb;

/**
 * Wlan Indication details Class.
 */
public class NxpWlanUwbIndStatus {
  private int mStatus;
  private int mTimeIndex;

  /**
   * Constructs a NxpWlanUwbIndStatus.
   * Initialize Status , TimeIndex parameters
   */

  public NxpWlanUwbIndStatus(int status, int timeIndex) {
    this.mStatus = status;
    this.mTimeIndex = timeIndex;
  }

  public int getStatus() {
    return this.mStatus;
  }

  public int getTimeIndex() {
    return this.mTimeIndex;
  }

  @Override
  public String toString() {
    return " NxpWlanUwbIndStatus { "
        + " Status = " + this.mStatus + " TimeIndex = "
        + this.mTimeIndex + "}";
  }
}
