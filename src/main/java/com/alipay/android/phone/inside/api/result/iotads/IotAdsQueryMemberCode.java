/*
 * Declares three membership-query outcomes as ResultCode instances: member, not a member, and
 * unknown. A static list collects all three, and parse maps a value string from a result back to
 * one of these shared instances.
 */
package com.alipay.android.phone.inside.api.result.iotads;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IotAdsQueryMemberCode
  extends ResultCode
{
  public static final IotAdsQueryMemberCode IS_MEMBER = new IotAdsQueryMemberCode("iot_ads_query_member_9000", "当前用户是会员");
  private static final List<IotAdsQueryMemberCode> mCodeList = new ArrayList();
  public static final IotAdsQueryMemberCode NOT_MEMBER = new IotAdsQueryMemberCode("iot_ads_query_member_8000", "当前用户非会员");
  public static final IotAdsQueryMemberCode UNKNOWN = new IotAdsQueryMemberCode("iot_ads_query_member_8001", "会员查询结果未知");
  
  /**
   * Only these three instances are registered; a code built with the public constructor is unknown
   * to parse.
   */
  static
  {
    mCodeList.add(IS_MEMBER);
    mCodeList.add(NOT_MEMBER);
    mCodeList.add(UNKNOWN);
  }
  
  public IotAdsQueryMemberCode(String value, String message)
  {
    super(value, message);
  }
  
  // Returns the known code with the given value, or null if none matches.
  public static IotAdsQueryMemberCode parse(String value)
  {
    Iterator iterator = mCodeList.iterator();
    IotAdsQueryMemberCode code;
    do
    {
      if (!iterator.hasNext()) {
        code = null;
        break;
      }
      // Values are compared by content, not by reference, so an equal string read from elsewhere
      // still returns the shared instance; for example "iot_ads_query_member_8001" resolves to
      // UNKNOWN on the third step.
      code = (IotAdsQueryMemberCode)iterator.next();
    } while (!TextUtils.equals(value, code.getValue()));
    return code;
  }
}
