package com.meizu.mznfcpay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's self-update check as the settings screen runs it on opening, against the update server
 * stand-in on this machine: a newer version is shown in the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private BackendStandIn server;
    private ActivityController<SettingsActivity> screen;

    @Before
    public void setUp() throws Exception {
        EntranceStandIns.phone(false);
        // Cleared so a dialog left by an earlier test is not read as the latest one here.
        ShadowDialog.reset();
        server = new BackendStandIn();
    }

    @After
    public void tearDown() {
        // The screen exists only once a test has built it, so the teardown lifecycle runs only in
        // that case.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.close();
        EntranceStandIns.leave(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewerVersionOnTheServerIsShownInTheUpdateDialog() {
        // existsUpdate is true only when the request's form carries this app's package name, so
        // the dialog appearing also shows the client sent that field.
        server.answer("/update/check", call -> "{\"existsUpdate\":" + "com.meizu.mznfcpay".equals(call.form.get("package"))
                + ",\"versionName\":\"5.2.0\",\"versionDesc\":\"Cards open faster\",\"size\":\"12 MB\"}");
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();

        EntranceStandIns.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Cards open faster", message.getText().toString());
        assertEquals("/update/check", server.lastCall.path);
    }

    @Test
    public void noDialogWhenTheServerHasNothingNewer() throws Exception {
        // The reply echoes the version the client sent, so the server reports exactly the
        // installed version as current.
        server.answer("/update/check", call -> "{\"existsUpdate\":false,\"versionName\":\"" + call.form.get("version") + "\"}");
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();

        // Seeing the request is not enough: the reply is handled afterwards, so the sleep and the
        // idle give any dialog the chance to be posted before asserting there is none.
        EntranceStandIns.await(() -> server.lastCall != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
