/*
 * Answers a pay-result query for one dynamic code: the caller's Bundle supplies the code id and a
 * flag, and the query goes to either the wallet or the SDK result lookup in OtpManager, whose JSON
 * result is returned as is.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import org.json.JSONObject;

/**
 * 查询动态码服务
 */
public class QueryCodeService extends AbstractInsideService {

    @Override
    public Object startForResult(Object bundleObj) throws Exception {
        Bundle bundle = (Bundle) bundleObj;
        return queryCode(bundle);
    }

    private static JSONObject queryCode(Bundle bundle) throws Exception {

        LoggerFactory.getTraceLogger().info("inside", "QueryCodeService start");
        String dynamicId = bundle.getString("dynamicId");
        // A missing flag counts as false, so the SDK lookup is the default.
        boolean isForAlipay = bundle.getBoolean("isForAlipay", false);
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "BarcodeQueryReq");
        try {
            if (isForAlipay) {
                OtpManager.getInstance();
                return OtpManager.queryWalletPayResult(dynamicId);
            } else {
                OtpManager.getInstance();
                return OtpManager.querySdkPayResult(dynamicId);
            }
        } catch (Throwable e) {
            // Wrapping keeps the method's throws Exception contract even when the lookup throws an
            // Error or another Throwable.
            throw new Exception(e);
        }
    }
}
