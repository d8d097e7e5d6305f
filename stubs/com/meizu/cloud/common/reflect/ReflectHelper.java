/*
 * Stand-in for the maker's reflection helper com.meizu.cloud.common.reflect.ReflectHelper (not served
 * by any registry): reads a static field of a class by name through java.lang.reflect.
 */
package com.meizu.cloud.common.reflect;

import java.lang.reflect.Field;

public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** The value of the static field; throws when the class or the field does not exist. */
    public static Object getStaticField(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
