/*
 * Opens notices, pop dialogs and toasts through DialogHelper on a plain Robolectric activity.
 * After each call it idles the main looper so that any posted work has run, then reads the latest
 * dialog or toast from Robolectric's shadows. The first test checks which value each notice button
 * passes to its listener and that a click closes the notice. The second test checks the pop
 * dialog's button texts and that an empty toast text shows nothing.
 */
package com.alipay.user.mobile.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ali.user.mobile.ui.widget.APNormalPopDialog;
import com.alipay.user.mobile.ui.widget.APNoticePopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens' dialogs: a notice whose buttons report to the screen's listeners (positive 1,
 * negative 0), a pop dialog with the screen's button texts, and toasts (none for an empty text).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogHelperTest {

    @Test
    public void noticeButtonsReportToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper(activity);
        // A one-element array lets the lambdas write back the button value; -1 means no click yet.
        int[] which = {-1};

        // Both listeners write to the same slot, so which[0] tells which button fired.
        helper.alert("Sign in", "The account is locked", "Unlock", (d, w) -> which[0] = w, "Later", (d, w) -> which[0] = w);
        shadowOf(Looper.getMainLooper()).idle();

        APNoticePopDialog notice = (APNoticePopDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Later", notice.getNegativeButton().getText().toString());
        notice.getPositiveButton().performClick();
        // The positive button passes 1, and the same click closes the notice.
        assertEquals(1, which[0]);
        assertFalse(notice.isShowing());

        // A null title and a null positive listener are accepted; only the negative button is
        // clicked here.
        helper.alert(null, "Try again", "OK", null, "Cancel", (d, w) -> which[0] = w);
        shadowOf(Looper.getMainLooper()).idle();
        ((APNoticePopDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        // 0 replaces the 1 left by the first notice.
        assertEquals(0, which[0]);
    }

    @Test
    public void popDialogTakesTheButtonTextsAndToastsNeedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper(activity);

        // The fourth argument becomes the ensure button's text and the sixth the cancel button's;
        // null is passed for the rest.
        helper.alertPop("Sign in", "2088****0001", null, "Continue", null, "Switch account", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof APNormalPopDialog && latest.isShowing());
        assertEquals("Continue", ((APNormalPopDialog) latest).getEnsureBtn().getText().toString());
        assertEquals("Switch account", ((APNormalPopDialog) latest).getCancelBtn().getText().toString());

        helper.toast("", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The total is still zero, so the empty text was dropped rather than shown blank.
        assertEquals(0, ShadowToast.shownToastCount());
        helper.toast("Signed in", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    }
}
