/*
 * Registers two scan services under string keys and hands them to the plugin framework by key.
 * Both service instances are created once in the constructor and kept for the plugin's lifetime;
 * the register and unregister hooks do nothing.
 */
package com.alipay.android.phone.inside.scan.plugin;

import com.alipay.android.phone.inside.framework.plugin.IInsidePlugin;
import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.scan.plugin.service.ScanCodeService;
import com.alipay.android.phone.inside.scan.plugin.service.ScanCodeV2Service;

import java.util.HashMap;
import java.util.Map;

public class ScanPlugin implements IInsidePlugin {
    public static final String SERVICE_SCAN_CODE = "SCAN_CODE_SERVICE";
    public static final String SCAN_CODE_SERVICE_V2 = "SCAN_CODE_SERVICE_V2";
    /**
     * Filled only in the constructor; getServiceMap returns this same map, so changes a caller
     * makes to it are seen by getService.
     */
    final Map<String, IInsideService> mServices = new HashMap<String, IInsideService>();

    public ScanPlugin() {
        super();
        mServices.put(SERVICE_SCAN_CODE, new ScanCodeService());
        mServices.put(SCAN_CODE_SERVICE_V2, new ScanCodeV2Service());
    }

    @Override
    public void onRegisted(Object extra) {
    }

    @Override
    public void onUnRegisted(Object extra) {
    }

    @Override
    public Map<String, IInsideService> getServiceMap() {
        return mServices;
    }

    @Override
    public IInsideService getService(String operationType) {
        // Unknown operation types yield null.
        return mServices.get(operationType);
    }
}
