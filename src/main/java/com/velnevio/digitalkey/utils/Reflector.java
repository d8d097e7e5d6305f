package com.velnevio.digitalkey.utils;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Classes, fields and methods are cached in static concurrent maps that are never cleared. Failed
 * lookups are not cached and are retried on each call.
 */
public class Reflector {

	private static final String TAG = "MpRefector";
	private static ConcurrentHashMap<String, Class<?>> mClassCache = new ConcurrentHashMap<String, Class<?>>();
	private static ConcurrentHashMap<String, Method> mMethodCache = new ConcurrentHashMap<String, Method>();
	private static ConcurrentHashMap<String, Field> mFieldCache = new ConcurrentHashMap<String, Field>();

    /**
     * 根据指定的名称在给定的对象中访问一个属性
     *
     * 不支持静态属性，静态属性请用invokeField(String, String)来访问
     *
     * @param target 将要访问属性的目标对象
     * @param name 要访问的属性的名称
     * @param <T> 属性的类型
     * @return 该属性的值
     * @throws NoSuchMethodException 如果属性不存在
     */
    public static <T> T invokeField(Object target, String name) throws NoSuchMethodException {
        try {
            if (name == null) {
                throw new NoSuchMethodException();
            }

            String kls = target.getClass().getName();
            // The class is reloaded by its runtime name. A missing field surfaces from the lookup
            // as IllegalArgumentException, not NoSuchMethodException.
            Field field = findField(kls, name);

            if (field != null) {
                return (T) field.get(target);
            } else {
                throw new NoSuchMethodException(kls + "." + name + "() Not Found.");
            }
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据给定的名字来调用一个方法
     * <p/>
     * 不支持静态方法，静态方法请用invokeMethod(String, Object[], String, Class...)来调用访问
     *
     * @param target 将要调用方法的目标对象
     * @param args   调用方法的参数
     * @param name   要调用的方法的名称
     * @param types  方法的参数类型
     * @param <T>    方法返回值的类型
     * @return 方法返回的结果值
     * @throws NoSuchMethodException 如果方法不存在
     */
    public static <T> T invokeMethod(Object target, Object[] args, String name, Class<?>... types) throws NoSuchMethodException, IllegalArgumentException {
        // Rejected up front, because getClass() below would otherwise throw.
        if(target == null){
            throw new IllegalArgumentException("target is NULL");
        }
        try {
            if (name == null) {
                throw new NoSuchMethodException("methodName is NULL");
            }

            String kls = target.getClass().getName();
            Method method = findMethod(kls, name, types);

            if (method != null) {
                method.setAccessible(true);
                return (T) method.invoke(target, args);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据指定的名称访问静态属性
     *
     * 不支持实例属性
     *
     * @param kls 要访问的类名
     * @param name 要访问的属性的名称
     * @param <T> 属性值的类型
     * @return 该属性的值
     * @throws NoSuchMethodException 如果该属性不存在
     */
    public static <T> T invokeField(String kls, String name) throws NoSuchMethodException, IllegalArgumentException {
        try {
            if (name == null) {
                throw new NoSuchMethodException();
            }

            Field field = findField(kls, name);

            if (field != null) {
                return (T) field.get(null);
            } else {
                throw new NoSuchFieldException(kls + "." + name + "() Not Found.");
            }
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 为指定的目标对象调用一个特定的方法
     *
     * 不支持静态方法，静态方法请使用invokeMethod(String, Object[], String, Class...)
     *
     * @param target 执行此方法的目标对象
     * @param args   传递给此方法的参数
     * @param name   方法的名称
     * @param types  方法的参数类型
     * @param <T>    返回值的类型
     * @return 该方法的调用结果
     * @throws NoSuchMethodException 如果该方法不存在
     */
    public static <T> T invokeMethod(Object target, Object args, String name, Class<?> types) throws NoSuchMethodException, IllegalArgumentException {
        // A null args becomes {null}, one null argument rather than none.
        return invokeMethod(target, new Object[]{args}, name, new Class[]{types});
    }

    /**
     * 为指定的目标对象调用一个特定的方法
     *
     * 不支持静态方法，静态方法请使用invokeMethod(String, String)
     *
     * @param target 执行此方法的目标对象
     * @param name   方法的名字
     * @param <T>    方法返回值的类型
     * @return 该方法的调用结果
     * @throws NoSuchMethodException 如果该方法不存在
     */
    public static <T> T invokeMethod(Object target, String name) throws NoSuchMethodException, IllegalArgumentException {
        // Resolves to the varargs overload with null args and no types. Method.invoke treats null
        // args as a zero-argument call.
        return invokeMethod(target, null, name);
    }

    /**
     * 传递指定的参数执行某个方法
     *
     * 不支持实例方法，实例方法请使用invokeMethod(Object, Object[], String, Class...)
     *
     * @param kls 包含此方法的类名
     * @param args   传递给此方法的参数
     * @param name   要执行的方法的名称
     * @param types  方法的参数类型
     * @param <T>    方法返回值的类型
     * @return 该方法的返回值
     * @throws NoSuchMethodException 如果该方法不存在
     */
    public static <T> T invokeMethod(String kls, Object args, String name, Class<?> types) throws NoSuchMethodException, IllegalArgumentException {
        // As with the instance form, a null args is passed as one null argument.
        return invokeMethod(kls, new Object[]{args}, name, new Class[]{types});
    }

    /**
     * 传递指定的参数执行某个方法
     *
     * 不支持实例化方法
     *
     * @param kls 包含此方法的类名
     * @param args   传递给此方法的参数
     * @param name   要执行的方法的名称
     * @param types  方法的参数类型
     * @param <T>    方法返回值的类型
     * @return 该方法的返回值
     * @throws NoSuchMethodException 如果该方法不存在
     */
    public static <T> T invokeMethod(String kls, Object[] args, String name, Class<?>... types) throws NoSuchMethodException, IllegalArgumentException {
        try {
            if (name == null) {
                throw new NoSuchMethodException();
            }

            Method method = findMethod(kls, name, types);

            if (method != null) {
                method.setAccessible(true);
                return (T) method.invoke(null, args);
            } else {
                throw new NoSuchMethodException(kls + "." + name + "() Not Found.");
            }
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据名称调用指定的类的一个不需要参数的静态方法
     *
     * 不支持实例化方法
     *
     * @param kls 包含此方法的类名
     * @param name   要调用的方法的名字
     * @param <T>    方法返回值的类型
     * @return 该方法的返回值
     * @throws NoSuchMethodException 如果该方法不存在
     */
    public static <T> T invokeMethod(String kls, String name) throws NoSuchMethodException, IllegalArgumentException {
        // String is more specific than Object, so this resolves to the static varargs overload.
        return invokeMethod(kls, null, name);
    }

    // 根据类名称反射创建类
    private static Class<?> findClass(String name) {
        if (mClassCache.containsKey(name)) {
            return mClassCache.get(name);
        }

        Class<?> kls = null;

        try {
            // A missing class prints a stack trace and yields null, which later lookups treat as
            // not found.
            kls = Class.forName(name);
            mClassCache.put(name, kls);
        } catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }

        return kls;
    }

    // 根据类名和属性名在缓存中查找属性
    private static Field findField(String klsName, String fieldName) {
        // Example key: "com.Foo" + "bar" gives "com.Foobar".
        String key = klsName + fieldName;

        if (mFieldCache.containsKey(key)) {
            return mFieldCache.get(key);
        }

        Class<?> kls = findClass(klsName);
        Field field = reflectField(kls, fieldName);

        if (field != null) {
            mFieldCache.put(key, field);
        }

        return field;
    }

    // 从缓存中查找指定类中的指定方法
    private static Method findMethod(String klsName, String methodName, Class<?>... paramTypes) {
        // Parameter type names are part of the key, so each overload is cached separately, e.g.
        // "android.os.ServiceManager" + "getService" + "java.lang.String".
        StringBuilder sb = new StringBuilder();
        sb.append(klsName).append(methodName);

        for (Class<?> paramType : paramTypes) {
            sb.append(paramType.getName());
        }

        String key = sb.toString();

        if (mMethodCache.containsKey(key)) {
            return mMethodCache.get(key);
        }

        Class<?> kls = findClass(klsName);
        Method method = reflectMethod(kls, methodName, paramTypes);

        if (method != null) {
            mMethodCache.put(key, method);
        }

        return method;
    }

	/**
	 * 得到常量值
	 * 
	 * 实例属性当前不支持，不使用此方法访问静态属性可使用invokeField(String, String)
	 * 
	 * @param kls 要访问的类名称
	 * @param name 属性名称
	 * @param defaultValue 属性的默认值
	 * @param <T> 属性值的类型
	 * @return 该属性的值
	 */
	public static <T> T getConstant(String kls, String name, T defaultValue) {
		// Any failure, including a missing class or field, gives defaultValue. It is logged with
		// the message only.
		T value;
		try {
			value = invokeField(kls, name);
		} catch (Exception ex) {
			value = defaultValue;
			
			loge(ex);
		}
		
		return value;
	}

	/*
	 * Looks the field up among the public fields, then the declared fields of the class,
	 * then the declared fields of its superclasses. Returns null if the class is null
	 * or the field name is null or empty.
	 */
    private static Field getField(Class<?> clazz, String field) throws NoSuchFieldException {
        if(clazz == null || field == null || field.length() == 0){
            return null;
        }

        Field viewField;
        try {
            // getField finds public fields including inherited ones. Non-public fields are tried
            // next on the class itself, then on its superclasses.
            viewField = clazz.getField(field);
        } catch(NoSuchFieldException e) {
            try {
                viewField = clazz.getDeclaredField(field);
                viewField.setAccessible(true);
            } catch(NoSuchFieldException e2) {
                try {
                    viewField = getSuperClassField(clazz, field);
                } catch (NoSuchFieldException e1) {
                    throw new NoSuchFieldException(field + " not found at " + clazz.getName());
                }
            }
        }

        return viewField;
    }

    /*
     * Looks the method up among the public methods, then the declared methods of the class,
     * then the declared methods of its superclasses. Returns null if the class is null
     * or the method name is null or empty.
     */
    private static Method getMethod(Class<?> clazz, String method, Class<?>... paramTypes) throws NoSuchMethodException {
        if(clazz == null || method == null || method.length() == 0){
            return null;
        }

        Method viewMethod = null;
        try {
            viewMethod = clazz.getMethod(method, paramTypes);
        } catch(NoSuchMethodException e) {
            try {
                viewMethod = clazz.getDeclaredMethod(method, paramTypes);
                viewMethod.setAccessible(true);
            } catch(NoSuchMethodException e2) {
                try {
                    viewMethod = getSuperClassMethod(clazz, method, paramTypes);
                } catch (NoSuchMethodException e1) {
                    throw new NoSuchMethodException(method + " not found at " + clazz.getName());
                }
            }
        }
        if(viewMethod == null){
            loge(new Exception("no method found, name: " + method + ", " + "paramTypes: " + (paramTypes != null ? Arrays.asList(paramTypes) : "null")));
        }
        return viewMethod;
	}

	/**
	 * The walk stops at the nearest superclass declaring the name, so a field it shadows in a
	 * further ancestor is not reached.
	 */
	private static Field getSuperClassField(Class<?> clazz, String fieldName) throws NoSuchFieldException{
		Class<?> superClassType = clazz.getSuperclass();
		Field viewField = null;
		while(superClassType != null){
            try {
                viewField = superClassType.getDeclaredField(fieldName);
                if(viewField != null){
                    viewField.setAccessible(true);
                    break;
                }
            } catch (NoSuchFieldException e) {
            }
            superClassType = superClassType.getSuperclass();
		}

		if (viewField == null) {
			throw new NoSuchFieldException(fieldName + " not found at " + clazz.getName());
		}

		return viewField;
	}

	private static Method getSuperClassMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
		Method viewMethod = null;
		Class<?> superClassType = clazz.getSuperclass();

		while(superClassType != null){
            try {
                viewMethod = superClassType.getDeclaredMethod(methodName, paramTypes);
                if(viewMethod != null){
                    viewMethod.setAccessible(true);
                    break;
                }
            } catch (NoSuchMethodException e) {
            }
            superClassType = superClassType.getSuperclass();
		}

		if (viewMethod == null) {
			throw new NoSuchMethodException("No method " + methodName + " in " + clazz.toString());
		}
		return viewMethod;
	}

	/**
	 * Calls ServiceManager.getService(serviceName), then iServiceName$Stub.asInterface on the
	 * binder. It returns null on any failure.
	 */
	public static <T> T getSystemIService(String serviceName, String iServiceName) {
		IBinder binder = null;
		try {
			binder = (IBinder) Reflector.invokeMethod("android.os.ServiceManager", serviceName, "getService", String.class);
			Object i = Reflector.invokeMethod(iServiceName + "$Stub", binder, "asInterface", IBinder.class);
			return (T) i;
		} catch (Exception e) {
			Log.w(TAG, "getCellLocationExt" + e.getMessage());
			return null;
		}
	}

	/**
	 * 异常信息LOG
	 */
	public static final void loge(Exception e) {
		Log.i(TAG, "Fail to reflect, " + e.getMessage());
	}

	/**
	 * Creates an instance of a class
	 * 
	 * @param className full name of the instance's class, must not be null
	 * @param paramTypes parameter types, if any. May be null
	 * @param initArgs parameters to pass into the constructor. May be null
	 * @return null if instance couldn't be created
	 */
	public static Object newInstance(String className, Class<?>[] paramTypes, Object... initArgs) {
		// getConstructor sees only public constructors, and null paramTypes selects the
		// no-argument one. Any failure prints a stack trace and returns null.
		Object result = null;
		try {
			Class<?> targetClass = Class.forName(className);
			Constructor<?> constructor = targetClass.getConstructor(paramTypes);
			if (constructor != null) {
				result = constructor.newInstance(initArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    // 通过反射的方法取得一个变量的定义，并返回Field实例
    private static Field reflectField(Class<?> kls, String fieldName) throws IllegalArgumentException {
        // NoSuchFieldException is wrapped here, so callers of findField see a missing field as
        // IllegalArgumentException.
        try {
            return getField(kls, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // 通过反射的方法取得一个方法的定义，并返回Method实例
    private static Method reflectMethod(Class<?> kls, String name, Class<?>... types) throws IllegalArgumentException {
        try {
            return getMethod(kls, name, types);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据指定的名字将给定的值赋值到对象中指定的属性上
     *
     * 不支持静态属性
     *
     * @param target 将要设置此属性的目标对象
     * @param fieldName 要设置的属性的名字
     * @param value 要设置的属性的值
     * @throws NoSuchFieldException 如果属性不存在
     */
    public static void setField(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalArgumentException {
        // A null target fails on getClass() and is rethrown as IllegalArgumentException. A null
        // fieldName gives NoSuchFieldException.
        try {
            if (fieldName == null) {
                throw new NoSuchFieldException();
            }

            String kls = target.getClass().getName();
            Field field = findField(kls, fieldName);

            if (field != null) {
                field.set(target, value);
            } else {
                throw new NoSuchFieldException(kls + "." + fieldName + "() Not Found.");
            }
        } catch (NoSuchFieldException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
