/*
 * Calls methods by name through reflection, either on an instance or on a class loaded by name,
 * and returns the result or null.
 */
package com.meizu.cardwallet.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /**
     * Looks up only methods declared on the object's runtime class, so inherited ones are not
     * found; a null object or any failure in lookup or invocation yields null.
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object res = null;
        if (obj != null) {
            try {
                Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
                res = method.invoke(obj, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static Object invokeMethod(Object obj, String methodName) {
        Object res = null;
        if (obj != null) {
            try {
                Method method = obj.getClass().getDeclaredMethod(methodName);
                res = method.invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Loads the class by name and invokes with a null receiver, so the target must be static;
     * errors are printed and null is returned.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object res = null;

        try {
            Class<?> targetClass = Class.forName(className);
            Method method = targetClass.getDeclaredMethod(methodName, parameterTypes);
            res = method.invoke(null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
