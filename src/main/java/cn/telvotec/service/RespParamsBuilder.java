package cn.telvotec.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a RespParams: code, message, and the content values (eID state, request code, plain
 * values and nested JSON values).
 */
public class RespParamsBuilder {
    private long code;
    private String message = "";
    private final JSONObject content = new JSONObject();

    public static RespParamsBuilder create() {
        return new RespParamsBuilder();
    }

    public RespParamsBuilder setCode(long code) {
        this.code = code;
        return this;
    }

    public RespParamsBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /** The eID availability state (a TeIDState value) under TeIDState.KEY. */
    public RespParamsBuilder setState(String state) {
        return put(TeIDState.KEY.value(), state);
    }

    /** The app request code from the eID server. */
    public RespParamsBuilder setReqCode(String reqCode) {
        return put("reqcode", reqCode);
    }

    public RespParamsBuilder put(String key, String value) {
        try {
            // A null value removes the key instead of storing it.
            content.put(key, value);
        } catch (JSONException e) {
            // a null key only; nothing to add
        }
        return this;
    }

    /** A value that is itself JSON text, nested as an object; plain text when it is no JSON. */
    public RespParamsBuilder putJson(String key, String json) {
        try {
            // Only object text nests; array text such as [1,2] falls back to plain text, and null
            // falls back to put, which drops the key.
            content.put(key, new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            put(key, json);
        }
        return this;
    }

    public RespParams build() {
        // The content object itself is handed over, so a later put on this builder also shows in
        // the built RespParams.
        return new RespParams(code, message, content);
    }
}
