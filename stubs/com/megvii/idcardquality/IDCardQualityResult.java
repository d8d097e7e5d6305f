// Stand-in for the face/ID-card scan SDK's frame-quality result (a device-level SDK).
package com.megvii.idcardquality;

import android.graphics.Bitmap;

import java.util.List;

public class IDCardQualityResult {
    public enum IDCardFailedType {
        QUALITY_FAILED_TYPE_NOIDCARD
    }

    public List<IDCardFailedType> fails;

    public boolean isValid() {
        return fails == null || fails.isEmpty();
    }

    public Bitmap croppedImageOfIDCard() {
        return null;
    }
}
