// Stand-in for the cashier SDK's statistics recorder com.alipay.android.app.statistic.StatisticManager
// (not served by any registry): notes each cashier request (its API and dispatch type), event and
// exception in the log.
package com.alipay.android.app.statistic;

import android.util.Log;

import java.util.Map;

public final class StatisticManager {
    private StatisticManager() {
    }

    public static void recordRequest(Map<String, String> request, String extra, String dispatchType) {
        Log.i("msp-statistic", "request " + (request == null ? null : request.get("api_nm"))
                + " dispatch=" + dispatchType + (extra == null ? "" : " " + extra));
    }

    public static void recordException(String category, String name, Throwable e) {
        Log.w("msp-statistic", "exception " + category + "/" + name, e);
    }

    public static void recordEvent(String category, String name, String value) {
        Log.i("msp-statistic", "event " + category + "/" + name + (value == null ? "" : " " + value));
    }

    /** The start code of the page flow ("0": a new template page). */
    public static void putStartCode(String code) {
        Log.i("msp-statistic", "start code " + code);
    }

    public static void putFieldEndCode(int code) {
        Log.i("msp-statistic", "end code " + code);
    }
}
