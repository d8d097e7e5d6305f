package com.meizu.tsmagent.util;

import android.util.Log;

import com.meizu.cardwallet.Constants;

import java.util.Map;

/**
 *  Log 工具类，控制log日志输出
 */
public class LogUtils2 {

    public final static void log(String tag, String msg) {
        if (Constants.D) {
            Log.d(tag, msg);
        }
    }

    public final static void logMap(String tag, Map<String, String> map) {
        if (Constants.D) {

            String sb = "";
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb = String.format("", sb, entry.getKey(), entry.getValue());
            }
            Log.d(tag, sb);
        }
    }

    /**
     * logs map entries, optionally through the values' toString
     *
     * @param logValue pass values as they are instead of their toString result
     */
    public final static void logMapValues(String tag, Map<String, Object> map, boolean logValue) {
        if (Constants.D) {

            String sb = "";
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                sb = String.format("", sb, entry.getKey(), logValue ? entry.getValue() : entry.getValue().toString());
            }
            Log.d(tag, sb);
        }
    }
}
