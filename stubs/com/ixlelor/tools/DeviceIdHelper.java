// Stand-in for the instalment-pay SDK's device-id helper (a device service): no device id is read.
package com.ixlelor.tools;

import android.content.Context;

public class DeviceIdHelper {
    public static String getDeviceId(Context context) {
        return "";
    }
}
