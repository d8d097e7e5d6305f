// Stand-in for the instalment-pay SDK's image helper (outside code).
package com.ixlelor.tools;

import android.util.Base64;

public class ImageUtils {
    public static String encodeToString(byte[] image) {
        return image == null ? null : Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
