// Stand-in for the cashier SDK's com.alipay.android.app.json.JSONObject: the SDK's copy of
// org.json.JSONObject whose methods throw the unchecked com.alipay.android.app.json.JSONException.
package com.alipay.android.app.json;

/**
 * Wraps org.json.JSONObject so that parse, put and getString failures come out as this package's
 * unchecked JSONException; objects nested in parsed text stay plain org.json objects, so
 * optJSONObject parses them again into this class.
 */
public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
        super();
    }

    public JSONObject(String json) {
        super(parse(json));
    }

    private static java.util.Map<String, Object> parse(String json) {
        try {
            org.json.JSONObject parsed = new org.json.JSONObject(json == null ? "" : json);
            java.util.Map<String, Object> fields = new java.util.LinkedHashMap<>();
            java.util.Iterator<String> keys = parsed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fields.put(key, parsed.get(key));
            }
            return fields;
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    @Override
    public JSONObject put(String name, int value) {
        try {
            super.put(name, value);
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            super.put(name, value);
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    @Override
    public String getString(String name) {
        try {
            return super.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /** The named object, as this class (a copy when it was stored as an org.json object). */
    @Override
    public JSONObject optJSONObject(String name) {
        Object value = opt(name);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof org.json.JSONObject) {
            return new JSONObject(value.toString());
        }
        return null;
    }
}
