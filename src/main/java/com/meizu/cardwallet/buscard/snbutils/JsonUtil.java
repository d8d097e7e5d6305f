/*
 * Converts bus-card server messages to and from JSON, mostly through GsonUtils.
 */
package com.meizu.cardwallet.buscard.snbutils;

import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

/**
 * JSON for the bus-card server messages: toJson writes without HTML escaping (pretty when asked),
 * fromJson reads one object of the given type.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJson(Object obj, boolean prettyPrint) {
        return GsonUtils.toJson(obj, prettyPrint);
    }

    public static <T> T fromJson(String json, com.google.gson.reflect.TypeToken<T> type) {
        try {
            // A null string, or JSON that Gson rejects, gives null instead of an exception; a
            // fresh Gson with default settings is used here.
            return json == null ? null : new com.google.gson.Gson().<T>fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
