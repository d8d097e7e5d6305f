// Stand-in for the instalment-pay SDK's device fingerprint (a device-level SDK): collects nothing.
package com.ixlelor.device_fingerprint;

import android.content.Context;

public class DeviceFingerprint {
    public static void init(Context context) {
    }
}
