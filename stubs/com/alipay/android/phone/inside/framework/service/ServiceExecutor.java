/*
 * Stand-in for the Alipay "inside" SDK framework class com.alipay.android.phone.inside.framework.service.ServiceExecutor
 * (not served by any registry). The real framework loads its plugins from the SDK bundle; here the plugins are
 * registered by the SDK entry (InsideOperationService) and each service is looked up by its name and run in the
 * caller's thread (startServiceAsync: on a thread of its own). A name no plugin serves fails with
 * ServiceNotFoundException, as a service of a plugin that is not in this build.
 */
package com.alipay.android.phone.inside.framework.service;

import com.alipay.android.phone.inside.framework.plugin.IInsidePlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceExecutor {

    /** No plugin serves the name. */
    public static class ServiceNotFoundException extends Exception {
        public ServiceNotFoundException(String name) {
            super("inside service not found: " + name);
        }
    }

    private static final Map<String, IInsideService> SERVICES = new ConcurrentHashMap<>();

    private ServiceExecutor() {
    }

    public static void registerPlugin(IInsidePlugin plugin) {
        SERVICES.putAll(plugin.getServiceMap());
        plugin.onRegisted(null);
    }

    public static void registerService(String name, IInsideService service) {
        SERVICES.put(name, service);
    }

    public static void unregisterService(String name) {
        SERVICES.remove(name);
    }

    private static IInsideService find(String name) throws ServiceNotFoundException {
        IInsideService service = name == null ? null : SERVICES.get(name);
        if (service == null) {
            throw new ServiceNotFoundException(name);
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    public static Object startServiceForResult(String name, Object params) throws Exception {
        return find(name).startForResult(params);
    }

    /** Runs the service for its effect and its result; a failure gives null. */
    public static Object startService(String name, Object params) {
        try {
            return startServiceForResult(name, params);
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static void startService(String name, Object params, IInsideServiceCallback callback) {
        try {
            find(name).start(callback, params);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onException(e);
            }
        }
    }

    public static void startServiceAsync(final String name, final Object params, final IInsideServiceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startService(name, params, callback);
            }
        }, "inside-" + name).start();
    }
}
