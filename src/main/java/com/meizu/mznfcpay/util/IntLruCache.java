/*
 * A single process-wide cache from string keys to Integer values. It holds at most 11 entries and
 * evicts the least recently used one. getInstance creates the instance lazily under a lock.
 */
package com.meizu.mznfcpay.util;

import android.util.LruCache;

/**
 * Integer lru cache.
 *
 */
public class IntLruCache {

    private static volatile IntLruCache instance = null;
    private static final Object lock = new Object();

    public static IntLruCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new IntLruCache();
            }
            return instance;
        }
    }

    private LruCache<String, Integer> cache = new LruCache<String, Integer>(11);

    private IntLruCache(){
        super();
    }

    public void put(String k, Integer v) {
        this.cache.put(k, v);
    }

    public Integer get(String k) {
        return this.cache.get(k);
    }
}
