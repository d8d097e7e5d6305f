/*
 * Finds classes, methods and fields by name among the classes DexLoader loaded, caching each hit
 * in a concurrent map keyed by names so repeated lookups skip reflection. invokeStatic and
 * getFieldValue are the public entry points. A member lookup tries public members (inherited ones
 * included), then members declared on the class itself made accessible, then the declared members
 * of each superclass in turn. Only non-null results are cached, so a miss is looked up again on
 * the next call.
 */
package com.meizu.apdu.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helper for classes loaded through DexLoader.<br>
 * 可以先getXXX()，缺省则getDeclaredXXX(X).setAccessible(true)，再查找父类<br>
 */
public class Reflector {

    private static ConcurrentHashMap<String, Class<?>> classCache =  new ConcurrentHashMap<String, Class<?>>();
    private static ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<String, Method>();
    private static ConcurrentHashMap<String, Field> fieldCache =  new ConcurrentHashMap<String, Field>();

    private static Class<?> findClass(String classname) {
        Class<?> cls = null;
        // Only non-null values are ever put, so a key that is present always maps to a usable
        // class.
        if (classCache.containsKey(classname)) {
            cls = classCache.get(classname);
        } else {
            try {
             	  // Classes come only from DexLoader's loader; while it has none this gives null
             	  // and nothing is cached.
             	  cls = DexLoader.getInstance().loadClass(classname);
                 if (cls != null) {
                    	classCache.put(classname, cls);
                 }
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
        return cls;
    }
    
    private static Method findMethod(String classname, String methodName, Class<?>... paramCls) {
        // The key joins the class name, method name and each parameter type name with no
        // separator. Example: class "a.B", method "run", parameters (String, int) gives
        // "a.Brunjava.lang.Stringint".
        StringBuilder cacheKey = new StringBuilder();
        cacheKey.append(classname);
        cacheKey.append(methodName);
        for (Class<?> cls : paramCls) {
            cacheKey.append(cls.getName());
        }
        String cacheKeyStr = cacheKey.toString();

        Method method = null;
        if (methodCache.containsKey(cacheKeyStr)) {
            method = methodCache.get(cacheKeyStr);
        } else {
            Class<?> cls = findClass(classname);
            method = findMethodSafe(cls, methodName, paramCls);
            if (method != null) {
                methodCache.put(cacheKeyStr, method);
            }
        }
        return method;
    }
    
    private static Field findField(String classname, String fieldName) {
        // Fields are keyed by class name followed by field name, with no separator.
        String cacheKeyStr = classname + fieldName;

        Field field = null;
        if (fieldCache.containsKey(cacheKeyStr)) {
            field = fieldCache.get(cacheKeyStr);
        } else {
            Class<?> cls = findClass(classname);
            // findFieldSafe wraps NoSuchFieldException in IllegalArgumentException, so a field
            // missing everywhere fails that way; null comes back only when the class itself could
            // not be found.
            field = findFieldSafe(cls, fieldName);
            if (field != null) {
                fieldCache.put(cacheKeyStr, field);
            }
        }
        return field;
    }
    
    public static Object invokeStatic(
            String classname, Object[] paramObj, String methodName, Class<?>... paramCls)
            throws NoSuchMethodException, IllegalArgumentException {
        Object result;
        try {
            // Both NoSuchMethodException throws in this block are caught by the final catch and
            // rethrown wrapped in IllegalArgumentException, so callers of invokeStatic only ever
            // see IllegalArgumentException.
            if (methodName == null) {
                throw new NoSuchMethodException();
            }
            Method method = findMethod(classname, methodName, paramCls);
            if (method == null) {
                throw new NoSuchMethodException(classname + "." + methodName + "() Not Found.");
            }
            method.setAccessible(true);
            // The receiver is null because the method is static; paramObj must match paramCls in
            // count, order and type.
            result = method.invoke(null, paramObj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }        
        return result;
    }
    
    public static Object getFieldValue(
            Object object, String fieldName) throws NoSuchMethodException, IllegalArgumentException {
        Object value;
        try {
            if (fieldName == null) {
                throw new NoSuchMethodException();
            }
            // A null object throws NullPointerException here, which the general catch wraps in
            // IllegalArgumentException.
            Class<?> _class = object.getClass();
            Field field = findField(_class.getName(), fieldName);
            if (field == null) {
                throw new NoSuchMethodException(_class.getName() + "." + fieldName + "() Not Found.");
            }
            // A primitive field comes back boxed, which is why callers cast to Integer or Boolean.
            value = field.get(object);
        } catch (NoSuchMethodException e) {
            // Unlike invokeStatic, a NoSuchMethodException is passed on unchanged here.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }        
        return value;
    }
    
    private static Method findMethodSafe(Class<?> _class, String methodName, Class<?>... paramCls)
            throws IllegalArgumentException {
        try {
            return lookupMethod(_class, methodName, paramCls);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } 
    }

    private static Method lookupMethod(Class<?> _class, String methodName, Class<?>... paramCls)
            throws NoSuchMethodException {
        Method method = null;
        // A null class or empty name returns null instead of throwing, which findMethod treats as
        // a miss.
        if (_class == null || methodName == null || methodName.length() == 0) {
            return null;
        }
        try {
            // getMethod finds public methods including inherited ones, and getDeclaredMethod finds
            // a method of any access on this class. The superclass walk covers non-public
            // inherited methods, which neither call finds.
            method = _class.getMethod(methodName, paramCls);
        } catch (NoSuchMethodException e1) {
            try {
                method = _class.getDeclaredMethod(methodName, paramCls);
                method.setAccessible(true);
            } catch (NoSuchMethodException e2) {
                try {
                    method = findSuperclassMethod(_class, methodName, paramCls);
                } catch (NoSuchMethodException e3) {
                    throw new NoSuchMethodException(methodName + " not found at " + _class.getName());
                }
            }
        }    
        return method;
    }

    private static Method findSuperclassMethod(Class<?> _class, String methodName, Class<?>... paramCls)
            throws NoSuchMethodException {
        // Walks from the direct superclass up to Object; the first declared match wins, so the
        // nearest ancestor's method is returned.
        for (Class<?> superCls = _class.getSuperclass(); superCls != null; superCls = superCls.getSuperclass()) {
            try {
                Method method = superCls.getDeclaredMethod(methodName, paramCls);
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException e) {            	
                // Keep looking
            }
        }
        throw new NoSuchMethodException("No method " + methodName + "" + _class.toString());
    }

    private static Field findFieldSafe(Class<?> _class, String fieldName)
            throws IllegalArgumentException {
        try {
            return lookupField(_class, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    private static Field lookupField(Class<?> _class, String fieldName, Class<?>... typeCls)
            throws NoSuchFieldException {
        Field field = null;
        if (_class == null || fieldName == null || fieldName.length() == 0) {
            return null;
        }
        try {
            // Same three-step order as lookupMethod: public including inherited, then declared on
            // this class, then declared on each superclass.
            field = _class.getField(fieldName);
        } catch (NoSuchFieldException e1) {
            try {
                field = _class.getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (NoSuchFieldException e2) {
                try {
                    field = findSuperclassField(_class, fieldName);
                } catch (NoSuchFieldException e3) {
                    throw new NoSuchFieldException(fieldName + " not found at " + _class.getName());
                }
            }
        }
        return field;
    }

    private static Field findSuperclassField(Class<?> _class, String fieldName)
            throws NoSuchFieldException {
        // The first superclass, going upward, that declares the name supplies the field, made
        // accessible.
        for (Class<?> superCls = _class.getSuperclass(); superCls != null; superCls = superCls.getSuperclass()) {
            try {
                Field field = superCls.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // Keep looking
            }
        }
        throw new NoSuchFieldException(fieldName + " not found at " + _class.getName());
    }
    
    /**
     * Logs only the exception message, at info level, so no stack trace is kept.
     */
    public static final void logReflectFailure(Exception e) {
        Log.i("Refector", "Fail to reflect: " + e.getMessage());
    }
}
