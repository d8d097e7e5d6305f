/*
 * Stand-in for the Alipay "inside" SDK barcode service com.alipay.android.phone.inside.barcode.plugin.service.AckCodeService (not
 * served by any registry; the plugin registers it): tells the gateway the pay result of a pay code was seen ({dynamicId}).
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.rpc.BarcodePayRequest;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;

import org.json.JSONObject;

public class AckCodeService extends AbstractInsideService<Object, Bundle> {
    @Override
    public Bundle startForResult(Object params) throws Exception {
        String dynamicId = params instanceof JSONObject ? ((JSONObject) params).optString("dynamicId")
                : ((Bundle) params).getString("dynamicId");
        BarcodePayRequest.sendResultAck(dynamicId);
        Bundle result = new Bundle();
        result.putBoolean("success", true);
        return result;
    }
}
