/*
 * Stand-in for the maker's reflection helper com.meizu.reflect.ReflectHelper (not served by any
 * registry): calls a method of an object by name through java.lang.reflect, searching superclasses.
 */
package com.meizu.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    private ReflectHelper() {
    }

    public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Method method = cls.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
