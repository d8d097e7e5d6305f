package response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON answer of the wallet's services for other apps: {"result_code": code, "result_msg": msg}
 * with the answer's fields beside them. {@link #put} writes a field as text (JSON arrays and objects
 * stay as they are), {@link #putRaw} with its own JSON type (numbers, booleans).
 */
public class ResultBuilder {
    private final JSONObject json = new JSONObject();

    private ResultBuilder(int code, String message) {
        try {
            json.put("result_code", code);
            json.put("result_msg", message);
        } catch (JSONException e) {
            // The keys are fixed and non-null, so this is not expected to happen. It is rethrown
            // unchecked so create declares no exception.
            throw new IllegalStateException(e);
        }
    }

    public static ResultBuilder create(int code, String message) {
        return new ResultBuilder(code, message);
    }

    public ResultBuilder setMessage(String message) {
        // Goes through putRaw, so a null message is stored as JSON null rather than as text.
        return putRaw("result_msg", message);
    }

    public ResultBuilder put(String key, Object value) {
        // Null, arrays and objects keep their JSON form. Anything else, numbers too, becomes text,
        // e.g. 5 becomes "5".
        if (value == null || value instanceof JSONArray || value instanceof JSONObject) {
            return putRaw(key, value);
        }
        return putRaw(key, String.valueOf(value));
    }

    public ResultBuilder putRaw(String key, Object value) {
        try {
            // JSON null keeps the key in the output; a plain null would remove the key.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // E.g. a NaN or infinite number, which JSON cannot hold. The message names the field.
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public String build() {
        return json.toString();
    }

    public String toJson() {
        return build();
    }
}
