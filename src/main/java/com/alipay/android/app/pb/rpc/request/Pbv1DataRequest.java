/*
 * Builds a v1 MspReq from a flat string map, sends it through the MspDispatcherService proxy and
 * flattens the MspRes back into a string map. The incoming mspParam entry travels as the Msp-Param
 * request header. The Msp-Param response header is kept in a static field and returned under
 * mspParam, so the field always holds the most recent call's value for every caller.
 */
package com.alipay.android.app.pb.rpc.request;

import com.alipay.android.app.pb.rpc.MspDispatcherService;
import com.alipay.android.app.pb.rpc.v1.MspReq;
import com.alipay.android.app.pb.rpc.v1.MspRes;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;
import com.alipay.inside.android.phone.mrpc.core.RpcInvokeContext;

import java.util.HashMap;
import java.util.Map;

public class Pbv1DataRequest {
    /**
     * Shared by all calls and overwritten by each response before being copied into that call's
     * result map.
     */
    private static String mspParam;

    public static Map<String, String> requestMspData(Map<String, String> map) {
        Map<String, String> requestHeaders = new HashMap<>();
        // A missing mspParam key stores a null header value, which HashMap accepts.
        requestHeaders.put("Msp-Param", map.get("mspParam"));
        RpcService rpcService = CommonServiceFactory.getInstance().getRpcService();
        MspReq mspReq = new MspReq();
        // Request fields do not share the map's key names, e.g. api_nsp is read from namespace and
        // ver from tplVersion.
        mspReq.api_nsp = map.get("namespace");
        mspReq.api_nm = map.get("api_name");
        mspReq.params = map.get("params");
        mspReq.api_ver = map.get("api_version");
        mspReq.auth_key = map.get("auth_key");
        mspReq.ver = map.get("tplVersion");
        mspReq.ua = map.get("user_agent");
        mspReq.session = map.get("session");
        mspReq.tid = map.get("tid");
        mspReq.imei = map.get("imei");
        mspReq.imsi = map.get("imsi");
        LogUtils.record(2, "", "Pbv1RequestHelper::requestMspData", "MspReq:" + mspReq);
        MspDispatcherService mspDispatcherService = rpcService.getRpcProxy(MspDispatcherService.class);
        // The invoke context belongs to this proxy, so headers must be set on it before the
        // dispatch call and response headers read from it afterwards.
        RpcInvokeContext rpcInvokeContext = rpcService.getRpcInvokeContext(mspDispatcherService);
        rpcInvokeContext.setRequestHeaders(requestHeaders);
        // Routing reads the lowercase key dispatchtype; alipay.security.security.dispatch selects
        // the security operation, alipay.msp.cashier.dispatch.logincheck the login check, and any
        // other or missing value falls to dispatchV1.
        MspRes mspRes = "alipay.security.security.dispatch".equals(map.get("dispatchtype")) ? mspDispatcherService.dispatchSecurityV1(mspReq) : "alipay.msp.cashier.dispatch.logincheck".equals(map.get("dispatchtype")) ? mspDispatcherService.dispatchLoginV1(mspReq) : mspDispatcherService.dispatchV1(mspReq);
        LogUtils.record(2, "", "Pbv1RequestHelper::requestMspData", "MspRes:" + mspRes);
        mspParam = rpcInvokeContext.getResponseHeaders().get("Msp-Param");
        Map<String, String> resultMap = new HashMap<>();
        // Result keys reuse the request map's names (namespace, api_name, api_version) rather than
        // the MspRes field names.
        resultMap.put("namespace", mspRes.api_nsp);
        resultMap.put("api_name", mspRes.api_nm);
        resultMap.put("api_version", mspRes.api_ver);
        resultMap.put("code", mspRes.code);
        resultMap.put("params", mspRes.params);
        resultMap.put("mspParam", mspParam);
        resultMap.put("err_msg", mspRes.err_msg);
        LogUtils.record(2, "", "Pbv1RequestHelper::requestMspData", "resultMap:" + resultMap.toString());
        return resultMap;
    }
}
