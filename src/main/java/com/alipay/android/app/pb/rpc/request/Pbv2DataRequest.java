/*
 * Sends a v2 cashier request and flattens the reply into a string map. It records the request with
 * StatisticManager, turns mspParam and the mqp_* entries into request headers, fills an MspReqV2
 * from the same map and dispatches through the MspDispatcherService proxy. The Msp-Param response
 * header goes into a static field that toResultMap reads, so requestMspDataV2 must store it before
 * calling toResultMap, and every call replaces the previous value. The result also takes in each
 * top-level entry of the extinfo JSON.
 */
package com.alipay.android.app.pb.rpc.request;

import android.text.TextUtils;

import com.alipay.android.app.pb.rpc.MspDispatcherService;
import com.alipay.android.app.pb.rpc.v2.MspReqV2;
import com.alipay.android.app.pb.rpc.v2.MspResV2;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;
import com.alipay.inside.android.phone.mrpc.core.RpcInvokeContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Pbv2DataRequest {
    /**
     * Written by requestMspDataV2 just before toResultMap reads it; shared by all calls.
     */
    private static String mspParam;

    public static Map<String, String> requestMspDataV2(Map<String, String> map) {
        // Uses the camel-case key dispatchType, unlike the v1 helper's lowercase dispatchtype.
        StatisticManager.recordRequest(map, null, map.get("dispatchType"));
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Msp-Param", map.get("mspParam"));
        // Header names use hyphens where map keys use underscores, e.g. the mqp_tid entry is sent
        // as the mqp-tid header.
        requestHeaders.put("mqp-apiver", map.get("mqp_apiver"));
        requestHeaders.put("mqp-bp", map.get("mqp_bp"));
        requestHeaders.put("mqp-tid", map.get("mqp_tid"));
        requestHeaders.put("mqp-uac", map.get("mqp_uac"));
        requestHeaders.put("mqp-ua", map.get("mqp_ua"));
        requestHeaders.put("mqp-pa", map.get("mqp_pa"));
        RpcService rpcService = CommonServiceFactory.getInstance().getRpcService();
        MspReqV2 mspReqV2 = new MspReqV2();
        mspReqV2.api_nsp = map.get("api_nsp");
        mspReqV2.api_nm = map.get("api_nm");
        mspReqV2.action = map.get("action");
        mspReqV2.synch = map.get("synch");
        mspReqV2.decay = map.get("decay");
        mspReqV2.external_info = map.get("external_info");
        mspReqV2.user_id = map.get("user_id");
        mspReqV2.session = map.get("session");
        mspReqV2.trid = map.get("trid");
        // TextUtils.isEmpty treats null and "" alike, so an absent or blank value leaves the field
        // at its default; a non-numeric value such as "1a" throws NumberFormatException out of
        // this method.
        if (!TextUtils.isEmpty(map.get("trdfrom"))) {
            mspReqV2.trdfrom = Integer.parseInt(map.get("trdfrom"));
        }
        if (!TextUtils.isEmpty(map.get("locLoginOnce"))) {
            mspReqV2.locLoginOnce = Integer.parseInt(map.get("locLoginOnce"));
        }
        if (!TextUtils.isEmpty(map.get("hasAlipay"))) {
            mspReqV2.hasAlipay = Integer.parseInt(map.get("hasAlipay"));
        }
        mspReqV2.subua1 = map.get("subua1");
        mspReqV2.subua2 = map.get("subua2");
        mspReqV2.subua3 = map.get("subua3");
        mspReqV2.app_key = map.get("app_key");
        mspReqV2.extinfo = map.get("extinfo");
        mspReqV2.secData = map.get("secData");
        LogUtils.record(2, "", "Pbv2RequestHelper::requestMspDataV2", "MspReqV2:" + mspReqV2);
        MspDispatcherService mspDispatcherService = rpcService.getRpcProxy(MspDispatcherService.class);
        RpcInvokeContext rpcInvokeContext = rpcService.getRpcInvokeContext(mspDispatcherService);
        // Headers must be attached to the context before dispatch, since the proxy call is what
        // sends them.
        rpcInvokeContext.setRequestHeaders(requestHeaders);
        // Only the exact value alipay.msp.cashier.dispatch.logincheck.v2 selects the login check;
        // any other or missing dispatchType uses dispatchV2.
        MspResV2 mspResV2 = "alipay.msp.cashier.dispatch.logincheck.v2".equals(map.get("dispatchType")) ? mspDispatcherService.dispatchLoginV2(mspReqV2) : mspDispatcherService.dispatchV2(mspReqV2);
        // This assignment must happen before toResultMap runs, because toResultMap reads the
        // static field instead of taking the header as an argument.
        mspParam = rpcInvokeContext.getResponseHeaders().get("Msp-Param");
        LogUtils.recordNoTag(2, "Pbv2RequestHelper::requestMspDataV2", "mMspParam:" + mspParam);
        LogUtils.record(2, "", "Pbv2RequestHelper::requestMspDataV2", "MspResV2:" + mspResV2);
        return toResultMap(mspResV2);
    }

    /**
     * String fields are put even when null, so their keys are always present. The object fields
     * wpage, noBack, time, uac, dg, ajax and iajax become strings through "" + value only when
     * non-null, so an absent one leaves no key at all.
     */
    private static Map<String, String> toResultMap(MspResV2 mspResV2) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("code", mspResV2.code);
        resultMap.put("err_msg", mspResV2.err_msg);
        resultMap.put("memo", mspResV2.memo);
        resultMap.put("result", mspResV2.result);
        resultMap.put("end_code", mspResV2.end_code);
        resultMap.put("synch", mspResV2.synch);
        resultMap.put("mspParam", mspParam);
        resultMap.put("trade_no", mspResV2.trade_no);
        if (mspResV2.wpage != null) {
            resultMap.put("wpage", "" + mspResV2.wpage);
        }
        if (mspResV2.noBack != null) {
            resultMap.put("noBack", "" + mspResV2.noBack);
        }
        resultMap.put("uname", mspResV2.uname);
        resultMap.put("uurl", mspResV2.uurl);
        resultMap.put("tplid", mspResV2.tplid);
        resultMap.put("tpl", mspResV2.tpl);
        resultMap.put("data", mspResV2.data);
        if (mspResV2.time != null) {
            resultMap.put("time", "" + mspResV2.time);
        }
        if (mspResV2.uac != null) {
            resultMap.put("uac", "" + mspResV2.uac);
        }
        if (mspResV2.dg != null) {
            resultMap.put("dg", "" + mspResV2.dg);
        }
        resultMap.put("wnd", mspResV2.wnd);
        resultMap.put("page", mspResV2.page);
        resultMap.put("session", mspResV2.session);
        resultMap.put("tid", mspResV2.tid);
        resultMap.put("client_key", mspResV2.client_key);
        if (mspResV2.ajax != null) {
            resultMap.put("ajax", "" + mspResV2.ajax);
        }
        if (mspResV2.iajax != null) {
            resultMap.put("iajax", "" + mspResV2.iajax);
        }
        // Puts the same value as the earlier unconditional put, so the map ends up the same either
        // way.
        if (mspResV2.uname != null) {
            resultMap.put("uname", mspResV2.uname);
        }
        if (mspResV2.uurl != null) {
            resultMap.put("uurl", mspResV2.uurl);
        }
        resultMap.put("onload", mspResV2.onload);
        resultMap.put("user_id", mspResV2.user_id);
        resultMap.put("pkey", mspResV2.pkey);
        resultMap.put("extinfo", mspResV2.extinfo);
        if (mspResV2.extinfo != null) {
            // Copy every entry of the extinfo JSON into the result map as well
            try {
                // JSON entries are written after all fixed fields, so a key in extinfo replaces
                // the fixed field of the same name.
                JSONObject extInfo = new JSONObject(mspResV2.extinfo);
                Iterator<String> keys = extInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // For example, extinfo {"code":"9000"} makes the result's code 9000 whatever
                    // the response's own code was; nested objects and arrays are stored as their
                    // JSON text through toString.
                    resultMap.put(key, extInfo.get(key).toString());
                }
            } catch (Exception e) {
                // Malformed extinfo is only logged; the fixed fields, the raw extinfo string and
                // any entries copied before the failure stay in the map.
                LogUtils.printExceptionStackTrace(e);
            }
        }
        LogUtils.record(2, "", "Pbv2RequestHelper::getMspResMapV2", "resultMap:" + resultMap.toString());
        return resultMap;
    }
}
