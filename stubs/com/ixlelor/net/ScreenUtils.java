// Stand-in for the instalment-pay SDK's device helper (a device service): no device id is read.
package com.ixlelor.net;

import android.content.Context;

public class ScreenUtils {
    public static String getDeviceId(Context context) {
        return "";
    }
}
