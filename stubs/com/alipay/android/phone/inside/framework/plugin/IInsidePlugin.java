/*
 * Stand-in for the Alipay "inside" SDK framework interface com.alipay.android.phone.inside.framework.plugin.IInsidePlugin
 * (not served by any registry): a plugin is a table of named services.
 */
package com.alipay.android.phone.inside.framework.plugin;

import com.alipay.android.phone.inside.framework.service.IInsideService;

import java.util.Map;

public interface IInsidePlugin {
    void onRegisted(Object context);

    void onUnRegisted(Object context);

    Map<String, IInsideService> getServiceMap();

    IInsideService getService(String serviceName);
}
