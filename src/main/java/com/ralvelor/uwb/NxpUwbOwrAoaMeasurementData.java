/*
 * Holds one one-way AoA measurement: the peer MAC address, status, NLOS flag, frame sequence
 * number, block index, and azimuth and elevation angles, each with a figure of merit. All values
 * are set once in the constructor and only read afterwards. clone makes a shallow copy, so the
 * original and the copy share one MAC address array, and getMacAddress gives callers a copy of
 * that array rather than the shared one.
 */
package com.ralvelor.uwb;

import android.util.Log;

/** Owr Aoa measurement data */
public class NxpUwbOwrAoaMeasurementData implements Cloneable {

  private static final String TAG = "NxpUwbOwrAoaMeasurementData";
  private byte[] mMacAddress;
  private int status;
  private int mNLoS;                    // NLOS indicator
  private int mFrameSequenceNumber;     // frame sequence number
  private int blockIndex;               // block index
  private float mAoaAzimuth;            // AoA azimuth value
  private int mAoaAzimuthFoM;           // FoM of mAoaAzimuth data
  private float mAoaElevation;          // AoA elevation value
  private int mAoaElevationFoM;         // FoM of mAoaElevation data
    
  @Override
  public NxpUwbOwrAoaMeasurementData clone() {
    try {
      return (NxpUwbOwrAoaMeasurementData) super.clone();
    } catch (CloneNotSupportedException e) {
      Log.e(TAG, "error in cloning the object" + e);
      return null;
    }
  }
  public NxpUwbOwrAoaMeasurementData(
      byte[] macAddress,
      int status, 
      int mNLoS, 
      int mFrameSequenceNumber,
        int blockIndex, 
        float mAoaAzimuth, 
        int mAoaAzimuthFoM, 
        float mAoaElevation, 
        int mAoaElevationFoM) {
    
    
    // The MAC array is stored as passed, not copied, so later changes the caller makes to that
    // array show up through getMacAddress and toString.
    this.mMacAddress = macAddress;
    this.status = status;
    this.mNLoS = mNLoS;
    this.mFrameSequenceNumber = mFrameSequenceNumber;
    this.blockIndex = blockIndex;
    this.mAoaAzimuth = mAoaAzimuth;
    this.mAoaAzimuthFoM = mAoaAzimuthFoM;
    this.mAoaElevation = mAoaElevation;
    this.mAoaElevationFoM = mAoaElevationFoM;
    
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

  public int getBlockIndex() {
    return blockIndex;
  }

  public int getFrameSequenceNumber() {
    return mFrameSequenceNumber;
  }

  public byte[] getMacAddress() {
    // Throws NullPointerException when the object was built with a null MAC address; otherwise the
    // caller gets its own copy to change freely.
    return mMacAddress.clone();
  }

  public int getNLoS() {
    return mNLoS;
  }

  public int getStatus() {
    return status;
  }

  @Override
  public String toString() {
    // Prints the MAC address as hex through NxpUwbUtil, followed by every other field in
    // declaration order.
    return "NxpUwbOwrAoaMeasurementData {"
        + "  MacAddress = " 
        + NxpUwbUtil.toHexString(mMacAddress) 
        + ", "
        + "Status = " 
        + status 
        + ", "
        + "NLoS = " 
        + mNLoS 
        + ", "
        + "FrameSequenceNumber = " 
        + mFrameSequenceNumber 
        + ", "
        + "BlockIndex = " 
        + blockIndex 
        + ", "
        + "AoaAzimuth = " 
        + mAoaAzimuth 
        + ", "
        + "AoaAzimuthFoM = " 
        + mAoaAzimuthFoM 
        + ", "
        + "AoaElevation = "
        + mAoaElevation
        + ", "
        + "AoaElevationFoM = " 
        + mAoaElevationFoM 
        + "}";
  }
}
