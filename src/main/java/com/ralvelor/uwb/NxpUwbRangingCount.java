package com.ralvelor.uwb;

/**
 * Nxp Proprietary Structure
 * This class will be used to provide Ranging count to upper layer.
 */
public class NxpUwbRangingCount {
  int mStatus;
  int mRangingCount;

  /**
   * ranging count
   *
   * @param status
   * @param rangingCount
   */
  public NxpUwbRangingCount(int status, int rangingCount) {
    mStatus = status;
    mRangingCount = rangingCount;
  }

  public int getRangingCount() {
    return mRangingCount;
  }

  public int getStatus() {
    return mStatus;
  }

  @Override
  public String toString() {
    // The output begins with a stray ", " after the opening brace.
    return " NxpUwbRangingCount { "
        + ", "
        + "Status = "
        + mStatus
        + ", UwbRangingCount = "
        + mRangingCount
        + "}";
  }
}
