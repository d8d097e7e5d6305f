package com.ralvelor.uwb;

/**
 * VCO PLL NTF details Class.
 */
public class VcoPllNtfData {

  private short mCalibValue;
  private byte mStatus;

  /**
   * Constructs the VCO PLL NTF details.
   * Initializes parameters mCalibValue , mStatus of the VCO PLL NTF details
   */
  public VcoPllNtfData(byte status, short calibValue) {
    this.mStatus = status;
    this.mCalibValue = calibValue;
  }

  public short getCalibValue() {
    return this.mCalibValue;
  }

  public byte getStatus() {
    return this.mStatus;
  }


}
