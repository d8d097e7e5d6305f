/*
 * Calls a public static method by class name and method name through reflection, and lets any
 * lookup or invocation exception reach the caller.
 */
package com.meizu.flyme.appcenter.appcentersdk.c;

import java.lang.reflect.Method;

public class ReflectUtils {
    public ReflectUtils() {
    }

    private static Object invokeMethod(Class<?> clazz, Object target, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) throws Exception {
        // When the argument values are null or empty, the method is looked up with no parameters
        // and parameterTypes is ignored.
        if (parameterValues != null && parameterValues.length != 0) {
            Method method1 = clazz.getMethod(methodName, parameterTypes);
            method1.setAccessible(true);
            return method1.invoke(target, parameterValues);
        } else {
            Method method = clazz.getMethod(methodName, new Class[0]);
            method.setAccessible(true);
            return method.invoke(target, new Object[0]);
        }
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) throws Exception {
        Class<?> clazz = Class.forName(className);
        // The Class object is passed as the target, which Method.invoke ignores for static
        // methods.
        return invokeMethod(clazz, clazz, methodName, parameterTypes, parameterValues);
    }
}
