/*
 * Fetches the server's clock over the barcode pay RPC and, on success, hands it to OtpSeedUpdate
 * to store as a server time span. It answers with a Bundle whose boolean "success" says whether
 * that worked, and reports RPC and storage failures through that flag instead of throwing.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.rpc.BarcodeFacadeFactory;
import com.alipay.android.phone.inside.barcode.rpc.GetServerTimeResPB;
import com.alipay.android.phone.inside.barcode.util.OtpSeedUpdate;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

/**
 * 服务端时间异步校准服务
 *
 */
public class ServerTimeAyncService extends AbstractInsideService {

    @Override
    public Object startForResult(Object bundle) throws Exception {
        return syncServerTime();
    }

    private static Bundle syncServerTime() throws Exception {
        Bundle bundle = new Bundle();
        Bundle resultBundle = new Bundle();
        try {
            GetServerTimeResPB getServerTimeResPB = BarcodeFacadeFactory.getBarcodePayRpcFacade().getServerTime();
            // success is a boxed Boolean, so a response without it fails on unboxing. That failure
            // lands in the catch, which reports false.
            if (getServerTimeResPB.success) {
                new OtpSeedUpdate("Service").saveServerTimespan(false, getServerTimeResPB.serverTime);
                bundle.putBoolean("success", true);
            } else {
                bundle.putBoolean("success", false);
            }
            return bundle;
        } catch (Throwable e) {
            resultBundle.putBoolean("success", false);
            LoggerFactory.getExceptionLogger().addException("otp", "SecurityUpdateServerTimeEx", e);
            return resultBundle;
        }
    }
}
