// Stand-in for the face/ID-card scan SDK's helpers (a device-level SDK).
package com.megvii.idcard.util;

import android.content.Context;
import android.hardware.Camera;

import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.util.List;
import java.util.UUID;

public class Util {
    public static byte[] readModel(Context context) {
        return new byte[0];
    }

    public static String getUUIDString(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String errorType2HumanStr(IDCardQualityResult.IDCardFailedType type, IDCardAttr.IDCardSide side) {
        return "No ID card found";
    }

    /** The preview size whose ratio is nearest to width:height. */
    public static Camera.Size getNearestRatioSize(Camera.Parameters params, int width, int height) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        float want = Math.max(width, height) / (float) Math.min(width, height);
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (best == null || Math.abs(s.width / (float) s.height - want) < Math.abs(best.width / (float) best.height - want)) {
                best = s;
            }
        }
        return best;
    }
}
