/*
 * Null-tolerant List helpers: null counts as empty, and the index check and element comparison
 * accept null lists.
 */
package com.meizu.mznfcpay.common.util;

import java.util.List;

public class ListUtils {

  public static <V> boolean isNullOrEmpty(List<V> list) {
    return list == null || list.size() == 0;
  }

  public static <V> int sizeOf(List<V> list) {
    return list != null ? list.size() : 0;
  }

  /**
   * For a list of size 3, indexes 0 to 2 pass; a null or empty list rejects every index.
   */
  public static boolean isValidIndex(List list, int indexInList) {
    return !ListUtils.isNullOrEmpty(list) && indexInList >= 0 && indexInList < list.size();
  }

  /**
   * Two nulls or two empty lists match, and one null never matches. Otherwise the sizes must be
   * equal and each element of list1 must be contained in list2, so [a, a, b] and [a, b, b] count
   * as the same.
   */
  public static <T> boolean hasSameElements(List<T> list1, List<T> list2) {
    boolean result = false;
    if (list1 != null || list2 != null) {
      if (list1 != null && list2 != null)
        if (list1.isEmpty() && list2.isEmpty())
          result = true;
        else if (list1.size() == list2.size()) {
          result = true;
          for (T val1 : list1) {
            if (!list2.contains(val1)) {
              result = false;
              break;
            }
          }
        }
    } else
      result = true;

    return result;
  }
}
