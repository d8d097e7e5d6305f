/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.commonservice.RpcService (not served by any
 * registry). The real one sends each facade call to Alipay's mobile gateway. Here the gateway is a server stand-in at
 * the backend address setting (com.elterix.net.BackendAddress, `wallet.backend`): a facade method annotated with
 * @OperationType is sent as one POST to /mgw.htm with the header Operation-Type and the request's public fields as a
 * JSON body (a plain argument as {"arg0": value}); the JSON reply fills the public fields of the method's return
 * type. A failed call throws RpcException. Each proxy has its call context (RpcInvokeContext): the headers it sends
 * and the headers of the gateway's last answer.
 */
package com.alipay.android.phone.inside.commonservice;

import com.alipay.inside.android.phone.mrpc.core.RpcInvokeContext;
import com.elterix.net.BackendAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A proxy call runs operationType, toJson, post and fromJson in turn, and post stores the answer's
 * headers in the proxy's context before the body is read. The headers a proxy sends come from the
 * map given to getRpcProxy. Contexts sit in a weak map keyed by proxy, so an entry can be dropped
 * once its proxy is no longer referenced.
 */
public class RpcService {
    private final Map<Object, RpcInvokeContext> contexts = java.util.Collections.synchronizedMap(new WeakHashMap<Object, RpcInvokeContext>());
    public static final String GATEWAY = "https://mobilegw.alipay.com/mgw.htm";

    /** The gateway call failed (no answer, an HTTP error, or a reply that does not fit). */
    public static class RpcException extends com.alipay.inside.android.phone.mrpc.core.RpcException {
        public RpcException(String message, Throwable cause) {
            super(2, message, cause);
        }
    }

    public <T> T getRpcProxy(Class<T> facade) {
        return getRpcProxy(facade, null);
    }

    /** A facade whose calls carry the given context (each entry sent as a request header). */
    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> facade, Map<String, String> context) {
        final RpcInvokeContext invokeContext = new RpcInvokeContext();
        invokeContext.setRequestHeaders(context);
        T proxy = (T) Proxy.newProxyInstance(facade.getClassLoader(), new Class<?>[]{facade}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // the annotation stands on the facade's own declaration of the method
                String operationType = operationType(facade.getMethod(method.getName(), method.getParameterTypes()));
                JSONObject body = new JSONObject();
                // Only args[0] goes into the body. Any further arguments of a facade method are
                // ignored. A bean argument becomes the body itself, and anything else is wrapped
                // as {"arg0": value}.
                if (args != null && args.length > 0) {
                    Object arg = toJson(args[0]);
                    body = arg instanceof JSONObject ? (JSONObject) arg : body.put("arg0", arg);
                }
                String reply = post(operationType, body.toString(), invokeContext);
                if (method.getReturnType() == void.class) {
                    return null;
                }
                try {
                    return fromJson(new JSONObject(reply), method.getReturnType());
                } catch (Exception e) {
                    throw new RpcException(operationType + ": bad reply", e);
                }
            }
        });
        contexts.put(proxy, invokeContext);
        return proxy;
    }

    /** The headers a facade proxy sends and the headers of its last answer. */
    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return contexts.get(proxy);
    }

    private static String operationType(Method method) {
        for (Annotation a : method.getAnnotations()) {
            if (a.annotationType().getSimpleName().equals("OperationType")) {
                try {
                    return (String) a.annotationType().getMethod("value").invoke(a);
                } catch (Exception e) {
                    break;
                }
            }
        }
        throw new RpcException(method.getName() + " has no operation type", null);
    }

    private static String post(String operationType, String body, RpcInvokeContext context) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendAddress.rewrite(GATEWAY)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Operation-Type", operationType);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            for (Map.Entry<String, String> e : context.getRequestHeaders().entrySet()) {
                if (e.getValue() != null) {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RpcException(operationType + ": http " + c.getResponseCode(), null);
            }
            // header names are case-insensitive (the server may send "Msp-param" for "Msp-Param")
            Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                // Only the first value of a repeated header is kept. The status line, which has a
                // null key, is skipped.
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            context.setResponseHeaders(headers);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } catch (RpcException e) {
            throw e;
        } catch (Exception e) {
            throw new RpcException(operationType + ": gateway not reachable", e);
        }
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Field f : cls.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                out.add(f);
            }
        }
        return out;
    }

    static Object toJson(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                array.put(toJson(o));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        for (Field f : fields(value.getClass())) {
            Object v = f.get(value);
            if (v != null) {
                json.put(f.getName(), toJson(v));
            }
        }
        return json;
    }

    static Object fromJson(Object json, Type type) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> cls = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (cls == String.class) {
            return String.valueOf(json);
        }
        if (cls == int.class || cls == Integer.class) {
            return ((Number) json).intValue();
        }
        if (cls == long.class || cls == Long.class) {
            return ((Number) json).longValue();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return json;
        }
        if (cls == double.class || cls == Double.class) {
            return ((Number) json).doubleValue();
        }
        if (List.class.isAssignableFrom(cls)) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i), item));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(cls)) {
            Map<String, Object> map = new HashMap<>();
            JSONObject obj = (JSONObject) json;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String k = it.next();
                // Map values always come back as strings, so a nested object or array arrives as
                // its JSON text.
                map.put(k, obj.isNull(k) ? null : String.valueOf(obj.get(k)));
            }
            return map;
        }
        Object out = cls.getDeclaredConstructor().newInstance();
        JSONObject obj = (JSONObject) json;
        for (Field f : fields(cls)) {
            // A field missing from the reply keeps the value its no-argument constructor gave it.
            // A JSON null sets it to null.
            if (obj.has(f.getName())) {
                f.set(out, fromJson(obj.get(f.getName()), f.getGenericType()));
            }
        }
        return out;
    }
}
