// Stand-in for the instalment-pay SDK's crop library view CropView (outside code): shows the picture to crop; the
// crop frame covers the whole picture, so the output is the loaded picture turned by its rotation.
package com.ixlelor.cropview.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropView extends ImageView {
    private RotateBitmap rotateBitmap;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loading of one picture: build() then decode(context) off the main thread. */
    public static class LoadRequest {
        private final Uri source;

        LoadRequest(Uri source) {
            this.source = source;
        }

        public LoadRequest build() {
            return this;
        }

        public RotateBitmap decode(Context context) {
            try {
                int rotation = 0;
                try (InputStream exif = context.getContentResolver().openInputStream(source)) {
                    if (exif != null) {
                        int o = new ExifInterface(exif).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotation = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                                : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                                : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                    }
                }
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : new RotateBitmap(bitmap, rotation);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public LoadRequest load(Uri source) {
        return new LoadRequest(source);
    }

    public void setImageRotateBitmap(RotateBitmap bitmap) {
        rotateBitmap = bitmap;
        setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
    }

    public Bitmap getOutput() {
        if (rotateBitmap == null || rotateBitmap.getBitmap() == null) {
            return null;
        }
        Bitmap b = rotateBitmap.getBitmap();
        if (rotateBitmap.getRotation() == 0) {
            return b;
        }
        Matrix m = new Matrix();
        m.postRotate(rotateBitmap.getRotation());
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }
}
