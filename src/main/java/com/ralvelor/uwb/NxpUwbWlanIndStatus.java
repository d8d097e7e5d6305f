package com.ralvelor.uwb;

/**
 * Wlan Indication details Class.
 */
public class NxpUwbWlanIndStatus {
  private int mStatus;
  private int mTimeIndex;

  private int mSessionId;

  /**
   * Constructs a NxpUwbWlanIndStatus.
   * Initialize Status , TimeIndex , SessionId parameters
   */

  public NxpUwbWlanIndStatus(int status, int timeIndex, int sessionId) {
    this.mStatus = status;
    this.mTimeIndex = timeIndex;
    this.mSessionId = sessionId;
  }

  public int getStatus() {
    return this.mStatus;
  }

  public int getTimeIndex() {
    return this.mTimeIndex;
  }
  
  /**
   * Get session id
   * 
   * @return The session id.
   */
  public int getSessionId() {
    return this.mSessionId;
  }

  /**
   * Time index and session ID are printed in decimal.
   */
  @Override
  public String toString() {
    return " NxpUwbWlanIndStatus { "
        + " Status = " + this.mStatus + " TimeIndex = "
        + this.mTimeIndex + ", SessionId = " + this.mSessionId + "}";
  }
}
