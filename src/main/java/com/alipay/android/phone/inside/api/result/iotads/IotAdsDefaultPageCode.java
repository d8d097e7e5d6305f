/*
 * Declares call-success and call-failure result codes as ResultCode instances, each with a value
 * string and a message. A static list holds both, and parse searches that list to map a value
 * string back to the matching shared instance.
 */
package com.alipay.android.phone.inside.api.result.iotads;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IotAdsDefaultPageCode
  extends ResultCode
{
  public static final IotAdsDefaultPageCode FAIL = new IotAdsDefaultPageCode("iot_ads_default_page_9001", "调用失败");
  private static final List<IotAdsDefaultPageCode> mCodeList = new ArrayList();
  public static final IotAdsDefaultPageCode SUCCESS = new IotAdsDefaultPageCode("iot_ads_default_page_9000", "调用成功");
  
  /**
   * List order, SUCCESS then FAIL, is the order in which parse checks values.
   */
  static
  {
    mCodeList.add(SUCCESS);
    mCodeList.add(FAIL);
  }
  
  public IotAdsDefaultPageCode(String value, String message)
  {
    super(value, message);
  }
  
  // Returns the known code with the given value, or null if none matches.
  public static IotAdsDefaultPageCode parse(String value)
  {
    Iterator iterator = mCodeList.iterator();
    IotAdsDefaultPageCode code;
    // The loop stops at the first entry whose value equals the input; TextUtils.equals accepts
    // null, and because every listed value is a non-null literal, parse(null) yields null.
    do
    {
      if (!iterator.hasNext()) {
        code = null;
        break;
      }
      code = (IotAdsDefaultPageCode)iterator.next();
    } while (!TextUtils.equals(value, code.getValue()));
    return code;
  }
}
