/*
 * Shows a string as a QR code that QrCodeEncoder draws in black on white, passing the current logo
 * along. The view keeps the last text so that setLogo can redraw it with the new logo. setMaxSize
 * draws nothing itself and only takes effect on the next setContent.
 */
package com.meizu.mznfcpay.zxinglib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meizu.mznfcpay.zxinglib.QrCodeEncoder;

/**
 * Shows a text as a QR code, with an optional logo in its centre. The code is drawn at most
 * maxSize pixels wide.
 */
public class QRCodePresentView extends ImageView {

    private static final int DEFAULT_SIZE = 600;

    private Bitmap logo;
    private int maxSize = DEFAULT_SIZE;
    private String content;

    public QRCodePresentView(Context context) {
        this(context, null);
    }

    public QRCodePresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
        if (content != null) {
            // Redraws the kept text so the new logo shows at once; for an empty kept text this
            // only clears the image again.
            setContent(content);
        }
    }

    public boolean hasLogo() {
        return logo != null;
    }

    public void setMaxSize(int maxSize) {
        // A zero or negative size falls back to 600.
        this.maxSize = maxSize > 0 ? maxSize : DEFAULT_SIZE;
    }

    public void setContent(String code) {
        content = code;
        if (TextUtils.isEmpty(code)) {
            setImageBitmap(null);
            return;
        }
        setImageBitmap(QrCodeEncoder.encodeQrWithLogo(code, maxSize, Color.BLACK, Color.WHITE, logo));
    }
}
