/*
 * Thin wrapper over the usage-stats SDK: init keeps the SDK handle in the static sdk field, and
 * every track call goes to that handle or, while it is null, only logs an info line. StatsTracker
 * builds the event names and parameter maps and calls in here.
 */
package com.meizu.mznfcpay.stats;

import android.app.Application;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.d;

import java.util.HashMap;
import java.util.Map;

public class StatsAssistProxy {
    private static d sdk;

    static void init(Application context, boolean online) {
        d.a(context, PkgType.APP, "YOUR_STATS_APP_KEY",
                new InitConfig().setSyncInit(false).setOffline(!online));
        // If fetching the instance throws, sdk stays null and later track calls log instead of
        // failing.
        try {
            sdk = d.a();
        } catch (Exception e) {
            Logger.get("StatsAssistProxy").warn("Failed to get instance from UsageStats SDK 3.0+");
        }
    }

    static void trackEvent(String event) {
        trackEventWithValue(event, "");
    }

    static void trackEventWithValue(String event, String value) {
        // A null or empty value sends the event with a null map rather than an empty one; e.g.
        // trackEvent("scan_code") passes "" and so sends no params.
        Map<String, String> params = null;
        if (!TextUtils.isEmpty(value)) {
            params = new HashMap<>();
            params.put("value", value);
        }
        trackEventWithParams(event, params);
    }

    static void trackEventWithParams(String event, Map<String, String> params) {
        if (sdk != null) {
            sdk.a(event, null, params);
        } else {
            Logger.get("StatsAssistProxy").info("Usage stats proxy not init.");
        }
    }

    public static void trackPageStart(String pageName) {
        if (sdk != null) {
            sdk.a(pageName);
        } else {
            Logger.get("StatsAssistProxy").info("Usage stats proxy not init.");
        }
    }

    public static void trackPageEnd(String pageName) {
        if (sdk != null) {
            sdk.b(pageName);
        } else {
            Logger.get("StatsAssistProxy").info("Usage stats proxy not init.");
        }
    }
}
