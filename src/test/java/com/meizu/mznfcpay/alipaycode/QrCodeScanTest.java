/*
 * Tests scan routing without a camera. frame builds a luminance plane holding a zxing QR code
 * inside the scanner's scan box, and the scanner's own decodeBytes decodes it. The result is
 * handed to the fragment's onScanResult as a camera hit would be. The fragment then asks the
 * REDIRECT endpoint where the code goes. Each test either scripts that endpoint or leaves it
 * unanswered, then checks whether the partner engine was asked, a dialog was shown or another
 * package was started. setUp grants the camera permission before any scan screen opens, and
 * tearDown also removes the com.tencent.mm package that one test installs.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.cardlist.ScanCodeFragment;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.zxinglib.ZXingView;
import com.meizu.mznfcpay.zxinglib.view.ScanResult2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scan to pay: the scan screen decodes a camera frame (the camera is a stand-in: the test hands the
 * scanner a frame with the code in its scan box), asks the backend where the code goes and routes
 * it: a pay partner code to the partner's engine, a WeChat code to WeChat; a missing app is told.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {
    /**
     * This endpoint is not among those backend() answers by default, so a test without its own
     * answer gets no routing from the backend.
     */
    private static final String REDIRECT = "/unOauth/app/scanRedirect.do";
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = PayCodeStandIns.phone(126);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        backend = PayCodeStandIns.backend();
    }

    @After
    public void tearDown() {
        backend.close();
        // Removes the package the second test installs, so the next test starts without it.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        PayCodeStandIns.leave(app);
    }

    /** The scan screen as the system starts it, and its scan fragment. */
    private ScanCodeFragment openScanner() throws Exception {
        QrCodeScanActivity page = Robolectric.buildActivity(QrCodeScanActivity.class,
                QrCodeScanActivity.createIntent(app)).setup().get();
        // The scan fragment appears only after setup, so the test waits for its tag before looking
        // it up.
        PayCodeStandIns.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("ScanCodeFragment") != null,
                "the scanner shows");
        return (ScanCodeFragment) page.getSupportFragmentManager().findFragmentByTag("ScanCodeFragment");
    }

    /** A camera frame (Y plane) holding the QR code of text inside the scanner's scan box, decoded by the scanner. */
    private static ScanResult2 frame(ZXingView scanner, String text) throws Exception {
        // Floors of 400 by 300 keep the frame usable when the view reports a smaller or zero size.
        int height = Math.max(scanner.getHeight(), 400);
        int width = Math.max(scanner.getWidth(), 300);
        Rect box = scanner.getScanBoxView().getScanBoxAreaRect(height);
        // A missing box, one narrower than 60 pixels, or one reaching past the frame falls back to
        // the whole frame.
        if (box == null || box.width() < 60 || box.right > width || box.bottom > height) {
            box = new Rect(0, 0, width, height);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 2);
        // The code is square, so its side is the box's smaller dimension; MARGIN 2 keeps a quiet
        // zone of two modules around it.
        int side = Math.min(box.width(), box.height());
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        byte[] plane = new byte[width * height];
        // 0xff is white in a Y plane, and dark modules are then written as 0.
        java.util.Arrays.fill(plane, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // This is a row-major index with the box's top-left corner as origin. With the
                    // box at left 10 and top 20, module (0, 0) lands at 20 * width + 10.
                    plane[(box.top + y) * width + box.left + x] = 0;
                }
            }
        }
        // May return null when nothing decodes, which the caller asserts against.
        return scanner.decodeBytes(plane, width, height, true);
    }

    @Test
    public void aPartnerCodeIsDecodedRoutedByTheBackendAndHandedToThePartnerEngine() throws Exception {
        PayCodeStandIns.ENGINE.put(ScanCodeV2Model.class, m -> PayCodeStandIns.result(ScanCodeV2.SUCCESS, "{}"));
        // The answer echoes the posted uri with the partner's action, and its value is a JSON
        // object rather than the string that value() wraps.
        backend.answer(REDIRECT, call -> "{\"code\":200,\"message\":\"\",\"value\":{\"action\":\"alipay\",\"uri\":\""
                + call.form.get("uri") + "\"}}");
        ScanCodeFragment scan = openScanner();
        ZXingView scanner = scan.getView().findViewById(R.id.zxingview);

        ScanResult2 decoded = frame(scanner, "https://qr.alipay.com/bax0002");
        assertNotNull("the frame is decoded", decoded);
        assertEquals("https://qr.alipay.com/bax0002", decoded.text);
        assertTrue(decoded.isQrCode);
        // Handed over as a camera hit would be, so no camera is involved.
        scan.onScanResult(decoded);

        PayCodeStandIns.waitFor(() -> !PayCodeStandIns.ASKED.isEmpty(), "the code reaches the partner engine");
        ScanCodeV2Model asked = (ScanCodeV2Model) PayCodeStandIns.ASKED.get(0);
        assertEquals("https://qr.alipay.com/bax0002", asked.getCode());
        assertEquals(CodeTypeEnum.QRCODE, asked.getCodeType());
        // The backend received the decoded text as its uri field.
        assertEquals("https://qr.alipay.com/bax0002", backend.lastCall.form.get("uri"));
    }

    @Test
    public void aWechatCodeOpensWechatOrSaysToInstallIt() throws Exception {
        // the backend has no answer: the code itself tells the channel
        ScanCodeFragment scan = openScanner();
        ZXingView scanner = scan.getView().findViewById(R.id.zxingview);
        // With no REDIRECT answer and no com.tencent.mm package, the code's own prefix decides the
        // channel, and the user is told to install the app.
        scan.onScanResult(frame(scanner, "wxp://f2f0abc"));
        PayCodeStandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null, "the user is told");
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertEquals("请先安装微信", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        // A code for the other channel never reaches the partner engine.
        assertTrue(PayCodeStandIns.ASKED.isEmpty());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        told.dismiss();
        // Reset and cleared so the checks below see only what the second scan produces.
        ShadowDialog.reset();
        shadowOf(app).clearNextStartedActivities();
        ScanCodeFragment again = openScanner();
        again.onScanResult(frame(again.getView().findViewById(R.id.zxingview), "wxp://f2f0abc"));
        PayCodeStandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, "WeChat opens");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", opened.getComponent().getPackageName());
        // After the reset, no new dialog appears now that the package is installed.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PayCodeStandIns.ASKED.stream().anyMatch(m -> m instanceof ScanCodeV2Model));
    }

    @Test
    public void aPhoneThatCannotScanSaysSoAndGoesBack() {
        // Built directly, without a scan screen, the unsupported page shows its fixed text.
        com.meizu.mznfcpay.cardlist.ScanCodeNotSupportActivity page = Robolectric.buildActivity(
                com.meizu.mznfcpay.cardlist.ScanCodeNotSupportActivity.class).setup().get();
        assertEquals(app.getString(R.string.scan_code_not_support),
                ((TextView) page.findViewById(R.id.scan_code_not_support_text)).getText().toString());
        // Navigating up is handled and closes the page.
        assertTrue(page.onSupportNavigateUp());
        assertTrue(page.isFinishing());
    }
}
