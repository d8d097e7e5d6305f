/*
 * Calls the two exported hand-off screens the way another app would: an explicit intent names the
 * component and carries a code extra. The test scripts the partner engine's reply, then reads the
 * result code and intent the screen sets before finishing. Each test calls phone itself because
 * one test changes the partner versionCode partway through, and tearDown passes the last app to
 * leave. On success the screen waits until it is resumed again, while in the failure cases it
 * finishes on its own.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.model.scan.CodeTypeEnum;
import com.alipay.android.phone.inside.api.model.sharetoken.ShareTokenModel;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;
import com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayCodeTransActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.ShareTokenTransActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Code hand-off for other apps: PayCodeTransActivity (`code`, `is_qr_code`) passes a pay code to the
 * pay partner's engine and ShareTokenTransActivity (`code`) a share code; each returns a result
 * with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeTransActivityTest {
    /**
     * Set inside each test rather than in a setup method, since the partner version differs
     * between tests.
     */
    private Application app;

    @After
    public void tearDown() {
        PayCodeStandIns.leave(app);
    }

    /**
     * Names the component by package and class name rather than through a context, as an outside
     * caller does.
     */
    private static Intent call(Class<?> screen, String code) {
        // another app starts the exported screen by its name
        return new Intent().setComponent(new ComponentName("com.meizu.mznfcpay", screen.getName()))
                .putExtra("code", code);
    }

    @Test
    public void aPayCodeGoesToThePartnerAndTheCallerGetsOkWhenTheScreenComesBack() throws Exception {
        app = PayCodeStandIns.phone(126);
        PayCodeStandIns.ENGINE.put(ScanCodeV2Model.class, m -> PayCodeStandIns.result(ScanCodeV2.SUCCESS, "{}"));
        // is_qr_code set to true makes the screen send the code as QRCODE; without it, the refused
        // case below sees BARCODE.
        ActivityController<PayCodeTransActivity> c = Robolectric.buildActivity(PayCodeTransActivity.class,
                call(PayCodeTransActivity.class, "https://qr.alipay.com/bax0001").putExtra("is_qr_code", true)).setup();
        PayCodeTransActivity page = c.get();

        PayCodeStandIns.waitFor(() -> !PayCodeStandIns.ASKED.isEmpty(), "the code reaches the partner engine");
        ScanCodeV2Model asked = (ScanCodeV2Model) PayCodeStandIns.ASKED.get(0);
        assertEquals("https://qr.alipay.com/bax0001", asked.getCode());
        assertEquals(CodeTypeEnum.QRCODE, asked.getCodeType());
        // a successful scan waits for the pay result: the screen stays until it comes back to the front
        Thread.sleep(100);
        // The sleep lets the engine call finish in the background, and idle drains what it posted
        // back. The screen still being open shows that a successful scan waits.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // Pausing and resuming plays the user returning to this screen, and only that finishes the
        // page with RESULT_OK.
        c.pause().resume();
        PayCodeStandIns.waitFor(page::isFinishing, "the screen finishes once it is back");
        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent echoes the code the caller passed in.
        assertEquals("https://qr.alipay.com/bax0001", shadow.getResultIntent().getStringExtra("code"));
    }

    @Test
    public void aPayCodeFailsAtOnceWithoutTheRightPartnerAppOrWithNoCodeOrWhenThePartnerRefuses() throws Exception {
        // partner app too old to take a code: RESULT_FIRST_USER + 1, nothing asked
        app = PayCodeStandIns.phone(110);
        // Built with the partner at versionCode 110, this screen must give up before asking the
        // engine.
        PayCodeTransActivity old = Robolectric.buildActivity(PayCodeTransActivity.class,
                call(PayCodeTransActivity.class, "28123456789")).setup().get();
        PayCodeStandIns.waitFor(old::isFinishing, "the screen gives up");
        // RESULT_FIRST_USER is 1, so an outdated partner app yields 2, and the code is still
        // echoed back.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(old).getResultCode());
        assertEquals("28123456789", shadowOf(old).getResultIntent().getStringExtra("code"));
        assertTrue(PayCodeStandIns.ASKED.isEmpty());

        // no code: RESULT_FIRST_USER + 3
        app = PayCodeStandIns.phone(126);
        // phone(126) just above reinstalled the partner at 126 and cleared ENGINE and ASKED, so
        // only the empty code can fail this screen.
        PayCodeTransActivity empty = Robolectric.buildActivity(PayCodeTransActivity.class,
                call(PayCodeTransActivity.class, "")).setup().get();
        PayCodeStandIns.waitFor(empty::isFinishing, "the screen gives up");
        // An empty code yields RESULT_FIRST_USER + 3, that is 4.
        assertEquals(Activity.RESULT_FIRST_USER + 3, shadowOf(empty).getResultCode());

        // the partner engine refuses the bar code: RESULT_FIRST_USER, at once
        PayCodeStandIns.ENGINE.put(ScanCodeV2Model.class, m -> PayCodeStandIns.result(ScanCodeV2.FAILED, ""));
        PayCodeTransActivity refused = Robolectric.buildActivity(PayCodeTransActivity.class,
                call(PayCodeTransActivity.class, "28123456789")).setup().get();
        PayCodeStandIns.waitFor(refused::isFinishing, "the screen gives up");
        // A FAILED scan returns plain RESULT_FIRST_USER, which is 1, without waiting for a resume.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(refused).getResultCode());
        // Without an is_qr_code extra, the code goes to the engine as a bar code.
        assertEquals(CodeTypeEnum.BARCODE, ((ScanCodeV2Model) PayCodeStandIns.ASKED.get(0)).getCodeType());
    }

    @Test
    public void aShareCodeGoesToThePartnerAndAnEmptyOneFails() throws Exception {
        app = PayCodeStandIns.phone(126);
        // The engine answers with a token derived from the content; for example, share-77 gives
        // tk-share-77.
        PayCodeStandIns.ENGINE.put(ShareTokenModel.class, m -> PayCodeStandIns.result(ShareTokenCode.SUCCESS,
                PayCodeStandIns.json("token", "tk-" + ((ShareTokenModel) m).getContent(), "alipayStatus", "ALIPAY_LEGAL")));
        ActivityController<ShareTokenTransActivity> c = Robolectric.buildActivity(ShareTokenTransActivity.class,
                call(ShareTokenTransActivity.class, "share-77")).setup();
        ShareTokenTransActivity page = c.get();
        PayCodeStandIns.waitFor(() -> !PayCodeStandIns.ASKED.isEmpty(), "the share code reaches the partner engine");
        assertEquals("share-77", ((ShareTokenModel) PayCodeStandIns.ASKED.get(0)).getContent());
        // As with pay codes, the screen finishes only after it comes back to the front.
        c.pause().resume();
        PayCodeStandIns.waitFor(page::isFinishing, "the screen finishes once it is back");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("share-77", shadowOf(page).getResultIntent().getStringExtra("code"));

        // A null code extra fails too, not only an empty one.
        ShareTokenTransActivity empty = Robolectric.buildActivity(ShareTokenTransActivity.class,
                call(ShareTokenTransActivity.class, null)).setup().get();
        PayCodeStandIns.waitFor(empty::isFinishing, "the screen gives up");
        // 4 is RESULT_FIRST_USER + 3, the same value the pay code screen returns for an empty
        // code.
        assertEquals(4, shadowOf(empty).getResultCode());
    }
}
