package com.ralvelor.uwb;

/**
 * Nxp Proprietary Structure
 * This class will be used to provide Ranging loop status to upper layer.
 */
public class NxpUwbLoopTestStatusEvent {
  private int mStatus;
  private int mLoopCount;
  private int mLoopPassCount;

  /**
   * Values are stored as given; no check relates the pass count to the loop count.
   */
  public NxpUwbLoopTestStatusEvent(int status, int loopCount, int loopPassCount) {
    mStatus = status;
    mLoopCount = loopCount;
    mLoopPassCount = loopPassCount;
  }

  public int getLoopCount() {
    return mLoopCount;
  }

  public int getLoopPassCount() {
    return mLoopPassCount;
  }

  public int getStatus() {
    return mStatus;
  }

  @Override
  public String toString() {
    return " NxpUwbLoopTestStatusEvent {  Status = "
        + mStatus
        + " LoopCount = "
        + mLoopCount
        + ", "
        + " LoopPassCount = "
        + mLoopPassCount
        + "}";
  }
}
