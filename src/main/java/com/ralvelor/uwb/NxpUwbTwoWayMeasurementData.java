/*
 * Holds one two-way ranging result for a peer identified by a MAC address byte array: status, NLoS
 * value, distance, local and destination azimuth and elevation with their FoM values, slot index
 * and RSSI. The single constructor sets all fields once, and there are no setters. Getters return
 * primitives directly and a copy of the address array, and toString lists every field, formatting
 * the address and slot index through NxpUwbUtil.
 */
package com.ralvelor.uwb;

public class NxpUwbTwoWayMeasurementData {

  private byte[] mMacAddress;
  private int mRangingStatus;
  private int mNLoS;
  private int mDistance;
  private float mAoaAzimuth;
  private int mAoaAzimuthFoM;
  private float mAoaElevation;
  private int mAoaElevationFoM;

  /**
   * The Dest fields form a second, independent set of azimuth and elevation values with their
   * FoMs; they are passed in separately and not derived from the four fields above.
   */
  private float mAoaDestAzimuth;
  private int mAoaDestAzimuthFoM;
  private float mAoaDestElevation;
  private int mAoaDestElevationFoM;
  private int mSlotIndex;
  private int mRssi;

  public NxpUwbTwoWayMeasurementData(
      byte[] macAddress,
      int rangingStatus,
      int nLoS,
      int distance,
      float aoaAzimuth,
      int aoaAzimuthFoM,
      float aoaElevation,
      int aoaElevationFoM,
      float aoaDestAzimuth,
      int aoaDestAzimuthFoM,
      float aoaDestElevation,
      int aoaDestElevationFoM,
      int slotIndex,
      int rssi) {
    // The address array is kept by reference, so only getMacAddress protects callers from later
    // changes to the array that was passed in.
    this.mMacAddress = macAddress;
    this.mRangingStatus = rangingStatus;
    this.mNLoS = nLoS;
    this.mDistance = distance;
    this.mAoaAzimuth = aoaAzimuth;
    this.mAoaAzimuthFoM = aoaAzimuthFoM;
    this.mAoaElevation = aoaElevation;
    this.mAoaElevationFoM = aoaElevationFoM;
    this.mAoaDestAzimuth = aoaDestAzimuth;
    this.mAoaDestAzimuthFoM = aoaDestAzimuthFoM;
    this.mAoaDestElevation = aoaDestElevation;
    this.mAoaDestElevationFoM = aoaDestElevationFoM;
    this.mSlotIndex = slotIndex;
    this.mRssi = rssi;
  }

  public float getAoaAzimuth() {
    return mAoaAzimuth;
  }

  public int getAoaAzimuthFoM() {
    return mAoaAzimuthFoM;
  }

  public float getAoaDestAzimuth() {
    return mAoaDestAzimuth;
  }

  public int getAoaDestAzimuthFoM() {
    return mAoaDestAzimuthFoM;
  }

  public float getAoaDestElevation() {
    return mAoaDestElevation;
  }

  public int getAoaDestElevationFoM() {
    return mAoaDestElevationFoM;
  }

  public float getAoaElevation() {
    return mAoaElevation;
  }

  public int getAoaElevationFoM() {
    return mAoaElevationFoM;
  }

  public int getDistance() {
    return mDistance;
  }

  /**
   * Clones on every call; if the constructor received a null address, this throws
   * NullPointerException.
   */
  public byte[] getMacAddress() {
    return mMacAddress.clone();
  }

  public int getNLoS() {
    return mNLoS;
  }

  public int getRangingStatus() {
    return mRangingStatus;
  }

  public int getRssi() {
    return mRssi;
  }

  public int getSlotIndex() {
    return mSlotIndex;
  }

  /**
   * SlotIndex gets a literal 0x prefix here, followed by the helper's hex text for the int, while
   * every other integer field prints in decimal.
   */
  public String toString() {
    return "NxpUwbTwoWayMeasurementData "
        + "{  MacAddress = "
        + NxpUwbUtil.toHexString(mMacAddress)
        + ", RangingStatus = "
        + mRangingStatus
        + ", NLoS = "
        + mNLoS
        + ", Distance = "
        + mDistance
        + ", AoaAzimuth = "
        + mAoaAzimuth
        + ", AoaAzimuthFoM = "
        + mAoaAzimuthFoM
        + ", AoaElevation = "
        + mAoaElevation
        + ", AoaElevationFoM = "
        + mAoaElevationFoM
        + ", AoaDestAzimuth = "
        + mAoaDestAzimuth
        + ", AoaDestAzimuthFoM = "
        + mAoaDestAzimuthFoM
        + ", AoaDestElevation = "
        + mAoaDestElevation
        + ", AoaDestElevationFoM = "
        + mAoaDestElevationFoM
        + ", SlotIndex = "
        + "0x"
        + NxpUwbUtil.toHexString(mSlotIndex)
        + ", Rssi = "
        + mRssi
        + "}";
  }
}
