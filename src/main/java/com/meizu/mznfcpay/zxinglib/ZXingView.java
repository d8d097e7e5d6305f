/*
 * Scanner view that decodes one camera preview frame into text and returns null when nothing is
 * found. When the inherited scanBoxView supplies a scan box, the luminance source is cut to that
 * box; otherwise it covers the full frame. The source is then binarized with HybridBinarizer and
 * decoded with the shared QR-only hints.
 */
package com.meizu.mznfcpay.zxinglib;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.meizu.mznfcpay.zxinglib.view.ScanDelegate;
import com.meizu.mznfcpay.zxinglib.view.ScanResult2;

public class ZXingView extends ScanDelegate {

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ScanResult2 decodeBytes(byte[] data, int width, int height, boolean decodeOnlyScanRect) {
        Result rawResult = null;
        try {
            // 有扫描框区域时只识别该区域，否则识别整个画面
            Rect scanBoxAreaRect = scanBoxView.getScanBoxAreaRect(height);
            PlanarYUVLuminanceSource source;
            if (scanBoxAreaRect != null) {
                source = new PlanarYUVLuminanceSource(data, width, height, scanBoxAreaRect.left, scanBoxAreaRect.top, scanBoxAreaRect.width(), scanBoxAreaRect.height
                        (), false);
            } else {
                source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height
                        , false);
            }
            // A new reader is built for each frame, so no decode state carries over between calls.
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(DecodeHints.DECODE_HINTS);
            // Any decode failure, including finding no code, is swallowed and leaves rawResult
            // null.
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source)));
        } catch (Exception e) {
        }

        ScanResult2 result = null;

        // The returned result carries the decoded text and whether it was a QR code; with no
        // decode it stays null.
        if (rawResult != null) {
            result = new ScanResult2();
            result.text = rawResult.getText();
            result.isQrCode = BarcodeFormat.QR_CODE.equals(rawResult.getBarcodeFormat());
        }

        return result;
    }

}
