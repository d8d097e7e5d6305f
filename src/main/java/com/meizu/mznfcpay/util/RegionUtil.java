package com.meizu.mznfcpay.util;

import java.util.Locale;

/**
 * The region the phone is set to: messages about the card network's services differ between
 * mainland China and elsewhere.
 */
public final class RegionUtil {

    private RegionUtil() {
    }

    /** The phone's region (its default locale's country) is mainland China. */
    public static boolean isChinaRegion() {
        // Goes by the locale setting, not the SIM or location. An empty country, HK or TW gives
        // false; case is ignored.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
