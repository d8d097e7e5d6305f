/*
 * Holds vendor data for one-way AoA ranging: an antenna mode fixed at construction, plus antenna
 * ids, RSSI values and a list of AoA and PDoA pairs filled later by setters. Setters store the
 * given array or list as is, while getters hand back copies.
 */
package com.ralvelor.uwb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NxpUwbOwrAoaVendorData implements Cloneable {
  private final static String TAG = "NxpUwbOwrAoaVendorData";
  private int mAntennaMode;
  private int[] mAntennaIds;
  private float[] mRssi;
  private List<OwrAoAInfo> mOwrAoAInfoList;

  @Override
  public NxpUwbOwrAoaVendorData clone() {
      try {
          return (NxpUwbOwrAoaVendorData) super.clone();
      } catch (CloneNotSupportedException e) {
          Log.e(TAG, "error in cloning the object" + e);
          return null;
      }
  }
  /**
   * Only the antenna mode is set here; the arrays and list stay null until their setters run, and
   * until then getAntennaIds, getRssi and getOwrAoAInfoList throw NullPointerException.
   */
  public NxpUwbOwrAoaVendorData(int AntennaMode) {
    this.mAntennaMode = AntennaMode;
  }

  public int[] getAntennaIds() {
    return mAntennaIds.clone();
  }

  public int getAntennaMode() {
    return mAntennaMode;
  }

  public List<OwrAoAInfo> getOwrAoAInfoList() {
    return new ArrayList<>(mOwrAoAInfoList);
  }

  public float[] getRssi() {
    return mRssi.clone();
  }

  public void setAntennaIds(int[] AntennaIds) {
    mAntennaIds = AntennaIds;
  }

  public void setOwrAoAInfoList(List<OwrAoAInfo> OwrAoAInfoList) {
    mOwrAoAInfoList = OwrAoAInfoList;
  }

  public void setRssi(float[] Rssi) {
    mRssi = Rssi;
  }

  @Override
  public String toString() {
    return "AntennaMode: "
        + mAntennaMode
        + ", AntennaIds: "
        + NxpUwbUtil.toIntString(mAntennaIds)
        + ", Rssi: "
        + NxpUwbUtil.toFloatString(mRssi)
        + ", OwrAoAInfo: "
        + mOwrAoAInfoList;
  }

  /**
   * An AoA and PDoA pair fixed at construction and only read afterwards.
   */
  public static class OwrAoAInfo {
    private float mAoA;
    private float mPDoA;

    public OwrAoAInfo(float AoA, float PDoA) {
      mAoA = AoA;
      mPDoA = PDoA;
    }

    public float getAoA() {
      return mAoA;
    }

    public float getPDoA() {
      return mPDoA;
    }

    @Override
    public String toString() {
      return "AoA = " + mAoA + ", PDoA = " + mPDoA;
    }
  }
}
