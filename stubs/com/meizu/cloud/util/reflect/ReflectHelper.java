/*
 * Stand-in for the maker's cloud helper com.meizu.cloud.util.reflect.ReflectHelper (not served by any
 * registry): calls a static method by class and method name through java.lang.reflect.
 */
package com.meizu.cloud.util.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    private ReflectHelper() {
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        Class<?> cls = Class.forName(className);
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
