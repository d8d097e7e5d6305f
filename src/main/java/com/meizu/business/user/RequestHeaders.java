/*
 * Builds the header map sent with server requests. Device and app values are computed once and
 * kept in a static map for the rest of the process. Each call copies that map, then adds per-call
 * values: the access token and target id read from the request JSON, a mobile number, the last
 * known location and a fixed flag. A null context gives an empty map and leaves the cache
 * untouched.
 */
package com.meizu.business.user;

import android.content.Context;
import android.location.Location;

import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmcommon.bean.AccountIdBean;
import com.meizu.tsmcommon.bean.TargetIdBean;
import com.meizu.tsmcommon.util.LocationUtils;
import com.meizu.tsmcommon.util.NetworkUtils;
import com.meizu.tsmcommon.util.ResultSerializer;
import com.meizu.tsmcommon.util.SystemPropertyUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {


    /**
     * Stays null until the first buildHeaders call with a non-null context and is reused after
     * that. Values such as the version name therefore keep whatever they were on that first build.
     */
    private static Map<String,String> cachedHeaders = null;


    /**
     * Fills the cache with device identifiers, OS and ROM details, and the app's package name and
     * version. The ROM version falls back to "rom version unknown" when the system property is
     * missing.
     */
    private static void initCachedHeaders(Context context){
        cachedHeaders = new HashMap<String, String>();

        cachedHeaders.put("x-mztsm-cplc", SEManagerService.getInstance(context,null).getCplc() );
        cachedHeaders.put("x-mztsm-vendor", NetworkUtils.getInstance().getVendor());
        cachedHeaders.put("x-mztsm-module", NetworkUtils.getInstance().getModule() );
        cachedHeaders.put("x-mztsm-imei", NetworkUtils.getInstance().getImei(context) );
        cachedHeaders.put("x-mztsm-rom-version", SystemPropertyUtils.get("ro.build.display.id" , "rom version unknown" ) );
        cachedHeaders.put("x-mztsm-os-version", NetworkUtils.getInstance().getOsVersion());

        cachedHeaders.put("x-mztsm-api-level", String.valueOf(NetworkUtils.getInstance().getApiLevel()) );
        cachedHeaders.put("x-mztsm-package-name", NetworkUtils.getInstance().getPackageName(context) );
        cachedHeaders.put("x-mztsm-version-code",String.valueOf( NetworkUtils.getInstance().getVersionCode(context) ) );
        cachedHeaders.put("x-mztsm-version-name", NetworkUtils.getInstance().getVersionName(context) );

    }

    public static Map<String,String> buildHeaders(Context context, String requestJson, String _mobNumViaCall){

        // A fresh map is made on every call, so callers can add to the result without changing the
        // cache.
        Map<String, String> headerParam = new HashMap<String, String>();

        if(context != null){

            if(cachedHeaders == null) initCachedHeaders(context);

            for(String keyObj : cachedHeaders.keySet()){
                headerParam.put(keyObj, cachedHeaders.get(keyObj) );
            }


            // The same JSON is parsed twice, once for each bean type. Each header is added only
            // when its parse gives a non-null bean, and the value is whatever that bean's field
            // holds.
            AccountIdBean accountIdBean = ResultSerializer.getInstance().fromJson(requestJson, AccountIdBean.class);
            if (null != accountIdBean) {
                headerParam.put("x-mztsm-access-token", accountIdBean.account_id);
            }

            TargetIdBean targetIdBean = ResultSerializer.getInstance().fromJson(requestJson, TargetIdBean.class);
            if (targetIdBean != null) {
                headerParam.put("x-mztsm-target-id", targetIdBean.target_id);
            }

            /**
             * the caller's value has three ':'-separated parts, the last one is the mobile number
             */
            if (_mobNumViaCall != null) {
                // For example, x:y:"123" splits into three parts, and the header gets 123 with the
                // quotes removed. Any other number of parts adds no header and does not fall back
                // to the device number.
                String[] split = _mobNumViaCall.split(":");
                if (split != null && split.length == 3) {
                    headerParam.put("x-mztsm-mobnum", split[2].replace("\"", ""));
                }
            } else {
                // The device's own number is read only when the caller passed null, and it is
                // added only if it is non-empty.
                String mobNum = NetworkUtils.getInstance().getMobileNumber(context);
                if (mobNum != null && mobNum.length() > 0) {
                    headerParam.put("x-mztsm-mobnum", mobNum);
                }
            }


            // Latitude and longitude are added together, and only when a location is available.
            Location location = LocationUtils.getInstance(context).getLocation();
            if (location != null) {
                headerParam.put("x-mztsm-latitude", String.valueOf(location.getLatitude()));
                headerParam.put("x-mztsm-longitude", String.valueOf(location.getLongitude()));
            }


            /**
             * if has created Amsd file
             */
            headerParam.put("x-mztsm-has-created-amsd",  "true");
        }

        // When the context is null this is an empty map, so no device headers are sent.
        return headerParam;
    }


}
