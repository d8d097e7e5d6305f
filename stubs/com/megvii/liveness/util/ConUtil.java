// Stand-in for the face/ID-card scan SDK's helpers (a device-level SDK).
package com.megvii.liveness.util;

import android.content.Context;

import java.util.UUID;

public class ConUtil {
    public static String getUUIDString(Context context) {
        return UUID.randomUUID().toString();
    }
}
