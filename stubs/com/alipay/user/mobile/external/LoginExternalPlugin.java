// Stand-in for the login SDK's inside plug-in com.alipay.user.mobile.external.LoginExternalPlugin: the
// plug-in serves LOGIN_EXTERNAL_SERVICE, the login with a partner's open-auth token (the barcode
// auth provider starts it with openAuthToken/openAuthUserId, which is what AlipayTokenTrustLoginService
// takes), and starts the edge risk analyser (EdgeInitTask) when it is registered.
package com.alipay.user.mobile.external;

import com.alipay.android.phone.inside.framework.plugin.IInsidePlugin;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.user.mobile.external.InSideService.AlipayTokenTrustLoginService;

import java.util.HashMap;
import java.util.Map;

public class LoginExternalPlugin implements IInsidePlugin {
    public static final String SERVICE_LOGIN_EXTERNAL = "LOGIN_EXTERNAL_SERVICE";

    private final Map<String, IInsideService> services = new HashMap<>();

    public LoginExternalPlugin() {
        services.put(SERVICE_LOGIN_EXTERNAL, new AlipayTokenTrustLoginService());
    }

    @Override
    public void onRegisted(Object context) {
        new Thread(new EdgeInitTask(this), "login-edge-init").start();
    }

    @Override
    public void onUnRegisted(Object context) {
    }

    @Override
    public Map<String, IInsideService> getServiceMap() {
        return services;
    }

    @Override
    public IInsideService getService(String serviceName) {
        return services.get(serviceName);
    }
}
