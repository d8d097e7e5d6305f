package com.meizu.tsmcommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    private DateUtils() {
    }

    /** The current time in HTTP date form (RFC 1123, GMT), for the Date header. */
    public static String getDate() {
        // Locale.US keeps the day and month names in English. The GMT zone matches the literal
        // suffix. SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }
}
