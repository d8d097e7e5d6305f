/*
 * Stand-in for the Alipay "inside" SDK barcode service com.alipay.android.phone.inside.barcode.plugin.service.UpdateSeedService (not
 * served by any registry; the plugin registers it): stores the pay-code seed the server sent ({otp_seed}); true when stored.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;

public class UpdateSeedService extends AbstractInsideService<Bundle, Boolean> {
    @Override
    public Boolean startForResult(Bundle params) throws Exception {
        return OtpManager.getInstance().updateSeed(params.getString("otp_seed"));
    }
}
