package com.meizu.mznfcpay.common.util;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Both null, or the same elements in any order (the same count of each). */
    public static <T> boolean isSameList(List<T> a, List<T> b) {
        if (a == null || b == null) {
            // Both null gives true; just one null gives false.
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // The copy leaves b untouched. remove(Object) takes out one equal element, so counts
        // matter: [1,1,2] and [1,2,2] differ.
        List<T> rest = new java.util.ArrayList<>(b);
        for (T item : a) {
            if (!rest.remove(item)) {
                return false;
            }
        }
        return true;
    }
    /** The values of an int array as a list, in order; null gives null. */
    public static List<Integer> toList(int[] values) {
        if (values == null) {
            return null;
        }
        // Each int is boxed, in order.
        List<Integer> list = new java.util.ArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
