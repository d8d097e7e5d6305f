/*
 * Carries one Rframe notification: the session handle, sequence number, transmit antenna info, a
 * declared count of measurements and the measurement array. Fields are set once in the constructor
 * and read through getters, and getRframeMeasures returns a copy of the array.
 */
package com.ralvelor.uwb;

import java.util.Arrays;

public class NxpUwbRframeDataEvent {
  private long mSessionHandle;
  private long mSequenceNum;
  private int mTxAntennaInfo;
  private int mNoOfRframeMeasures;
  private NxpUwbRframeMesurement[] mRframeMeasures;

  public NxpUwbRframeDataEvent(
      long SessionHandle,
      long SequenceNum,
      int TxAntennaInfo,
      int NoOfRframeMeasures,
      NxpUwbRframeMesurement[] RframeMeasures) {
    this.mSessionHandle = SessionHandle;
    this.mSequenceNum = SequenceNum;
    this.mTxAntennaInfo = TxAntennaInfo;
    this.mNoOfRframeMeasures = NoOfRframeMeasures;
    // The array is stored by reference and the count separately, so getNoOfRframeMeasures reports
    // the given count even when it differs from the array length.
    this.mRframeMeasures = RframeMeasures;
  }

  /**
   * Get @{code mNoOfRframeMeasures} value
   *
   * @return @see <code>mNoOfRframeMeasures</code>
   */
  public int getNoOfRframeMeasures() {
    return mNoOfRframeMeasures;
  }

  /**
   * Get @{code mRframeMeasures[]} value
   *
   * @return @see mRframeMeasures[] array
   */
  public NxpUwbRframeMesurement[] getRframeMeasures() {
    // Copying over the full length yields a new array holding the same element objects, a shallow
    // copy; a null array throws NullPointerException.
    return Arrays.copyOfRange(mRframeMeasures, 0, mRframeMeasures.length);
  }

  /**
   * Get @{code mSequenceNum} value
   *
   * @return @see <code>mSequenceNum</code>
   */
  public long getSequenceNum() {
    return mSequenceNum;
  }

  /**
   * Get @{code mSessionHandle} value
   *
   * @return @see <code>mSessionHandle</code>
   */
  public long getSessionHandle() {
    return mSessionHandle;
  }

  public int getTxAntennaInfo() {
    return mTxAntennaInfo;
  }

  @Override
  public String toString() {
    // Arrays.toString prints each element through its own toString and prints null for a null
    // array, so this never throws on a missing array.
    return "NxpUwbRframeDataEvent { "
        + ", "
        + "SessionHandle = "
        + mSessionHandle
        + ", "
        + "SequenceNum = "
        + mSequenceNum
        + ", "
        + "TxAntennaInfo = "
        + mTxAntennaInfo
        + ", "
        + "NoOfrframeMeasures = "
        + mNoOfRframeMeasures
        + ", "
        + "RframeMeasures = "
        + Arrays.toString(mRframeMeasures)
        + "}";
  }
}
