/*
 * Stand-in for the maker's reflection helper com.meizu.reflect.ReflectHelper (not served by any
 * registry): calls a method of an object by name through java.lang.reflect, searching superclasses;
 * of(Class).method(name, args).invoke() calls a static method of a class with the given arguments.
 */
package com.meizu.reflect;

import java.lang.reflect.Method;

public class ReflectHelper {

    private Class<?> cls;
    private String methodName;
    private Object[] args;

    private ReflectHelper() {
    }

    public static ReflectHelper of(Class<?> cls) {
        ReflectHelper helper = new ReflectHelper();
        helper.cls = cls;
        return helper;
    }

    public ReflectHelper method(String methodName, Object... args) {
        this.methodName = methodName;
        this.args = args;
        return this;
    }

    /** Calls the named static method whose parameters take the given arguments. */
    public Object invoke() throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (values[i] != null && !types[i].isPrimitive() && !types[i].isInstance(values[i])) {
                return false;
            }
        }
        return true;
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
