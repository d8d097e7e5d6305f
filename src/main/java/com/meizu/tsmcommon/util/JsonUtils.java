package com.meizu.tsmcommon.util;

import com.google.gson.Gson;

/** Reads beans out of task input JSON; null for empty or malformed input. */
public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        // Blank text gives null, and so does any Gson parse error, including JSON of the wrong
        // shape.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
