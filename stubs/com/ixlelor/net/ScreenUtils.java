// Stand-in for the instalment-pay SDK's device helper (a device service): no device id is read.
package com.ixlelor.net;

import android.content.Context;

import com.ixlelor.net.bean.BaseResponseData;

public class ScreenUtils {
    public static String getDeviceId(Context context) {
        return "";
    }

    /** A reply that carries only the error (the flag, whether the error ends the request, is not kept here). */
    public static BaseResponseData toErrorData(NetworkException e, boolean last) {
        BaseResponseData data = new BaseResponseData();
        data.result = e.getErrorCode();
        data.resInfo = e.getMessage();
        data.setError(e);
        return data;
    }
}
