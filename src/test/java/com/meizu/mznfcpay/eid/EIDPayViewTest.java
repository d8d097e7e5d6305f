/*
 * Checks the pay panel on the eID presentation page. open stores an eID, builds the presentation
 * screen and waits until the panel shows its verify view, which is where every test starts. The
 * tests then call the panel's methods directly: showNfcPayView and showQRPayView before and after
 * setFpVerifySuccess, then exitQRView and showPayCodeError. runAnimations advances the main
 * looper's clock so that fades have finished before visibility and alpha are read.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.eid.ui.activity.EIDPresentationActivity;
import com.meizu.mznfcpay.eid.ui.widget.EIDPayView;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.widget.PayErrorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The pay panel of the eID presentation page: it first asks the holder to verify; tap-to-pay
 * and the code button wait for that verification; the code fades in and out; a code error shows
 * with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDPayViewTest {

    private Application app;
    private ActivityController<EIDPresentationActivity> controller;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EntranceStandIns.leave(app);
    }

    private EIDPayView open() {
        // The eID is stored with the current time in milliseconds.
        EIDPresentationTest.storeEid(app, System.currentTimeMillis());
        controller = Robolectric.buildActivity(EIDPresentationActivity.class).setup();
        EIDPayView payView = controller.get().findViewById(R.id.eid_pay_view);
        // The verify view appears asynchronously after setup, so open waits for it.
        EntranceStandIns.await(() -> payView.fpVerifyView.getVisibility() == View.VISIBLE);
        return payView;
    }

    private static void runAnimations() {
        // 500 ms of looper time is long enough for the panel's fades in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theStoredEidAsksItsHolderToVerify() {
        EIDPayView payView = open();

        assertEquals(View.GONE, payView.closeToPayView.getVisibility());
        // "Not VISIBLE" accepts both GONE and INVISIBLE.
        assertTrue(payView.payAccountCodeView.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, payView.toggleOnView.getVisibility());
        assertEquals(View.GONE, payView.updateButton.getVisibility());
        assertEquals(app.getString(R.string.eid_card_pay_hint),
                ((TextView) payView.findViewById(R.id.hint_tv)).getText().toString());
    }

    @Test
    public void tapToPayAndTheCodeButtonWaitForTheVerification() {
        EIDPayView payView = open();

        // Before verification, this call changes nothing on the panel.
        payView.showNfcPayView(true);
        assertEquals(View.GONE, payView.closeToPayView.getVisibility());
        assertEquals(View.INVISIBLE, payView.toggleOnView.getVisibility());

        // Once verification has succeeded, the same call shows tap-to-pay and hides the verify
        // view.
        payView.setFpVerifySuccess(true);
        payView.showNfcPayView(true);
        assertEquals(View.VISIBLE, payView.closeToPayView.getVisibility());
        assertEquals(View.GONE, payView.fpVerifyView.getVisibility());
        assertEquals(View.VISIBLE, payView.toggleOnView.getVisibility());
    }

    @Test
    public void theCodeFadesInAndBackOutToTheButton() {
        EIDPayView payView = open();
        payView.setFpVerifySuccess(true);

        payView.showQRPayView();
        // The panel reports busy while the fade is running.
        assertTrue(payView.isBusy());
        runAnimations();
        assertEquals(View.VISIBLE, payView.payAccountCodeView.getVisibility());
        assertEquals(1f, payView.payAccountCodeView.getAlpha(), 0.01f);
        // the holder's data has not come from the applet: the code shows loading
        assertEquals(0.3f, payView.getQrCodeView().getAlpha(), 0.01f);

        payView.exitQRView(true);
        runAnimations();
        // After exitQRView, the code view is invisible, the button is back and busy has cleared.
        assertEquals(View.INVISIBLE, payView.payAccountCodeView.getVisibility());
        assertEquals(View.VISIBLE, payView.toggleOnView.getVisibility());
        assertTrue(!payView.isBusy());
    }

    @Test
    public void aCodeErrorShowsWithItsRetry() {
        EIDPayView payView = open();
        boolean[] retried = {false};

        // The runnable passed here runs when btn_retry is tapped, and the returned view is the
        // panel's own payErrorView.
        PayErrorView errorView = payView.showPayCodeError("5001", "No code", () -> retried[0] = true);
        assertSame(payView.payErrorView, errorView);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("No code", ((TextView) errorView.findViewById(R.id.tv_error_title)).getText().toString());
        errorView.findViewById(R.id.btn_retry).performClick();
        assertTrue(retried[0]);
    }
}
