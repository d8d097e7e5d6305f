// Stand-in for the cashier SDK's com.alipay.android.app.statistic.cache.StatisticCache: values
// kept for the statistics of one biz id (-1 = the process).
package com.alipay.android.app.statistic.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticCache {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public static void putValue(int bizId, String key, Object value) {
        if (value == null) {
            VALUES.remove(bizId + "/" + key);
        } else {
            VALUES.put(bizId + "/" + key, value);
        }
    }

    public static boolean getBoolean(int bizId, String key) {
        return Boolean.TRUE.equals(VALUES.get(bizId + "/" + key));
    }

    /** Drops every value kept for the biz id. */
    public static void clearCache(int bizId) {
        VALUES.keySet().removeIf(key -> key.startsWith(bizId + "/"));
    }
}
