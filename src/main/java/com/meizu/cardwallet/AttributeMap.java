package com.meizu.cardwallet;

import java.util.HashMap;

/**
 * Simple in-memory key-value attribute storage.
 */
public class AttributeMap {
    /**
     * Keys are unique; putting an existing key replaces its value.
     */
    private final HashMap<String, Object> map;

    /**
     * Creates an empty AttributeMap.
     */
    public AttributeMap() {
        // Small initial capacity, since few attributes are expected per map.
        map = new HashMap<String, Object>(2);
    }

    /**
     * Returns the attribute with the given <code>key</code>,
     * or<code>null</code> if it is not set.
     */
    public final Object get(String key) {
        // Null is returned both for a missing key and for a key stored with null.
        return map.get(key);
    }

    /**
     * Sets the attribute to the given value.
     */
    public final void put(String key, Object value) {
        // Not synchronized; callers sharing one map across threads must guard it.
        map.put(key, value);
    }
}
