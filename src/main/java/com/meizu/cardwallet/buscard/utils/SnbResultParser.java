package com.meizu.cardwallet.buscard.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Reads the "data" part of a transit SDK reply ({"result_code", "result_msg", "data"}) as an
 * object. data may be a JSON object or a string holding JSON. Returns null when the reply or its
 * data cannot be read.
 */
public final class SnbResultParser {

    private SnbResultParser() {
    }

    public static <T> T parseSnbObject(String response, TypeToken<T> typeToken) {
        return parse(response, typeToken.getType());
    }

    public static <T> T parseSnbObject(String response, Class<T> type) {
        return parse(response, type);
    }

    /**
     * A null reply, a root that is not an object, or data that is missing or JSON null gives null.
     */
    private static <T> T parse(String response, Type type) {
        if (response == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(response);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonElement data = ((JsonObject) root).get("data");
            if (data == null || data.isJsonNull()) {
                return null;
            }
            // Data sent as a string holding JSON, such as "{\"a\":1}", is parsed a second time
            // before it is mapped.
            if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
                data = JsonParser.parseString(data.getAsString());
            }
            return new Gson().fromJson(data, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
