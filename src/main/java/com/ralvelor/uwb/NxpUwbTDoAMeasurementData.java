/*
 * Carries a single TDoA measurement record: the MAC address bytes, frame type and number, NLoS
 * value, azimuth and elevation with their FoM values, the RX and TX timestamp and device id byte
 * arrays, and optional RSSI, PDoA, message control and Rx3 extension data. Three constructors take
 * progressively larger sets of arguments, and each one assigns every field, filling the ones it
 * does not take with 0 or null. Getters return primitives directly and copies of arrays, and
 * toString renders all fields on one line, formatting arrays through NxpUwbUtil.
 */
package com.ralvelor.uwb;

public class NxpUwbTDoAMeasurementData {

  /**
   * Constructors store array arguments by reference and do not copy them, so if a caller later
   * changes an array it passed in, this record changes too.
   */
  private byte[] mMacAddress;
  private int mFrameType;
  private int mNLoS;
  private float mAoaAzimuth;
  private int mAoaAzimuthFoM;
  private float mAoaElevation;
  private int mAoaElevationFoM;
  private long mFrameNumber;
  private byte[] mRxTimeStamp;
  private byte[] mUlTdoaDeviceId;
  private byte[] mTxTimeStamp;
  private float mRssiRX1;
  private float mRssiRX2;
  /**
   * mPdoa and mPdoaIndex stay null unless the second or third constructor is used, and their
   * getters clone them, so those getters need a non-null array.
   */
  private float mPdoa[];
  private float mRssiRX3;
  private int mPdoaIndex[];
  private int mMessageCtrl;
  private int mRx3ExtLength;

  /**
   * Minimal form: the three RSSI values, messageCtrl and rx3ExtLength become 0 and both PDoA
   * arrays become null, so calling getPdoa or getPdoaIndex on an object built this way throws
   * NullPointerException.
   */
  public NxpUwbTDoAMeasurementData(
      byte[] macAddress,
      int frameType,
      int nLoS,
      float aoaAzimuth,
      int aoaAzimuthFoM,
      float aoaElevation,
      int aoaElevationFoM,
      long frameNumber,
      byte[] rxTimeStamp,
      byte[] ulTdoaDeviceId,
      byte[] txTimeStamp) {
    this.mMacAddress = macAddress;
    this.mFrameType = frameType;
    this.mNLoS = nLoS;
    this.mAoaAzimuth = aoaAzimuth;
    this.mAoaAzimuthFoM = aoaAzimuthFoM;
    this.mAoaElevation = aoaElevation;
    this.mAoaElevationFoM = aoaElevationFoM;
    this.mFrameNumber = frameNumber;
    this.mRxTimeStamp = rxTimeStamp;
    this.mUlTdoaDeviceId = ulTdoaDeviceId;
    this.mTxTimeStamp = txTimeStamp;
    this.mRssiRX1 = 0.0f;
    this.mRssiRX2 = 0.0f;
    this.mPdoa = null;
    this.mPdoaIndex = null;
    this.mRssiRX3 = 0.0f;
    this.mMessageCtrl = 0;
    this.mRx3ExtLength = 0;
  }

  /**
   * Adds the first two RSSI readings and the PDoA arrays; rssiRX3, messageCtrl and rx3ExtLength
   * still default to 0.
   */
  public NxpUwbTDoAMeasurementData(
      byte[] macAddress,
      int frameType,
      int nLoS,
      float aoaAzimuth,
      int aoaAzimuthFoM,
      float aoaElevation,
      int aoaElevationFoM,
      long frameNumber,
      byte[] rxTimeStamp,
      byte[] ulTdoaDeviceId,
      byte[] txTimeStamp,
      float rssiRX1,
      float rssiRX2,
      float[] pdoa,
      int[] pdoaIndex) {
    this.mMacAddress = macAddress;
    this.mFrameType = frameType;
    this.mNLoS = nLoS;
    this.mAoaAzimuth = aoaAzimuth;
    this.mAoaAzimuthFoM = aoaAzimuthFoM;
    this.mAoaElevation = aoaElevation;
    this.mAoaElevationFoM = aoaElevationFoM;
    this.mFrameNumber = frameNumber;
    this.mRxTimeStamp = rxTimeStamp;
    this.mUlTdoaDeviceId = ulTdoaDeviceId;
    this.mTxTimeStamp = txTimeStamp;
    this.mRssiRX1 = rssiRX1;
    this.mRssiRX2 = rssiRX2;
    this.mPdoa = pdoa;
    this.mPdoaIndex = pdoaIndex;
    this.mRssiRX3 = 0.0f;
    this.mMessageCtrl = 0;
    this.mRx3ExtLength = 0;
  }

  /**
   * Full form that sets every field from its arguments. rssiRX3 comes last, after messageCtrl and
   * rx3ExtLength, so moving from the shorter constructor means appending three arguments at the
   * end.
   */
  public NxpUwbTDoAMeasurementData(
      byte[] macAddress,
      int frameType,
      int nLoS,
      float aoaAzimuth,
      int aoaAzimuthFoM,
      float aoaElevation,
      int aoaElevationFoM,
      long frameNumber,
      byte[] rxTimeStamp,
      byte[] ulTdoaDeviceId,
      byte[] txTimeStamp,
      float rssiRX1,
      float rssiRX2,
      float[] pdoa,
      int[] pdoaIndex,
      int messageCtrl,
      int rx3ExtLength,
      float rssiRX3) {
    this.mMacAddress = macAddress;
    this.mFrameType = frameType;
    this.mNLoS = nLoS;
    this.mAoaAzimuth = aoaAzimuth;
    this.mAoaAzimuthFoM = aoaAzimuthFoM;
    this.mAoaElevation = aoaElevation;
    this.mAoaElevationFoM = aoaElevationFoM;
    this.mFrameNumber = frameNumber;
    this.mRxTimeStamp = rxTimeStamp;
    this.mUlTdoaDeviceId = ulTdoaDeviceId;
    this.mTxTimeStamp = txTimeStamp;
    this.mRssiRX1 = rssiRX1;
    this.mRssiRX2 = rssiRX2;
    this.mPdoa = pdoa;
    this.mPdoaIndex = pdoaIndex;
    this.mMessageCtrl = messageCtrl;
    this.mRx3ExtLength = rx3ExtLength;
    this.mRssiRX3 = rssiRX3;
  }

  public float getAoaAzimuth() {
    return mAoaAzimuth;
  }

  public int getAoaAzimuthFoM() {
    return mAoaAzimuthFoM;
  }

  public float getAoaElevation() {
    return mAoaElevation;
  }

  public int getAoaElevationFoM() {
    return mAoaElevationFoM;
  }

  public long getFrameNumber() {
    return mFrameNumber;
  }

  public int getFrameType() {
    return mFrameType;
  }

  /**
   * Returns a fresh copy on each call, so callers cannot alter the stored address; the timestamp,
   * device id and PDoA getters copy in the same way.
   */
  public byte[] getMacAddress() {
    return mMacAddress.clone();
  }

  public int getMessageCtrl() {
    return mMessageCtrl;
  }

  public int getNLoS() {
    return mNLoS;
  }

  /**
   * Cloning a null array throws NullPointerException, which is what happens when the first
   * constructor built this object.
   */
  public float[] getPdoa() {
    return this.mPdoa.clone();
  }

  public int[] getPdoaIndex() {
    return this.mPdoaIndex.clone();
  }

  public float getRssiRX1() {
    return mRssiRX1;
  }

  public float getRssiRX2() {
    return mRssiRX2;
  }

  public float getRssiRx3() {
    return mRssiRX3;
  }

  public int getRx3ExtLength() {
    return mRx3ExtLength;
  }

  public byte[] getRxTimeStamp() {
    return mRxTimeStamp.clone();
  }

  public byte[] getTxTimeStamp() {
    return mTxTimeStamp.clone();
  }

  public byte[] getUlTdoaDeviceId() {
    return mUlTdoaDeviceId.clone();
  }

  /**
   * The output is labelled RangingMeasures, not the class name. It reads fields directly rather
   * than through the cloning getters, so null arrays are passed unchanged to the NxpUwbUtil
   * formatters.
   */
  public String toString() {
    return "RangingMeasures "
        + "{  MacAddress = "
        + NxpUwbUtil.toHexString(mMacAddress)
        + ", FrameType = "
        + mFrameType
        + ", NLoS = "
        + mNLoS
        + ", AoaAzimuth = "
        + mAoaAzimuth
        + ", AoaAzimuthFoM = "
        + mAoaAzimuthFoM
        + ", AoaElevation = "
        + mAoaElevation
        + ", AoaElevationFoM = "
        + mAoaElevationFoM
        + ", FrameNumber = "
        + mFrameNumber
        + ", RxTimeStamp = "
        + NxpUwbUtil.toHexString(mRxTimeStamp)
        + ", UlTdoaDeviceId = "
        + NxpUwbUtil.toHexString(mUlTdoaDeviceId)
        + ", TxTimeStamp = "
        + NxpUwbUtil.toHexString(mTxTimeStamp)
        + ", RssiRx1 = "
        + mRssiRX1
        + ", RssiRx2 = "
        + mRssiRX2
        + ", Pdoa = "
        + NxpUwbUtil.toFloatString(mPdoa)
        + ", PdoaIndex = "
        + NxpUwbUtil.toIntString(mPdoaIndex)
        + ", MessageCtrl = "
        + mMessageCtrl
        + ", Rx3ExtLength = "
        + mRx3ExtLength
        + ", RssiRx3= "
        + mRssiRX3
        + "}";
  }
}
