package com.meizu.mznfcpay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Turns drawable resources (pictures, shapes or vectors) into bitmaps, for example the logo in the
 * middle of a QR code.
 */
public class BitmapUtils {

    private static final int DEFAULT_SIZE = 96;

    private BitmapUtils() {
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable's own bitmap is returned as is, unscaled.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colors have no intrinsic size (-1), so they are drawn at 96×96 pixels.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, or the drawable draws into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap of the resource scaled by the factor, e.g. 0.5f gives half the width and height. */
    public static Bitmap loadScaledBitmap(Context context, int resId, float scale) {
        Bitmap bitmap = loadBitmap(context, resId);
        // A zero or negative factor returns the bitmap unscaled.
        if (bitmap == null || scale <= 0f) {
            return bitmap;
        }
        // At least one pixel each way; e.g. a 96 px side at 0.001f rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
