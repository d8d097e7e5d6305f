/*
 * Deletes the local OTP seed through OtpManager and reports the outcome as a success boolean in a
 * Bundle; the request is ignored, and any failure is logged and returned as false instead of
 * thrown.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

public class DeleteSeedService extends AbstractInsideService {

    @Override
    public Object startForResult(Object request) throws Exception {
        return deleteSeed();
    }

    /**
     * 删除本地条码种子，结果放在 success 中
     */
    private static Bundle deleteSeed() throws Exception {
        boolean successful = false;
        try {
            OtpManager.getInstance().deleteSeed();
            // Set only after deleteSeed returns normally.
            successful = true;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("inside", e);
        }

        final Bundle result = new Bundle();
        result.putBoolean("success", successful);
        return result;
    }

}
