/*
 * Answers a scan request with a JSON route description, packed as a string under "result" in a
 * Bundle. A code matching either of two fixed URL patterns is answered locally with a ready-made
 * supported route and no network call. Every other code is sent to the consult-route RPC with
 * product, device, scene and optional location data, and the reply is flattened back into JSON.
 * The server path uses the same keys as the local one, but it may leave out supportParams or
 * recommendChannels, and it returns nothing at all for a null reply.
 */
package com.alipay.android.phone.inside.scan.plugin.service;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.common.info.AppInfo;
import com.alipay.android.phone.inside.common.info.DeviceInfo;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.scan.rpc.ScanFacadeFactory;
import com.alipay.android.phone.inside.scan.rpc.req.ConsultRoutePbReqPB;
import com.alipay.android.phone.inside.scan.rpc.req.MapStringString;
import com.alipay.android.phone.inside.scan.rpc.res.ConsultRoutePbResPB;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanCodeV2Service extends AbstractInsideService {

    /**
     * Built once at class load as brand|model|release, e.g. "Acme|X1|13", and sent as extData
     * sceneChannelId.
     */
    private static final String sceneChannelId = Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    /**
     * Each pattern must match the whole code, and the second is the all-upper-case form of the
     * first, so only all-lower-case or all-upper-case schemes and hosts are accepted.
     */
    final static String[] qrUrlPatterns = {"^https?://qr\\.alipay\\.com/(.*)(\\?.*)?$",
        "^HTTPS?://QR\\.ALIPAY\\.COM/(.*)(\\?.*)?$"};

    @Override
    public Object startForResult(Object requestParam) throws Exception {
        Bundle paramFromSdk = (Bundle) requestParam;
        String codeType = paramFromSdk.getString("codeType");
        String code = paramFromSdk.getString("code");
        Bundle result;
        boolean isClientMatch = false;


        // Stops at the first matching pattern; isClientMatch ends false only if neither matches.
        for (int i = 0; i < qrUrlPatterns.length; i++) {
            String m = qrUrlPatterns[i];
            Pattern pattern = Pattern.compile(m);
            isClientMatch = pattern.matcher(code).matches();
            if (isClientMatch) {
                break;
            }
        }

        LoggerFactory.getTraceLogger().info("inside", "ScanCodeV2Service::isClientMatch > flag:" + isClientMatch);


        if (isClientMatch) {
            result = buildClientResult(code);
        } else {
            ConsultRoutePbReqPB paramFromSdkToServer = buildConsultRequest(codeType, code);

            // ScanFacadeFactory chooses the facade proxy for the host app; RPC errors propagate to
            // the caller because nothing here catches them.
            ConsultRoutePbResPB responseFromServer = ScanFacadeFactory.getPaipaiFacade().consultRoute(paramFromSdkToServer);
            result = new Bundle();
            result.putString("result", toResultJson(responseFromServer));
        }

        return result;
    }

    /**
     * Builds the local answer: success with resultCode 100, no risk, route supported, an empty
     * recommendChannels array and a scheme in supportParams. A JSON error is only logged, leaving
     * whatever keys were already put.
     */
    private static Bundle buildClientResult(String code) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", true);
            result.put("resultCode", 100);
            result.put("memo", "");
            result.put("routeHasRisk", false);
            result.put("routeSupport", true);
            JSONObject supportParams = new JSONObject();
            String routeScheme = "alipays://platformapi/startapp?appId=10000007&actionType=route&qrcode={{KEY1}}&sourceId=codecQrCode_alipay-inside-sdk_{{KEY2}}".replace("{{KEY1}}", Uri.encode(code))
                .replace("{{KEY2}}", StaticConfig.getChannel() + "_LOC");
            supportParams.put("alipayRouteScheme", routeScheme);
            result.put("supportParams", supportParams);
            result.put("recommendChannels", new JSONArray());
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().error("scan", "ParseRouteEx", e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("result", result.toString());
        LoggerFactory.getTraceLogger().info("inside", "ScanCodeV2Service::buildClientResult > result:" + bundle);
        return bundle;
    }


    /**
     * A null reply becomes "{}". Otherwise the five scalar fields are copied, supportParams only
     * when present, and recommendChannels only when its string is non-empty; that string is parsed
     * as a JSON array. A parse failure is logged, and the fields already copied are still
     * returned.
     */
    private static String toResultJson(ConsultRoutePbResPB responseFromServer) {
        JSONObject result = new JSONObject();
        String resultStr;
        if (responseFromServer == null) {
            resultStr = result.toString();
        } else {
            try {
                result.put("success", responseFromServer.success);
                result.put("resultCode", responseFromServer.resultCode);
                result.put("memo", responseFromServer.memo);
                result.put("routeHasRisk", responseFromServer.routeHasRisk);
                result.put("routeSupport", responseFromServer.routeSupport);
                if (responseFromServer.supportParams != null) {
                    result.put("supportParams", responseFromServer.supportParams.toJSONObject());
                }
                if (!TextUtils.isEmpty(responseFromServer.recommendChannels)) {
                    result.put("recommendChannels", new JSONArray(responseFromServer.recommendChannels));
                }
            } catch (Throwable e) {
                LoggerFactory.getExceptionLogger().error("scan", "ParseRouteResEx", e);
            }
            resultStr = result.toString();
        }
        return resultStr;
    }

    /**
     * The code goes into decodeData under "code" and the code type becomes paiType; productContext
     * and extData describe the calling app, the device and the scene.
     */
    private static ConsultRoutePbReqPB buildConsultRequest(String paiType, String code) {
        ConsultRoutePbReqPB request = new ConsultRoutePbReqPB();
        request.paiType = paiType;
        MapStringString decodeData = new MapStringString();
        decodeData.put("code", code);
        request.decodeData = decodeData;

        MapStringString productContext = new MapStringString();
        AppInfo appInfo = AppInfo.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        productContext.put("productId", appInfo.getProductId());
        productContext.put("productVersion", appInfo.getProductVersion());
        // Unlike CodeRouteRequest, the channel here is a fixed prefix plus
        // StaticConfig.getChannel() rather than AppInfo's product channel.
        productContext.put("productChannel", "alipay-inside-sdk_" + StaticConfig.getChannel());
        productContext.put("clientId", deviceInfo.getClientId());
        request.productContext = productContext;

        MapStringString extData = new MapStringString();
        extData.put("scene", "alipay-inside-sdk");
        extData.put("sceneChannelId", sceneChannelId);
        LocationInfo locationInfo = OutsideConfig.getLocationInfo();
        // lbsInfo is sent only when a location is known, as a JSON string of five fields; a
        // failure while filling it is logged, and the partly filled object is still sent.
        if (locationInfo != null) {
            JSONObject lbsInfo = new JSONObject();
            try {
                lbsInfo.put("accuracy", locationInfo.getAccuracy());
                lbsInfo.put("altitude", locationInfo.getAltitude());
                lbsInfo.put("latitude", locationInfo.getLatitude());
                lbsInfo.put("longitude", locationInfo.getLongitude());
                lbsInfo.put("time", locationInfo.getTime());
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("inside", e);
            }
            extData.put("lbsInfo", lbsInfo.toString());
        }
        request.extData = extData;
        return request;
    }
}
