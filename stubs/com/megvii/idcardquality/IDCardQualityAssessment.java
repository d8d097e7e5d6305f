// Stand-in for the face/ID-card scan SDK's frame-quality check (a device-level SDK): it does not start (init gives false).
package com.megvii.idcardquality;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityAssessment {
    public boolean init(Context context, byte[] model) {
        return false;
    }

    public IDCardQualityResult getQuality(byte[] data, int width, int height, IDCardAttr.IDCardSide side, Rect roi) {
        return null;
    }

    public void release() {
    }
}
