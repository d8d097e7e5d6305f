/*
 * Stand-in for the maker's TSM common library com.meizu.tsmcommon.util.BeanUtil (not in the tree, not served by any
 * registry): copies each field of the source into the same field of the target (same class), except the fields
 * named to leave out.
 */
package com.meizu.tsmcommon.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public final class BeanUtil {
    private BeanUtil() {
    }

    public static void copyProperties(Object target, Object source, String... ignored) {
        List<String> skip = Arrays.asList(ignored);
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || skip.contains(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(target, f.get(source));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot copy " + f.getName(), e);
                }
            }
        }
    }
}
