/*
 * Builds a plugin that registers two token services under fixed string keys and exposes them
 * through a map lookup; its register and unregister callbacks do nothing.
 */
package com.alipay.android.phone.inside.sharetoken.plugin;

import com.alipay.android.phone.inside.framework.plugin.IInsidePlugin;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.sharetoken.plugin.service.JumpAlipayByTokenService;
import com.alipay.android.phone.inside.sharetoken.plugin.service.ShareTokenService;

import java.util.HashMap;
import java.util.Map;

public class ShareTokenPlugin implements IInsidePlugin {

    public static final String SERVICE_SHARETOKEN = "SERVICE_SHARETOKEN";
    public static final String SERVICE_JUMPBYTOKEN = "SERVICE_JUMPBYTOKEN";
    /**
     * Filled only in the constructor; getServiceMap hands out this same mutable map rather than a
     * copy.
     */
    final Map<String, IInsideService> mServices = new HashMap<String, IInsideService>();

    public ShareTokenPlugin() {
        mServices.put(SERVICE_SHARETOKEN, new ShareTokenService());
        mServices.put(SERVICE_JUMPBYTOKEN, new JumpAlipayByTokenService());
    }

    public void onRegisted(Object host) {

    }

    public void onUnRegisted(Object host) {

    }

    @Override
    public Map<String, IInsideService> getServiceMap() {
        return this.mServices;
    }

    /**
     * Returns null for any key other than the two constants, since no other entries are ever
     * added.
     */
    public IInsideService getService(String serviceKey) {
        return this.mServices.get(serviceKey);
    }


}
