/*
 * Sends a scanned code to the route RPC and reduces the reply to a single status number stored
 * under "statusCode" in a Bundle. The callback form delivers that Bundle, or any thrown error,
 * through the callback. The direct form returns the Bundle and lets errors propagate. The plain
 * start form is rejected.
 */
package com.alipay.android.phone.inside.scan.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.IInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.scan.rpc.CodeRouteRequest;
import com.alipay.android.phone.inside.scan.rpc.RouteRes;

import org.json.JSONObject;

public class ScanCodeService implements IInsideService {

    @Override
    public void start(IInsideServiceCallback callback, Object requestParams) throws UnsupportedOperationException, Exception {
        JSONObject tmp = (JSONObject) requestParams;
        // With a null callback no route request is made at all.
        if (callback != null) {
            try {
                Bundle result = buildStatusBundle(tmp);
                callback.onComplted(result);
            } catch (Throwable e) {
                callback.onException(e);
            }
        }

    }

    @Override
    public Object startForResult(Object requestParam) throws Exception {
        JSONObject object = (JSONObject) requestParam;
        return buildStatusBundle(object);

    }

    private static Bundle buildStatusBundle(JSONObject object) throws Exception {
        Bundle bundle = new Bundle();
        // Status mapping: success gives 1; on failure, resultCode 20002 gives 0 and 40001 gives 2;
        // any other failure keeps -1, e.g. resultCode 30000 yields -1. A missing "codeType" or
        // "code" key makes getString throw before any request is sent.
        int statusCode = -1;
        RouteRes res = CodeRouteRequest.requestRoute(object.getString("codeType"), object.getString("code"));
        if (res.success) {
            statusCode = 1;
        } else {
            if (res.resultCode == 20002) {
                statusCode = 0;
            } else if (res.resultCode == 40001) {
                statusCode = 2;
            }
        }
        bundle.putInt("statusCode", statusCode);
        return bundle;
    }

    @Override
    public void start(Object requestParams) throws Exception {
        throw new UnsupportedOperationException();

    }

}
