/*
 * Stand-in for the Alipay "inside" SDK barcode service com.alipay.android.phone.inside.barcode.plugin.service.CheckStatusService (not
 * served by any registry; the plugin registers it): whether pay codes can be made on this phone (a seed is kept).
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;

public class CheckStatusService extends AbstractInsideService<Object, Bundle> {
    @Override
    public Bundle startForResult(Object params) throws Exception {
        Bundle result = new Bundle();
        result.putBoolean("hasSeed", OtpManager.getInstance().hasSeed());
        return result;
    }
}
