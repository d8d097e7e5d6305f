// Stand-in for the instalment-pay SDK's crop library class RotateBitmap (outside code): a bitmap with the rotation its
// EXIF data asks for.
package com.ixlelor.cropview.crop;

import android.graphics.Bitmap;

public class RotateBitmap {
    private final Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }
}
