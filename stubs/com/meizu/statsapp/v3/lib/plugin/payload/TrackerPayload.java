/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload (the maker's SDK,
 * not served by any registry): one tracked event's fields, name to value, readable as a JSON object.
 */
package com.meizu.statsapp.v3.lib.plugin.payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackerPayload {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void add(String key, Object value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }

    public Object get(String key) {
        return map.get(key);
    }

    /** The payload read back from its JSON text, or null when the text is no JSON object. */
    public static TrackerPayload fromString(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TrackerPayload payload = new TrackerPayload();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.add(key, o.get(key));
            }
            return payload;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
