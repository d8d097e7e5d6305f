/*
 * Builds the route RPC request for a scanned code and sends it through the facade chosen by
 * ScanFacadeFactory, returning the raw RouteRes. The request carries the code under decodeData
 * "code", the code type as paiType, scene data, an optional location, and product and device
 * identifiers.
 */
package com.alipay.android.phone.inside.scan.rpc;

import android.os.Build;

import com.alipay.android.phone.inside.common.info.AppInfo;
import com.alipay.android.phone.inside.common.info.DeviceInfo;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeRouteRequest {
    /**
     * Same brand|model|release string as in ScanCodeV2Service, computed once per class.
     */
    private static final String sceneChannelId = Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;

    public static RouteRes requestRoute(String codeType, String code) throws Exception {
        RouteCommandReq request = new RouteCommandReq();
        request.paiType = codeType;
        request.decodeData = new HashMap<String, String>();
        request.decodeData.put("code", code);

        request.extData = new HashMap<String, String>();
        request.extData.put("scene", "alipay-inside-sdk");
        request.extData.put("sceneChannelId", sceneChannelId);
        LocationInfo locationInfo = OutsideConfig.getLocationInfo();
        // Location is added only when known; here a JSON error while filling lbsInfo is not caught
        // and escapes from requestRoute.
        if (locationInfo != null) {
            JSONObject lbsInfo = new JSONObject();
            lbsInfo.put("accuracy", locationInfo.getAccuracy());
            lbsInfo.put("altitude", locationInfo.getAltitude());
            lbsInfo.put("latitude", locationInfo.getLatitude());
            lbsInfo.put("longitude", locationInfo.getLongitude());
            lbsInfo.put("time", locationInfo.getTime());

            request.extData.put("lbsInfo", lbsInfo.toString());
        }

        Map<String, String> productContext = new HashMap<String, String>();
        AppInfo appInfo = AppInfo.getInstance();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        productContext.put("productId", appInfo.getProductId());
        productContext.put("productVersion", appInfo.getProductVersion());
        // The channel comes straight from AppInfo, unlike the prefixed channel in the consult
        // request.
        productContext.put("productChannel", appInfo.getProductChannel());
        productContext.put("clientId", deviceInfo.getClientId());

        request.productContext = productContext;
        PaipaiFacade paipaiFacade = ScanFacadeFactory.getPaipaiFacade();
        // RPC failures propagate to the caller.
        return paipaiFacade.route(request);
    }
}
