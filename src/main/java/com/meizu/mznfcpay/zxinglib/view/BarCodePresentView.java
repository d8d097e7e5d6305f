/*
 * Renders a string as a CODE 128 bar code bitmap and shows it stretched over the view. setContent
 * stores the text and calls refresh, which encodes it with ZXing into a black-and-white bitmap. An
 * empty or null text, or any text the encoder throws on, leaves the view with no image, because
 * encode returns null.
 */
package com.meizu.mznfcpay.zxinglib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a text as a CODE 128 bar code.
 */
public class BarCodePresentView extends ImageView {

    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 200;

    private String content;

    public BarCodePresentView(Context context) {
        this(context, null);
    }

    public BarCodePresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the bitmap on both axes, so the drawn bar code takes the view's
        // proportions, not the 800 by 200 of the bitmap.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setContent(String code) {
        content = code;
        refresh();
    }

    /** Draws the current text again. */
    public void refresh() {
        setImageBitmap(TextUtils.isEmpty(content) ? null : encode(content));
    }

    private static Bitmap encode(String code) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128,
                    DEFAULT_WIDTH, DEFAULT_HEIGHT);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The matrix is copied into a row-major ARGB array: module (x, y) goes to index y *
            // width + x, black when set and white otherwise.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
