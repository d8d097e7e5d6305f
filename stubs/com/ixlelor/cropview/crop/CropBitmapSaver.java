// Stand-in for the instalment-pay SDK's crop library class CropBitmapSaver (outside code): writes the cropped bitmap
// as JPEG at the given quality to the given file or content URI.
package com.ixlelor.cropview.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.OutputStream;

public class CropBitmapSaver {
    public static boolean saveBitmap(Context context, Uri uri, Bitmap bitmap, int quality) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
