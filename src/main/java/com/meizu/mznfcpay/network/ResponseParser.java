package com.meizu.mznfcpay.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Reads the backend's reply envelope {code, message, value} into a NetResponse; the value is read
 * as the requested type (a text value is taken as it is when a String is asked for). A body that is
 * not such an envelope gives code -1 with the body in the message.
 */
public class ResponseParser {

    public <T> NetResponse<T> parse(String body, Class<T> valueClass) {
        try {
            // A body that is not a JSON object, such as an array or bad JSON, throws here and
            // lands in the catch.
            JsonObject object = JsonParser.parseString(body).getAsJsonObject();
            // A missing code reads as -1, so isSuccess is false.
            int code = object.has("code") ? object.get("code").getAsInt() : -1;
            String message = object.has("message") && !object.get("message").isJsonNull()
                    ? object.get("message").getAsString() : null;
            JsonElement value = object.get("value");
            T data = null;
            if (value != null && !value.isJsonNull()) {
                // A text value is taken as it is, and anything else as its JSON text. For example,
                // {"a":1} gives the string {"a":1}.
                if (valueClass == String.class) {
                    data = valueClass.cast(value.isJsonPrimitive() ? value.getAsString() : value.toString());
                } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    // some endpoints send the value as JSON text inside a string
                    data = new Gson().fromJson(value.getAsString(), valueClass);
                } else {
                    data = new Gson().fromJson(value, valueClass);
                }
            }
            return new NetResponse<>(code, message, data, body);
        } catch (RuntimeException e) {
            Logger.of("ResponseParser").warn("illegal result: " + body);
            return new NetResponse<>(-1, "illegal result: " + body, null, body);
        }
    }
}
