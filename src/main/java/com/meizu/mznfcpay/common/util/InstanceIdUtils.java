package com.meizu.mznfcpay.common.util;

import java.util.Locale;

/**
 * A card instance id (applet AID) as the card table keys it: hex in upper case, without spaces.
 */
public class InstanceIdUtils {
    public static String normalize(String instanceId) {
        if (instanceId == null) {
            return null;
        }
        // "ab cd 12" becomes "ABCD12". Only ' ' is removed inside; trim drops other whitespace at
        // the ends.
        return instanceId.replace(" ", "").trim().toUpperCase(Locale.ROOT);
    }
}
