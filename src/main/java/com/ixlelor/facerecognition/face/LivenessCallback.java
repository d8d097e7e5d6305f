/*
 * Ends a liveness check with either an error string resource id or the detector.
 */
package com.ixlelor.facerecognition.face;

import com.megvii.livenessdetection.Detector;

public interface LivenessCallback {
     void onError(int resultCode);
     void onDetected(Detector detector);
}
