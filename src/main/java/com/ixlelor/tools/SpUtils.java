/*
 * Stores, reads and deletes key-value pairs in one private SharedPreferences file named by
 * SP_FILE_NAME, so every method here works on that same store. put and get pick the typed accessor
 * from the runtime class of the value or of the default, so a key must be read with a default of
 * the type it was written with. Writes go through apply, which updates the in-memory map at once
 * and writes to disk in the background.
 */
package com.ixlelor.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 描述：封装后的SharedPreferences
 */

public class SpUtils {
    public static final String SP_FILE_NAME = "ixlelor_sp_utils";

    /**
     * 存储
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {
        // The value's runtime class picks the typed setter. Any other class is saved as text, so a
        // Double 2.5 becomes the string "2.5". A null object reaches toString and throws
        // NullPointerException.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * 获取
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // The default's class picks the getter, and SharedPreferences throws ClassCastException if
        // the stored value has a different type. A default of any other class, such as a Double,
        // is returned without reading the file, so values saved through put's toString branch must
        // be read back with a String default.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return defaultObject;
        }
    }

    /**
     * 删除key值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // When the key is absent nothing is applied, so removing a missing key does nothing.
        if (sp.contains(key)) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * 清空sp中所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Wipes every key in the file, including the isMiUiOS and isFlyMeOS answers cached by
        // StatusBarUtils, so those are worked out again on their next check.
        editor.clear();
        editor.apply();
    }

    /**
     * 查询某个键是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获得所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, context.MODE_PRIVATE);
        return sp.getAll();
    }
}
