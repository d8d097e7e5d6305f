package com.meizu.mznfcpay.common.util;

import java.util.HashMap;
import java.util.Map;

/** Builds the parameter map of a request (e.g. to a car maker's app), one put at a time. */
public class RequestParamsBuilder<K, V> {
    private final Map<K, V> params = new HashMap<>();

    public RequestParamsBuilder<K, V> put(K key, V value) {
        params.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        // The live map, not a copy: later puts show in it. A repeated key keeps the last value.
        return params;
    }
}
