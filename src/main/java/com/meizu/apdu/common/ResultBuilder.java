/*
 * Builds a JSON result envelope holding result_code, result_msg and an optional data object. Every
 * setter writes into the one JsonObject and returns the same builder, so calls chain. The static
 * factories either return the filled builder or its text at once, and create() with no arguments
 * starts empty for put and build.
 */
package com.meizu.apdu.common;

import com.google.gson.JsonObject;

public class ResultBuilder {
    private final JsonObject resultJson = new JsonObject();

    private ResultBuilder() {
    }

    public static ResultBuilder create(int resultCode, String resultMsg, JsonObject data) {
        return new ResultBuilder()
                .setResultCode(resultCode)
                .setResultMsg(resultMsg)
                .setData(data);
    }

    public static String buildJsonString(int resultCode, String resultMsg) {
        return new ResultBuilder()
                .setResultCode(resultCode)
                .setResultMsg(resultMsg)
                .toJsonString();
    }

    public ResultBuilder setResultCode(int code) {
        // addProperty replaces an existing key, so a second setResultCode keeps only the last
        // code.
        resultJson.addProperty("result_code", Integer.valueOf(code));
        return this;
    }


    public ResultBuilder setResultMsg(String msg) {
        resultJson.addProperty("result_msg", msg);
        return this;
    }


    public ResultBuilder setData(JsonObject data) {
        // Gson stores a null data argument as JSON null, so the key is still present.
        resultJson.add("data", data);
        return this;
    }


    @Override
    public String toString() {
        return resultJson.toString();
    }

    public String toJsonString() {
        // toJsonString and build both go through toString, so all three give the same text.
        return toString();
    }

    /** An empty result, filled with put and read with build. */
    public static ResultBuilder create() {
        return new ResultBuilder();
    }

    /** A plain string value of the result. */
    public ResultBuilder put(String key, String value) {
        // Values are stored as strings, so put("result_code", "0") would replace the numeric code
        // with the text "0".
        resultJson.addProperty(key, value);
        return this;
    }

    /** The result as JSON text. */
    public String build() {
        return toJsonString();
    }
}
