package com.meizu.business.config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the business configuration. Keys are the field names of ConfigProperties and of the
 * environment class that its "environment" names (product, dev, sit, test); an environment key
 * wins over a ConfigProperties key of the same name. A key that neither declares gives null.
 */
public class ParseConfig {
    private static ParseConfig sInstance;
    private Map<String, String> values;

    /**
     * Created once, on first use, under the class lock.
     */
    public static synchronized ParseConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ParseConfig();
        }
        return sInstance;
    }

    /**
     * The first call reads every value and later calls reuse them until release. A key whose field
     * holds null gives null, the same as an unknown key.
     */
    public synchronized String fetchConfig(String key) {
        if (values == null) {
            values = new HashMap<>();
            ConfigProperties properties = new ConfigProperties();
            // ConfigProperties is read first so that "environment" is known. The environment class
            // is read second so its keys overwrite same-named ones.
            readFields(properties, values);
            readFields(environmentConfig(values.get("environment")), values);
        }
        return values.get(key);
    }

    /** Drops the read values; the next fetchConfig reads them again. */
    public synchronized void release() {
        values = null;
    }

    private static Object environmentConfig(String environment) {
        if ("dev".equals(environment)) {
            return new DevConfig();
        } else if ("sit".equals(environment)) {
            return new SitTestConfig();
        } else if ("test".equals(environment)) {
            return new TestConfig();
        }
        // A missing or unrecognised environment, null included, falls back to ProductConfig.
        return new ProductConfig();
    }

    private static void readFields(Object config, Map<String, String> out) {
        for (Field field : config.getClass().getDeclaredFields()) {
            // Only String fields count, and synthetic fields are skipped, so every value in the
            // map is a String.
            if (field.getType() != String.class || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                out.put(field.getName(), (String) field.get(config));
            } catch (IllegalAccessException e) {
                // A field that cannot be read is left out.
            }
        }
    }
}
