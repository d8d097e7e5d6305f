/*
 * Builds and sends the request for the ignored-AID list: headers carry the CPLC, and parameters
 * carry a fixed sp_id plus the common identity fields from DeviceInfo2. The call blocks in
 * SyncRequestHelper until a reply or an error arrives. The response text or an error message comes
 * back in result[0], and the return value is the error code.
 */
package com.meizu.tsmagent.server;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.tsmagent.util.LogUtils2;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.HashMap;

public class MzServerRequest {

    private static final String TAG = "MzServerUtils";

    private static String sCachedText = null;
    private static double sCachedScore = 0;
    private static double sCachedRatio = 0;

    private static long sLastTimestamp = 0;

    /**
     * Add common params {model, SHA1, pkg, cplc, nonce, sign} to a
     * HashMap<String, String> and return it.
     *
     * @param params arguments need to add common parameters in
     * @param cplc   whether the CPLC parameter is added
     * @return param HashMap<String, String> after common parameters added in.
     */
    private static final HashMap<String, String> addCommonParams(HashMap<String, String> params, boolean cplc) {
        // CPLC is optional while the other identity fields are always added; the map passed in is
        // modified and returned.
        if (cplc) {
            params.put("cplc", DeviceInfo2.getCplc());
        }
        params.put("model", DeviceInfo2.getModel());
        params.put("SHA1", DeviceInfo2.getSha1());
        params.put("pkg", DeviceInfo2.getPackageName());

        // The nonce is the current time in milliseconds as a decimal string, and sign is derived
        // from that same value, so both come from one nonce.
        String nonce = System.currentTimeMillis() + "";
        params.put("nonce", nonce);
        String sign = DeviceInfo2.getInstance().doGetSignData(nonce);
        params.put("sign", sign);
        if (Constants.D) {
            Log.d(TAG, "sign data: " + sign);
        }
        return params;
    }

    @SuppressWarnings("serial")
    private static HashMap<String, String> buildHeaders() {
        // Double-brace initialisation creates an anonymous HashMap subclass, hence the serial
        // warning suppression; the CPLC is fetched again for every request.
        return new HashMap<String, String>() {
            {
                put("x_client_cplc", DeviceInfo2.getCplc());
            }
        };
    }


    public static final int getIgnoredAidList(String url, String[] result) {
        RequestParams requestParam = new RequestParams.Builder().setUrl(url)
                .setHeaders(buildHeaders()).setParams(buildParams()).setParser(new StringParser()).build();
        LogUtils2.log(TAG, "getIgnoredAidList requestParam = " + requestParam.toString());

        return SyncRequestHelper.requestRemoteServer("getIgnoredAidList", requestParam, result);
    }

    private static final HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>(7);
        // sp_id is sent as the string "0"; with CPLC included the map ends with seven entries
        // (sp_id, cplc, model, SHA1, pkg, nonce, sign), matching the initial capacity.
        params.put("sp_id", 0 + "");
        addCommonParams(params, true);
        return params;
    }
}
