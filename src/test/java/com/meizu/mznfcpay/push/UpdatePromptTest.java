/*
 * open fills an UpdateInfo, asks the wrapper to start its host activity, builds that activity from
 * the started intent, idles the main looper and returns the showing AlertDialog, keeping the
 * activity controller in host. The tests press the positive button and read
 * MzUpdateComponentService.lastRequest to see what the dialog asked the update service to do.
 * setUp clears that static and ShadowDialog, so neither a request nor a dialog from an earlier
 * test can satisfy an assertion.
 */
package com.meizu.mznfcpay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.update.UpdateInfo;
import com.meizu.update.display.UpdateDialogActivityWrapper;
import com.meizu.update.service.MzUpdateComponentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update SDK's prompts as the update service raises them: UpdateDialogActivityWrapper.startDialog
 * with a dialog type, the host activity showing that display's dialog and closing with it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowDialog.reset();
        MzUpdateComponentService.lastRequest = null;
    }

    private AlertDialog open(int type) {
        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = true;
        info.mVersionName = "5.2.0";
        info.mVersionDesc = "Cards open faster";
        info.mSize = "12 MB";
        UpdateDialogActivityWrapper.startDialog(app, info, type);
        // startDialog shows nothing itself; it starts the host activity, and this pops that start
        // so the test can build the activity from its intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<UpdateDialogActivityWrapper> host =
                Robolectric.buildActivity(UpdateDialogActivityWrapper.class, started).setup();
        // The dialog may be posted to the main looper during setup, so it is run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Kept so a test can check afterwards that the host activity finishes together with its
        // dialog.
        this.host = host;
        return dialog;
    }

    private ActivityController<UpdateDialogActivityWrapper> host;

    @Test
    public void failedDownloadOffersARetryThatStartsTheUpdateAgain() {
        // Type 1 shows the download-failed display, whose positive button is labelled Retry.
        AlertDialog dialog = open(1);
        assertEquals("Download failed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry sends an update request that names the version from the UpdateInfo.
        assertEquals("update 5.2.0", MzUpdateComponentService.lastRequest);
        // the host activity goes with its dialog
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void downloadingPromptDeletesTheDownloadAndAnUnknownTypeShowsNothing() {
        // For type 4 the positive button sends a cancel request to the update service.
        AlertDialog dialog = open(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", MzUpdateComponentService.lastRequest);

        // Cleared so the type-4 dialog still recorded cannot answer the null check below.
        ShadowDialog.reset();
        // An unrecognised type with an empty UpdateInfo makes the host activity finish at once
        // without showing any dialog.
        UpdateDialogActivityWrapper.startDialog(app, new UpdateInfo(), 9);
        UpdateDialogActivityWrapper unknown = Robolectric.buildActivity(UpdateDialogActivityWrapper.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(unknown.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
