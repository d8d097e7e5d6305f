/*
 * Exercises the app's warning dialogs inside a bare TesterActivity host. Each test shows a dialog
 * through its static helper, drains the main looper so the fragment transaction and the dialog
 * actually run, then looks the fragment up by its tag and reads the AlertDialog through
 * Robolectric shadows. The checks cover: the root warning shows only once and closes its host; a
 * null message falls back to the dialog's own text; the recharge dialog dials only with the call
 * permission; the busy dialog keeps its first reason; and the message helper shows exactly one
 * dialog.
 */
package com.meizu.mznfcpay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.cardlist.TesterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarnDialogsTest {

    @Test
    public void rootWarningShowsOnceAndOkClosesTheScreen() {
        TesterActivity host = Robolectric.buildActivity(TesterActivity.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        RootWarnDialog.show(fm);
        // Fragment transactions commit asynchronously; without idling here, the second show would
        // not see the first and the count below would not be reliable.
        shadowOf(Looper.getMainLooper()).idle();
        RootWarnDialog.show(fm);
        shadowOf(Looper.getMainLooper()).idle();
        // Two calls to show still leave exactly one RootWarnDialog fragment.
        assertEquals(1, fm.getFragments().stream().filter(f -> f instanceof RootWarnDialog).count());

        RootWarnDialog shown = (RootWarnDialog) fm.findFragmentByTag("RootWarnDialog");
        // Because the dialog is not cancelable, back or an outside tap cannot dismiss it; only the
        // OK path closes it.
        assertFalse(shown.isCancelable());
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertEquals(host.getString(com.meizu.mznfcpay.R.string.root_dialog_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK finishes the host activity, not just the dialog.
        assertTrue(host.isFinishing());
    }

    @Test
    public void busCardErrorFallsBackToItsOwnMessage() {
        TesterActivity host = Robolectric.buildActivity(TesterActivity.class).setup().get();
        // Passing a null message makes the dialog use its own string resource.
        BusCardDetailErrorDialog.showDialog(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        BusCardDetailErrorDialog shown = (BusCardDetailErrorDialog)
                host.getSupportFragmentManager().findFragmentByTag("BusCardDetailErrorDialo");
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertEquals(host.getString(com.meizu.mznfcpay.R.string.buscard_price_error_dialog),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void serviceCallDialsOnlyWithCallPermission() {
        Application app = RuntimeEnvironment.getApplication();
        TesterActivity host = Robolectric.buildActivity(TesterActivity.class).setup().get();
        // The first argument is the message shown; the second is the number the positive button
        // dials.
        RechargeWarnDialog.show("Recharge failed", "10086", host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        RechargeWarnDialog shown = (RechargeWarnDialog)
                host.getSupportFragmentManager().findFragmentByTag("RechargeWarnDialog");
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertEquals("Recharge failed", shadowOf(dialog).getMessage().toString());

        // No CALL_PHONE: the tap does nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission, the tap starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // The button closes the dialog; open it again with the permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A new dialog is shown because the earlier tap dismissed the first one.
        RechargeWarnDialog.show("Recharge failed", "10086", host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((RechargeWarnDialog) host.getSupportFragmentManager()
                .findFragmentByTag("RechargeWarnDialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent builds a tel: URI from the number passed to show.
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void busyDialogShowsTheFirstReasonOnly() {
        TesterActivity host = Robolectric.buildActivity(TesterActivity.class).setup().get();
        OpenCardBusyDialog.Companion.showOpening(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // This second reason arrives while the first dialog is up and does not replace its
        // message.
        OpenCardBusyDialog.Companion.showShiftingIn(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        OpenCardBusyDialog shown = (OpenCardBusyDialog)
                host.getSupportFragmentManager().findFragmentByTag("OpenCardBusyDialog");
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertEquals(host.getString(com.meizu.mznfcpay.R.string.opening_card_please_wait),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Unlike the root warning, dismissing the busy dialog leaves the host running.
        assertFalse(host.isFinishing());
    }

    @Test
    public void messageShowsOneDialogTheOneReturned() {
        TesterActivity host = Robolectric.buildActivity(TesterActivity.class).setup().get();
        android.app.Dialog dialog = com.meizu.mznfcpay.util.DialogUtils.showMessage(host, "Card removed");
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog counts every dialog shown during this test, so a count of one means
        // showMessage did not open a second dialog.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
    }
}
