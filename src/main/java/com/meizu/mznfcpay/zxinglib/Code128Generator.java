/*
 * Renders text as a Code 128 barcode bitmap. Each dark module is drawn in the foreground colour
 * and the rest in the background colour, and the encoder adds no margin. Any encoding or bitmap
 * failure returns null.
 */
package com.meizu.mznfcpay.zxinglib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class Code128Generator {

    /**
     * Hints shared by every call: the UTF-8 character set and a zero margin.
     */
    public static final Map<EncodeHintType, Object> ENCODE_HINTS;

    static {
        ENCODE_HINTS = new EnumMap<>(EncodeHintType.class);
        ENCODE_HINTS.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        ENCODE_HINTS.put(EncodeHintType.MARGIN, 0);
    }

    public static Bitmap encodeCode128(String code, int width, int height) {
        return encodeCode128WithColors(code, width, height, Color.BLACK, Color.WHITE);
    }

    public static Bitmap encodeCode128WithColors(String code, int width, int height, int
            foreground, int background) {
        Bitmap img = null;
        try {
            BitMatrix result = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height, ENCODE_HINTS);

            // Pixels are laid out row by row, so (x, y) sits at y*width+x; with width 300, point
            // (5,2) lands at 605. Only the requested width and height of the matrix are read.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? foreground : background;
                }
            }
            img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            img.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

}
