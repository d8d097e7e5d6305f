/*
 * Renders text as a square QR bitmap with high error correction and no margin, then optionally
 * draws a logo in its centre scaled to a fifth of the code's width. encodeQrWithLogo builds the
 * pixel array from the bit matrix, turns it into a bitmap and passes it to overlayLogo. Any
 * failure during encoding leaves the result null.
 */
package com.meizu.mznfcpay.zxinglib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {

    public static final Map<EncodeHintType, Object> ENCODE_HINTS;

    static {
        ENCODE_HINTS = new EnumMap<>(EncodeHintType.class);
        ENCODE_HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest error-correction level and tolerates the most hidden modules,
        // such as those covered by a centred logo.
        ENCODE_HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        ENCODE_HINTS.put(EncodeHintType.MARGIN, 0);
    }

    public static Bitmap encodeQr(String code, int size) {
        return encodeQrWithLogo(code, size, Color.BLACK, Color.WHITE, null);
    }

    public static Bitmap encodeQrWithLogo(String code, int size, int foreground, int background, Bitmap logo) {
        Bitmap img = null;
        try {
            BitMatrix result = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, size, size, ENCODE_HINTS);

            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (result.get(x, y)) {
                        pixels[y * size + x] = foreground;
                    } else {
                        pixels[y * size + x] = background;
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            // With a null logo, overlayLogo returns the plain QR bitmap unchanged.
            img = overlayLogo(qrBitmap, logo);
        } catch (Exception e) {
        }
        return img;
    }

    private static Bitmap overlayLogo(Bitmap temp, Bitmap logo) {
        if (temp != null && logo != null) {
            int tempW = temp.getWidth();
            int tempH = temp.getHeight();
            int logoW = logo.getWidth();
            int logoH = logo.getHeight();

            // logo 缩放到二维码宽度的 1/5
            float ratio = tempW * 1.0f / 5 / logoW;
            // Take a 500 px code and a 200 px logo: the ratio is 0.5. The logo is drawn at
            // 150..350, and scaling about the centre 250 maps that to 200..300, a 100 px logo, one
            // fifth of the width.
            Bitmap scaled = Bitmap.createBitmap(tempW, tempH, Bitmap.Config.ARGB_8888);
            try {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                Canvas canvas = new Canvas(scaled);
                // The code is drawn before the scale is applied, so only the logo is transformed.
                canvas.drawBitmap(temp, 0, 0, null);
                canvas.scale(ratio, ratio, tempW / 2, tempH / 2);
                canvas.drawBitmap(logo, (tempW - logoW) / 2, (tempH - logoH) / 2, paint);

                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                // If drawing fails, the caller gets null rather than the code without a logo.
                scaled = null;
            }
            return scaled;
        } else {
            return temp;
        }
    }

}
