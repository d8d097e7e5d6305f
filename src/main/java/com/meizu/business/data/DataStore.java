package com.meizu.business.data;

import java.util.HashMap;
import java.util.Map;

/** Values one task keeps between the steps of its exchange with the server. */
public class DataStore {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Synchronized so that steps running on different threads see each other's values.
     */
    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
