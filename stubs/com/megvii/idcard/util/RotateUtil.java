// Stand-in for the face/ID-card scan SDK's frame rotation helper (a device-level SDK): the frame is passed on unrotated.
package com.megvii.idcard.util;

public class RotateUtil {
    public static byte[] rotate(byte[] frame, int width, int height, int orientation) {
        return frame;
    }
}
