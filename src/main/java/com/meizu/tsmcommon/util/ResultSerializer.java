/*
 * Converts between task objects and JSON with one shared Gson that leaves HTML characters such as
 * < and & unescaped in its output. serialize and toJson give the same output. fromJson throws on
 * malformed input, while parseJson returns null.
 */
package com.meizu.tsmcommon.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/** Turns task results into their JSON reply and task inputs into beans. */
public class ResultSerializer {
    private static final ResultSerializer INSTANCE = new ResultSerializer();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static ResultSerializer getInstance() {
        return INSTANCE;
    }

    public String serialize(Object result) {
        return gson.toJson(result);
    }

    public String toJson(Object result) {
        return gson.toJson(result);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a full Type, so generic targets such as a List of beans keep their element type.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
    /** Like fromJson, but null for null or malformed input. */
    public <T> T parseJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
