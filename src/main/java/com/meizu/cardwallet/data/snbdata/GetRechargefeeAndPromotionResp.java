/*
 * Read-only view of a recharge amount and its promotion details: flag, amount, description, start
 * and end, all strings.
 */
package com.meizu.cardwallet.data.snbdata;

public class GetRechargefeeAndPromotionResp {
  /**
   * No setter or constructor assigns these, so within this class they stay null unless set by
   * reflection.
   */
  private String recharge_amount;
  private String activity_flag;
  private String activity_amount;
  private String activity_desc;
  private String activity_start;
  private String activity_end;

  public String getActivity_flag() {
    return activity_flag;
  }

  public String getRecharge_amount() {
    return recharge_amount;
  }

  public String getActivity_amount() {
    return activity_amount;
  }

  public String getActivity_desc() {
    return activity_desc;
  }

  public String getActivity_start() {
    return activity_start;
  }

  public String getActivity_end() {
    return activity_end;
  }
}
