/*
 * Starts UninstallPrepareActivity under Robolectric with an intent shaped like the package
 * installer's, after writing a card count into the global setting, and checks how the guard
 * reacts. A count of 2 shows a dialog whose positive button starts DeleteAllCardsActivity and
 * finishes the guard. A count of 0 finishes it straight away, and with a count of 1 the negative
 * button finishes it without the delete screen. The last test checks that the manifest routes the
 * wake-up action to ExportWakeupReceiver. The count is global state shared by the tests, so
 * tearDown writes 0 back after each one.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.export.ui.DeleteAllCardsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Uninstall guard: the package installer starts UninstallPrepareActivity (callerPkg); while the
 * global setting mp_seC_cnt counts cards on the SE it asks to delete them first, else it closes.
 * ExportWakeupReceiver takes the wake-up broadcast of the export SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallPrepareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets the count to zero so that a later test which sets no count sees the no-cards
        // case; the first half of the second test relies on this.
        Settings.Global.putInt(app.getContentResolver(), "mp_seC_cnt", 0);
    }

    /**
     * Names the component explicitly, so no intent resolution is involved, and adds the caller
     * extra that the guard reads.
     */
    private static Intent fromInstaller() {
        return new Intent().setComponent(new ComponentName("com.meizu.mznfcpay", UninstallPrepareActivity.class.getName()))
                .putExtra("callerPkg", "com.android.packageinstaller");
    }

    @Test
    public void cardsOnTheSeAskToDeleteThemFirst() {
        Settings.Global.putInt(app.getContentResolver(), "mp_seC_cnt", 2);
        UninstallPrepareActivity page = Robolectric.buildActivity(UninstallPrepareActivity.class, fromInstaller()).setup().get();
        // The guard shows its dialog during setup(), so the latest dialog Robolectric recorded is
        // the one to inspect.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView prompt = dialog.findViewById(R.id.title);
        assertEquals(app.getString(R.string.uninstall_pre_prompt, app.getString(R.string.app_name)), prompt.getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is posted to the main looper, so idling runs it before the
        // started activity and the finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeleteAllCardsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noCardsCloseTheGuardAndCancelKeepsTheApp() {
        UninstallPrepareActivity none = Robolectric.buildActivity(UninstallPrepareActivity.class, fromInstaller()).setup().get();
        assertTrue(none.isFinishing());

        Settings.Global.putInt(app.getContentResolver(), "mp_seC_cnt", 1);
        UninstallPrepareActivity page = Robolectric.buildActivity(UninstallPrepareActivity.class, fromInstaller()).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Holds unless a started activity is DeleteAllCardsActivity; it also passes when nothing
        // was started at all.
        assertFalse(shadowOf(app).getNextStartedActivity() != null
                && DeleteAllCardsActivity.class.getName().equals(shadowOf(app).getNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void theWakeUpBroadcastReachesTheExportReceiver() {
        Intent wake = new Intent("com.meizu.mznfcpay.export.ACTION_WAKEUP").setPackage(app.getPackageName()).putExtra("type", "bus");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(wake, PackageManager.GET_RESOLVED_FILTER);
        // Takes the first match, so an empty list ends the test with an index error rather than an
        // assertion failure.
        assertEquals(ExportWakeupReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertTrue(shadowOf(app).hasReceiverForIntent(wake));
        // Delivery runs on the main looper, so idling lets the receiver handle the "bus" extra;
        // the test passes as long as nothing throws.
        app.sendBroadcast(wake);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
