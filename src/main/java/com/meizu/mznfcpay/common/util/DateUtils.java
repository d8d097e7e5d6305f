package com.meizu.mznfcpay.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in a given pattern (SimpleDateFormat, default time zone).
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        // A new formatter is made each call, in the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long timeMillis, String pattern) {
        return format(new Date(timeMillis), pattern);
    }

    /** The date the text gives in the pattern; null when the text does not match it. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads from the start and ignores trailing text, so "2020-01-05xyz" with
            // "yyyy-MM-dd" still gives a date.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The time the text gives, in milliseconds: a plain number is taken as milliseconds, else the
     * text is read as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; empty or unreadable text gives 0.
     */
    public static long parseToMillis(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String t = text.trim();
        // Digits only, with no sign. More than 19 digits throws NumberFormatException rather than
        // giving 0.
        if (t.matches("\\d+")) {
            return Long.parseLong(t);
        }
        // The full pattern is tried first: "yyyy-MM-dd" would also accept the full text and drop
        // the time.
        Date date = parseDate(t, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            date = parseDate(t, "yyyy-MM-dd");
        }
        return date == null ? 0 : date.getTime();
    }
}
