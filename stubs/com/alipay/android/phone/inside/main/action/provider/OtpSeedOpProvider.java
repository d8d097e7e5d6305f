/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.main.action.provider.OtpSeedOpProvider (not
 * served by any registry): deletes the local pay-code seed through the barcode plugin's delete-seed service.
 */
package com.alipay.android.phone.inside.main.action.provider;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.ServiceExecutor;

public class OtpSeedOpProvider {
    public boolean deleteSeed() {
        try {
            Object result = ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_DELETE_SEED", new Bundle());
            return !(result instanceof Boolean) || (Boolean) result;
        } catch (Throwable e) {
            return false;
        }
    }
}
