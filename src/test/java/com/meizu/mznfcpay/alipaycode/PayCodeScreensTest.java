/*
 * Checks the full-size pay code screens. Each screen is started with a code in its intent, and the
 * rendered bitmap is decoded back with zxing, as a till scanner would read it. The test then posts
 * the pay page's events on the default EventBus and checks the image, the grouped text and whether
 * the page finishes. No setup is shared; each test drives its controller through pause, stop and
 * destroy at the end.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.BarCodeViewActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeViewActivity;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The pay code shown large: the bar code and QR code screens draw the code (zxing), take the new
 * code the pay page posts (PayCodeEvent) and close when the payment went through (PaySuccessEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeScreensTest {

    /** Reads the code an image view shows, as a scanner at the till would. */
    private static Result read(ImageView view, BarcodeFormat format) throws Exception {
        // This assumes the view holds a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row with a stride of w, the row-major layout that
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
        // Only the expected format is tried, and PURE_BARCODE tells the reader the image holds
        // nothing but the code. decode throws when no code is found, which fails the test.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    @Test
    public void theBarCodeScreenShowsTheCodeTakesTheNextOneAndClosesOnPayment() throws Exception {
        ActivityController<BarCodeViewActivity> c = Robolectric.buildActivity(BarCodeViewActivity.class,
                BarCodeViewActivity.createIntent(RuntimeEnvironment.getApplication(), "281234567890123456")).setup();
        BarCodeViewActivity page = c.get();
        ImageView bars = page.findViewById(R.id.bar_code_view);
        TextView text = page.findViewById(R.id.tv_code);
        assertEquals("281234567890123456", read(bars, BarcodeFormat.CODE_128).getText());
        // The 18 digits are shown in groups of four separated by three spaces, so the last group
        // holds the remaining two digits.
        assertEquals("2812   3456   7890   1234   56", text.getText().toString());

        // No looper run follows the post, so the screen must redraw during the post call itself.
        EventBus.getDefault().post(new PayAccountPaymentFragment.PayCodeEvent("289999000011112222"));
        assertEquals("289999000011112222", read(bars, BarcodeFormat.CODE_128).getText());
        assertEquals("2899   9900   0011   1122   22", text.getText().toString());
        // A new code alone does not close the screen.
        assertFalse(page.isFinishing());

        EventBus.getDefault().post(new PayAccountPaymentFragment.PaySuccessEvent());
        assertTrue(page.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void theQrCodeScreenShowsTheCodeTakesTheNextOneAndClosesOnPayment() throws Exception {
        ActivityController<QrCodeViewActivity> c = Robolectric.buildActivity(QrCodeViewActivity.class,
                QrCodeViewActivity.newIntent(RuntimeEnvironment.getApplication(), "281234567890123456")).setup();
        QrCodeViewActivity page = c.get();
        ImageView qr = page.findViewById(R.id.qr_view);
        // Checked first so that a missing image fails here rather than inside read.
        assertNotNull(qr.getDrawable());
        assertEquals("281234567890123456", read(qr, BarcodeFormat.QR_CODE).getText());

        EventBus.getDefault().post(new PayAccountPaymentFragment.PayCodeEvent("287777000011112222"));
        assertEquals("287777000011112222", read(qr, BarcodeFormat.QR_CODE).getText());

        EventBus.getDefault().post(new PayAccountPaymentFragment.PaySuccessEvent());
        assertTrue(page.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void theBarCodeScreenClosesAtOnceWithNoCode() {
        ActivityController<BarCodeViewActivity> c = Robolectric.buildActivity(BarCodeViewActivity.class,
                BarCodeViewActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup();
        // An empty code makes the screen finish during setup, before any event is posted.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
