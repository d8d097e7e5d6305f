/*
 * Declares success and failure result codes as ResultCode instances, each pairing a value string
 * with a message. A static list holds both so that parse can turn a value string back into the
 * shared instance.
 */
package com.alipay.android.phone.inside.api.result.insideinit;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InsideInitCode
  extends ResultCode
{
  public static final InsideInitCode FAILED = new InsideInitCode("inside_init_8000", "失败");
  private static final List<InsideInitCode> mCodeList = new ArrayList();
  public static final InsideInitCode SUCCESS = new InsideInitCode("inside_init_9000", "成功");
  
  /**
   * This block runs after every static field initializer above it, so mCodeList already exists
   * even though FAILED is declared first. Instances made later through the public constructor are
   * never added, so parse cannot return them.
   */
  static
  {
    mCodeList.add(SUCCESS);
    mCodeList.add(FAILED);
  }
  
  public InsideInitCode(String value, String message)
  {
    super(value, message);
  }
  
  // Returns the known code with the given value, or null if none matches.
  public static InsideInitCode parse(String value)
  {
    Iterator iterator = mCodeList.iterator();
    InsideInitCode code;
    do
    {
      if (!iterator.hasNext()) {
        code = null;
        break;
      }
      code = (InsideInitCode)iterator.next();
    } while (!TextUtils.equals(value, code.getValue()));
    return code;
  }
}
