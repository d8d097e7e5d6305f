/*
 * Stand-in for the maker's system graphics helper com.meizu.flyme.graphics.BitmapColorUtils (not served
 * by any registry): the main colour of a bitmap, here the average of a small scaled copy.
 */
package com.meizu.flyme.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapColorUtils {

    public static int getColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.WHITE;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 8, 8, true);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int x = 0; x < small.getWidth(); x++) {
            for (int y = 0; y < small.getHeight(); y++) {
                int c = small.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
