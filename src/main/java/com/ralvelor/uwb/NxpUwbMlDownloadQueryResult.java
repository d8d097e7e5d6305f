/*
 * Carries a query result made of a status, a count of data id entries and the list of those
 * entries. It is either filled through the three-argument constructor or built empty and then
 * filled by setters. The list is stored and returned by reference, not copied.
 */
package com.ralvelor.uwb;

import java.util.List;

public class NxpUwbMlDownloadQueryResult {
  private int mStatus;
  private byte mNoOfDataIdList;
  private List<NxpUwbDataIdStructure> mDataIdStruct;

  public NxpUwbMlDownloadQueryResult() {
    // The no-argument form starts status at 1 and leaves the count at 0 and the list null until
    // the setters run.
    mStatus = 1;
  }

  public NxpUwbMlDownloadQueryResult(
      int status, byte NoOfDataIdList, List<NxpUwbDataIdStructure> DataIdStruct) {
    mStatus = status;
    // The count is kept apart from the list, so nothing here ties it to the list size.
    mNoOfDataIdList = NoOfDataIdList;
    mDataIdStruct = DataIdStruct;
  }

  public List<NxpUwbDataIdStructure> getDataIdStruct() {
    return mDataIdStruct;
  }

  public byte getNoOfDataIdList() {
    return mNoOfDataIdList;
  }

  public int getStatus() {
    return mStatus;
  }

  public void setDataIdStruct(List<NxpUwbDataIdStructure> DataIdStruct) {
    mDataIdStruct = DataIdStruct;
  }

  public void setNoOfDataIdList(byte NoOfDataIdList) {
    mNoOfDataIdList = NoOfDataIdList;
  }

  public void setStatus(int status) {
    mStatus = status;
  }

  @Override
  public String toString() {
    return "NxpUwbMlDownloadQueryResult {"
        + " status="
        + mStatus
        + ","
        + " NoOfDataIdList="
        + mNoOfDataIdList
        + ","
        + " DataIdStruct="
        + mDataIdStruct
        + "}";
  }
}
