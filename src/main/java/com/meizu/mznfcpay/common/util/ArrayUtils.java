package com.meizu.mznfcpay.common.util;

/**
 * Null-safe array sizes: a null array has length 0.
 */
public class ArrayUtils {

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int length(int[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The same as length(Object[]): null gives 0.
     */
    public static int size(Object[] array) {
        return length(array);
    }
}
