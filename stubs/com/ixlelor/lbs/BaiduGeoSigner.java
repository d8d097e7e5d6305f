// Stand-in for the instalment-pay SDK's map-service URL signer (a server): the URL goes to the backend address setting.
package com.ixlelor.lbs;

import android.net.Uri;

import com.elterix.net.BackendAddress;

import java.util.Map;

public class BaiduGeoSigner {
    public static String buildGeoconvUrl(Map<String, String> params) {
        Uri.Builder b = Uri.parse(BackendAddress.get() + "/geoconv/v1/").buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }
}
