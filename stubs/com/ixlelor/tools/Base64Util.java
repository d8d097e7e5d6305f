// Stand-in for the instalment-pay SDK's Base64 helper (outside code).
package com.ixlelor.tools;

import android.util.Base64;

public class Base64Util {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
