/*
 * Wraps the single integer status of a test clock switching event and exposes it through a getter
 * and toString.
 */
package com.ralvelor.uwb;

public class NxpUwbTestClkSwitchingEvent {
  int mStatus;

  public NxpUwbTestClkSwitchingEvent(int status) {
    this.mStatus = status;
  }

  public int getStatus() {
    return mStatus;
  }

  public String toString() {
    return " NxpUwbTestClkSwitchingEvent "
        + "{  "
        + "Status = "
        + mStatus
        + "}";
  }
}
