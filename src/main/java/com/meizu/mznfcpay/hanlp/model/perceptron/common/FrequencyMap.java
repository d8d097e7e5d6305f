/*
 * Counts string keys in a key-sorted TreeMap; each add raises the key's count and totalFrequency,
 * so the total matches the sum of counts while only add changes entries.
 */
package com.meizu.mznfcpay.hanlp.model.perceptron.common;

import java.util.TreeMap;

/**
 * 一种附带了频次的map
 */
public class FrequencyMap extends TreeMap<String, Integer>
{
    public int totalFrequency;

    public FrequencyMap()
    {
        super();
        totalFrequency = 0;
    }

    public int add(String key)
    {
        ++totalFrequency;
        Integer f = get(key);
        if (f == null)
        {
            put(key, 1);
            return 1;
        }
        else
        {
            put(key, ++f);
            return f;
        }
    }
}
