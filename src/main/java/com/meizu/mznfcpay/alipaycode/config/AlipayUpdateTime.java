/*
 * Records and checks when Alipay info was last refreshed, as a millisecond timestamp in a private
 * SharedPreferences file. markUpdated stores the current time, and isUpdateExpired measures the
 * time since that stored value.
 */
package com.meizu.mznfcpay.alipaycode.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AlipayUpdateTime {

    public static long getLastUpdateTime(Context context) {
        String key = "alipay_info_update_time";
        return readPref(context, key);
    }

    public static void markUpdated(Context context) {
        String key = "alipay_info_update_time";
        long now = System.currentTimeMillis();
        writePref(context, key,  now);
    }

    private static void writePref(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("alipay_sp_file", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after this one already sees the new time.
        sp.edit().putLong(key, value).apply();
    }

    private static long readPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("alipay_sp_file", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet, so isUpdateExpired is true before the first
        // markUpdated.
        return sp.getLong(key, 0L);
    }

    public static boolean isUpdateExpired(Context context) {
        long lastUpdateTime = getLastUpdateTime(context);
        long now = System.currentTimeMillis();
        // Math.abs makes a stored time that is ahead of the clock count by its distance as well.
        // The limit is 86,400,000 ms, so an update made 23 hours ago is still fresh and one made
        // 25 hours ago has expired.
        long interval = Math.abs(now - lastUpdateTime);
        // expires after one day
        return interval >= 24 * 60 * 60 * 1000;
    }

}
