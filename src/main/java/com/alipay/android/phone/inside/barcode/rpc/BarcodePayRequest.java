/*
 * Wraps the barcode pay RPCs: acknowledging a result, closing the SDK authorisation, and querying
 * or acknowledging a pay result by dynamic id through the plain or the Tao route. Query requests
 * carry extra info with the last channel index that CodeConfigManager recorded for that dynamic
 * id. That index is left out when the barcodeChannelDegrade config is exactly "true" or no index
 * exists. Failures are logged; the acknowledge and close calls swallow them, while the two queries
 * rethrow.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.generate.CodeConfigManager;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.log.api.ex.ExceptionEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BarcodePayRequest {

    public static void sendResultAck(String dynamicId) {
        try {
            BarcodeFacadeFactory.getBarcodePayRpcFacade().payResultAck(dynamicId);
            // The behavior event is logged only after the RPC returns without throwing.
            LoggerFactory.getBehaviorLogger().createBehavior("BARCODE", BehaviorType.EVENT, "RESULT_ACK");
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException(ExceptionEnum.EXCEPTION, "BARCODE", "RESULT_ACK", e);
            LoggerFactory.getTraceLogger().warn("sendResultAck", e);
        }
    }

    /**
     * Asks the gateway to close the SDK's pay-code authorisation; null when the call fails.
     */
    public static com.alipay.android.phone.inside.barcode.rpc.unauth.InsideSdkCloseResult requestCloseSdk() {
        try {
            return BarcodeFacadeFactory.getBarcodePayRpcFacade().closeSdk();
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "CloseSdkEx", e);
            return null;
        }
    }

    /**
     * 查询付款结果
     */
    public static JSONObject queryPayResult2(String dynamicId) throws Throwable {
        try {
            QueryBuyerReq req = new QueryBuyerReq();
            req.dynamicId = dynamicId;
            req.userId = RunningConfig.getUserId();
            req.extInfos = getQueryBuyerReqExtInfo(dynamicId);

            QueryBuyerResWrapper result = BarcodeFacadeFactory.getBarcodePayRpcFacade().queryPayResult(req);
            // A null response yields null instead of a parsed JSON object, so callers must handle
            // both.
            return result == null ? null : result.analysisQueryResult();
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException(ExceptionEnum.EXCEPTION, "BARCODE", "QUERY_PAY_RESULT", e);
            // Rethrown after logging, so the caller still sees the original Throwable.
            throw e;
        }
    }

    public static JSONObject queryTaoPayResult2(String dynamicId) throws Throwable {
        LoggerFactory.getTraceLogger().info("inside", "BarcodePayRequest::queryTaoPayResult > dynamicId:" + dynamicId);

        try {
            TaoQueryBuyerReq req = buildTaoQueryReq(dynamicId);
            return BarcodeFacadeFactory.getBarcodePayRpcFacade().queryTaoPayResult(req).analysisQueryResult();
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException(ExceptionEnum.EXCEPTION, "barcode", "QueryTaoPayResultEx", e);
            throw e;
        }
    }

    public static void taoPayResultAck2(String dynamicId) {
        LoggerFactory.getTraceLogger().info("inside", "BarcodePayRequest::taoPayResultAck > dynamicId:" + dynamicId);
        // Unlike sendResultAck, the behavior event is logged before the RPC, so it records
        // attempts, not successes.
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "TaoPayResultAck");
        try {
            TaoQueryBuyerReq req = buildTaoQueryReq(dynamicId);
            BarcodeFacadeFactory.getBarcodePayRpcFacade().taoPayResultAck(req);
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException(ExceptionEnum.EXCEPTION, "barcode", "TaoPayResultAckEx", e);
            LoggerFactory.getTraceLogger().warn("sendResultAck", e);
        }
    }

    /**
     * 组装TaoQueryBuyerReq参数
     */
    private static TaoQueryBuyerReq buildTaoQueryReq(String dynamicId) {
        TaoQueryBuyerReq req = new TaoQueryBuyerReq();
        // The Tao request identifies the user by the Havana id from OutsideConfig, not by
        // RunningConfig's user id.
        req.setHavanaId(OutsideConfig.getHavanaId());
        req.setDynamicId(dynamicId);

        Map<String, String> extInfo = new HashMap<String, String>();
        // sdkType and sdkHost are always sent. CHANNEL_INDEX is added only when degrading is off
        // and an index exists, e.g. a stored index of 2 adds CHANNEL_INDEX=2.
        extInfo.put("sdkType", "ALIPAY_INSIDE");
        extInfo.put("sdkHost", StaticConfig.getSdkHost());

        /**
         * 后探渠道是否降级，默认为false，若配置为true，则接口调用时不驱动后探
         */
        boolean channelDegrade = TextUtils.equals(StaticConfig.getConfigValue("barcodeChannelDegrade"), "true");
        LoggerFactory.getTraceLogger().debug("inside", "BarcodePayRequest::buildTaoQueryReq > channelDegrade: " + channelDegrade);
        if (!channelDegrade) {

            String lastChannelIndex = CodeConfigManager.getInstance().getLastChannelIndex(dynamicId);
            if (!TextUtils.isEmpty(lastChannelIndex)) {
                extInfo.put("CHANNEL_INDEX", lastChannelIndex);
            }
        }
        req.setExtInfo(extInfo);

        return req;
    }

    /**
     * Builds the same channel hint as buildTaoQueryReq but as a JSON string, e.g.
     * {"CHANNEL_INDEX":"2"}, or {} when degraded or when no index is stored.
     */
    private static String getQueryBuyerReqExtInfo(String dynamicId) {

        JSONObject extInfo = new JSONObject();

        try {
            /**
             * 后探渠道是否降级，默认为false，若配置为true，则接口调用时不驱动后探
             */
            boolean channelDegrade = TextUtils.equals(StaticConfig.getConfigValue("barcodeChannelDegrade"), "true");
            LoggerFactory.getTraceLogger().debug("inside", "BarcodePayRequest::getQueryBuyerReqExtInfo > degrade: " + channelDegrade);
            if (!channelDegrade) {
                String lastChannelIndex = CodeConfigManager.getInstance().getLastChannelIndex(dynamicId);
                if (!TextUtils.isEmpty(lastChannelIndex))
                    extInfo.put("CHANNEL_INDEX", lastChannelIndex);
            }
        } catch (Throwable tr) {
            // Errors from the config or index lookup are only logged, so the query still goes out
            // with whatever was put so far, possibly {}.
            LoggerFactory.getTraceLogger().error("inside", tr);
        }

        return extInfo.toString();
    }
}
