// Stand-in for the vendor library's com.elterix.common.util.ValueUtil (outside code).
package com.elterix.common.util;

public final class ValueUtil {
    private ValueUtil() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
