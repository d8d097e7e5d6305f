/*
 * Wraps a single status integer, set once at construction and read back through getStatus or
 * printed by toString.
 */
package com.ralvelor.uwb;

public class NxpUwbMlDownloadNtf {
  int mStatus;

  public NxpUwbMlDownloadNtf(int status) {
    mStatus = status;
  }

  /**
   * Get mStatus
   *
   * @return return the status
   */
  public int getStatus() {
    return mStatus;
  }

  @Override
  public String toString() {
    return " NxpUwbMlDownloadNtf { " + "Status = " + mStatus + "}";
  }
}
