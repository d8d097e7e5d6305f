// Stand-in for the vendor library's com.elterix.common.util.JsonUtil (outside code).
package com.elterix.common.util;

import com.google.gson.Gson;

/** JSON helpers on Gson. */
public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /** Parses json into type; null for null or invalid input. */
    public <T> T deSerializeString(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /** Writes obj (e.g. a params map) as a JSON string. */
    public static String getJsonString(Object obj) {
        return INSTANCE.gson.toJson(obj);
    }
}
