package com.ralvelor.uwb;

import java.util.Arrays;

/*NXP Proprietary Structure */
public class NxpUwbRangingDataEvent {
  private long mSeqCounter;
  private long mSessionId;
  private int mRcrIndication;
  private long mCurrRangingInterval;
  private int mRangingMeasuresType;
  private int mMacAddressMode;
  private long mHusPrimarySessionId;
  private int mNoOfRangingMeasures;
  private NxpUwbTwoWayMeasurementData[] mRangingTwoWayMeasures;
  private NxpUwbOwrAoaMeasurementData mRangingOwrAoaMeasures;
  private NxpUwbTDoAMeasurementData[] mRangingTdoaMeasures = new NxpUwbTDoAMeasurementData[0];
  private NxpUwbTwrVendorData mNxpUwbTwrVendorData;
  private NxpUwbOwrAoaVendorData mNxpUwbOwrAoaVendorData;

  /**
   * Two-way form: the OWR AoA measurement and OWR AoA vendor data stay null; the TDoA array stays
   * empty.
   */
  public NxpUwbRangingDataEvent(
      long seqCounter,
      long sessionId,
      int rcrIndication,
      long currRangingInterval,
      int rangingMeasuresType,
      int macAddressMode,
      long husPrimarySessionId,
      int noOfRangingMeasures,
      NxpUwbTwoWayMeasurementData[] rangingTwoWayMeasures,
      NxpUwbTwrVendorData nxpUwbTwrVendorData) {
    mSeqCounter = seqCounter;
    mSessionId = sessionId;
    mRcrIndication = rcrIndication;
    mCurrRangingInterval = currRangingInterval;
    mRangingMeasuresType = rangingMeasuresType;
    mMacAddressMode = macAddressMode;
    mHusPrimarySessionId = husPrimarySessionId;
    mNoOfRangingMeasures = noOfRangingMeasures;
    // The array is stored by reference; getRangingMeasures returns a copy of it.
    mRangingTwoWayMeasures = rangingTwoWayMeasures;
    mNxpUwbTwrVendorData = nxpUwbTwrVendorData;
  }

  /**
   * OWR AoA form: the two-way array and TWR vendor data stay null, so their getters throw
   * NullPointerException; the TDoA array stays empty.
   */
  public NxpUwbRangingDataEvent(
      long seqCounter,
      long sessionId,
      int rcrIndication,
      long currRangingInterval,
      int rangingMeasuresType,
      int macAddressMode,
      long husPrimarySessionId,
      int noOfRangingMeasures,
      NxpUwbOwrAoaMeasurementData rangingOwrAoaMeasures,
      NxpUwbOwrAoaVendorData nxpUwbOwrAoaVendorData) {
    mSeqCounter = seqCounter;
    mSessionId = sessionId;
    mRcrIndication = rcrIndication;
    mCurrRangingInterval = currRangingInterval;
    mRangingMeasuresType = rangingMeasuresType;
    mMacAddressMode = macAddressMode;
    mHusPrimarySessionId = husPrimarySessionId;
    mNoOfRangingMeasures = noOfRangingMeasures;
    mRangingOwrAoaMeasures = rangingOwrAoaMeasures;
    mNxpUwbOwrAoaVendorData = nxpUwbOwrAoaVendorData;
  }

  /**
   * Get @{code mCurrRangingInterval} value
   *
   * @return return the Current Ranging Interval
   */
  public long getCurrRangingInterval() {
    return mCurrRangingInterval;
  }

  /**
   * Get @{code mHusPrimarySessionId} value
   *
   * @return @see mHusPrimarySessionId
   */
  public long getHusPrimarySessionId() {
    return mHusPrimarySessionId;
  }

  public int getMacAddressMode() {
    return mMacAddressMode;
  }

  /**
   * Get @{code mNoOfRangingMeasures} value
   *
   * @return @see <code>mNoOfRangingMeasures</code>
   */
  public int getNoOfRangingMeasures() {
    return mNoOfRangingMeasures;
  }

  public NxpUwbOwrAoaVendorData getNxpUwbOwrAoaVendorData() {
    // Returns a shallow clone, so the vendor arrays are still shared. Throws if this event was
    // built with the two-way constructor.
    return mNxpUwbOwrAoaVendorData.clone();
  }

  public NxpUwbTwrVendorData getNxpUwbTwrVendorData() {
    // Throws NullPointerException if this event was built with the OWR AoA constructor.
    return mNxpUwbTwrVendorData.clone();
  }

  /**
   * Get @{code mRangingTwoWayMeasures[]} value
   *
   * @return @see NxpUwbTwoWayMeasurementData[] array.
   */
  public NxpUwbTwoWayMeasurementData[] getRangingMeasures() {
    // A new array is returned, but the measurement objects inside it are shared. Throws if the
    // two-way array is null.
    return Arrays.copyOfRange(mRangingTwoWayMeasures, 0, mRangingTwoWayMeasures.length);
  }

  /**
   * Get @{code mRangingMeasuresType} value
   *
   * @return return the Ranging Type
   */
  public int getRangingMeasuresType() {
    return mRangingMeasuresType;
  }

  /**
   * Get @{code mRangingOwrAoaMeasures} value
   *
   * @return @see <code>mRangingOwrAoaMeasures</code>
   */
  public NxpUwbOwrAoaMeasurementData getRangingOwrAoaMeasures() {
    // Throws NullPointerException for two-way events because this field is not set by that
    // constructor.
    return mRangingOwrAoaMeasures.clone();
  }

  /*Get @{code mRangingTdoaMeasures[]} value
   *
   *@return @see NxpUwbTDoAMeasurementData[] array.
   */
  public NxpUwbTDoAMeasurementData[] getRangingTdoaMeasures() {
    // Neither constructor sets the TDoA array, so this is empty for every event built here.
    return Arrays.copyOfRange(mRangingTdoaMeasures, 0, mRangingTdoaMeasures.length);
  }

  public int getRcrIndication() {
    return mRcrIndication;
  }

  /**
   * Get @{code mSeqCounter} value
   *
   * @return return the sequence counter
   */
  public long getSequenceCounter() {
    return mSeqCounter;
  }

  public long getSessionId() {
    return mSessionId;
  }

  @Override
  public String toString() {
    // Picks which measurement fields to print from the stored type, because only that type's
    // fields are set.
    if (mRangingMeasuresType == NxpUwbConstants.MEASUREMENT_TYPE_TWOWAY) {
      return "NxpUwbRangingDataEvent { "
          + " SeqCounter = "
          + mSeqCounter
          + ", "
          + "SessionId = "
          + mSessionId
          + ", "
          + "RcrIndication = "
          + mRcrIndication
          + ", "
          + "CurrRangingInterval = "
          + mCurrRangingInterval
          + ", "
          + "RangingMeasuresType = "
          + mRangingMeasuresType
          + ", "
          + "MacAddressMode = "
          + mMacAddressMode
          + ", "
          + "HusPrimarySessionId = "
          + mHusPrimarySessionId
          + ", "
          + "NoOfRangingMeasures = "
          + mNoOfRangingMeasures
          + ", "
          + "RangingTwoWayMeasures = "
          + Arrays.toString(mRangingTwoWayMeasures)
          + ", "
          + "NxpUwbTwrVendorData = "
          + mNxpUwbTwrVendorData
          + "}";
    } else if (mRangingMeasuresType == NxpUwbConstants.MEASUREMENT_TYPE_OWRAOA) {
      return "NxpUwbRangingDataEvent { "
          + " SeqCounter = "
          + mSeqCounter
          + ", "
          + "SessionId = "
          + mSessionId
          + ", "
          + "RcrIndication = "
          + mRcrIndication
          + ", "
          + "CurrRangingInterval = "
          + mCurrRangingInterval
          + ", "
          + "RangingMeasuresType = "
          + mRangingMeasuresType
          + ", "
          + "MacAddressMode = "
          + mMacAddressMode
          + ", "
          + "HusPrimarySessionId = "
          + mHusPrimarySessionId
          + ", "
          + "NoOfRangingMeasures = "
          + mNoOfRangingMeasures
          + ", "
          + "RangingOwrAoaMeasures = "
          + mRangingOwrAoaMeasures.toString()
          + ", "
          + "NxpUwbOwrAoaVendorData = "
          + mNxpUwbOwrAoaVendorData
          + "}";
    } else {
      // Any other type prints a fixed message and no fields.
      return "not supported Range types";
    }
  }
}
