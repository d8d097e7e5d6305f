/*
 * Stand-in for the Alipay "inside" SDK barcode service com.alipay.android.phone.inside.barcode.plugin.service.CheckCodeService (not
 * served by any registry; the plugin registers it): whether a code ({code}) is the pay code this phone shows now.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;

import org.json.JSONObject;

public class CheckCodeService extends AbstractInsideService<Object, Bundle> {
    @Override
    public Bundle startForResult(Object params) throws Exception {
        String code = params instanceof JSONObject ? ((JSONObject) params).optString("code")
                : ((Bundle) params).getString("code");
        boolean valid = false;
        if (!TextUtils.isEmpty(code) && OtpManager.getInstance().hasSeed()) {
            valid = code.equals(OtpManager.getInstance().generatePayCode("").getString("payCode"));
        }
        Bundle result = new Bundle();
        result.putBoolean("valid", valid);
        return result;
    }
}
