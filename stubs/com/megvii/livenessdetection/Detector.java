// Stand-in for the face/ID-card scan SDK's liveness detector (a device-level SDK).
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;

public class Detector {
    private final FaceIDDataStruct data = new FaceIDDataStruct();

    public FaceIDDataStruct getFaceIDDataStruct() {
        return data;
    }
}
