package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Locale of views inflated outside an activity's own resources.
 */
public class LocaleUtils {

    /**
     * A context whose resources follow the phone's current locale, for a view inflated through a
     * wrapped context (the wrapper may keep the configuration it was made with).
     */
    public static Context localize(Context context) {
        Locale locale = Locale.getDefault();
        Configuration current = context.getResources().getConfiguration();
        // Only the primary locale is compared. On a match the context comes back unchanged, with
        // no new context made.
        if (!current.getLocales().isEmpty() && locale.equals(current.getLocales().get(0))) {
            return context;
        }
        // A copy, so density, font scale and the rest stay as they were.
        Configuration configuration = new Configuration(current);
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
