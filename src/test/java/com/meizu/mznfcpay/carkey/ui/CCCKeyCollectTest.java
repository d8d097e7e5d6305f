/*
 * Drives CCCKeyCollectActivity from a share link built by buildShareIntentFull, with the
 * CarKeyStandIns rule supplying the app, the backend and the digital-key framework. setUp answers
 * the mailbox endpoint with a body that echoes the requested mailboxIdentifier and carries the
 * mailboxStatus field, so a test can mark the share expired by setting that field before the
 * activity starts. The main test waits for the view switcher to flip to the code page, enters the
 * code, and then waits for the switch back and for the card store and framework to hold the key.
 * The two failure tests wait for the first non-progress dialog and compare its message.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.ui.cccKeyCollection.CCCKeyCollectActivity;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.widget.CodeEditText;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.sync.CardSyncState;
import com.velnevio.digitalkey.DigitalKeySharingSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Friend side: the key-collect action (com.meizu.mznfcpay.ACTION_CCC_KEY_COLLECT)
 * opens the collect screen, which readies the digital-key applet and CA, reads the share's mailbox
 * from the car-key backend and, with the access code, redeems the share through the digital-key
 * framework; the imported key is synced in as a card and the success page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CCCKeyCollectTest {
    /**
     * Path the backend answer is registered under, and the key EntranceStandIns.last uses to tell
     * whether the screen made a request.
     */
    private static final String MAILBOX = "/dk/v1.0/share/mailbox";

    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    /**
     * Kept so that tearDown can take a started activity through pause, stop and destroy; it stays
     * null if a test fails before building one.
     */
    private ActivityController<CCCKeyCollectActivity> controller;
    /** The status the backend gives the share's mailbox (0 open, 1 expired). */
    private int mailboxStatus;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(standIns.app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The sync flag stays set for the whole test, and tearDown resets it.
        CardSyncState.setSynced(standIns.app, true);
        // The lambda reads mailboxStatus each time it answers, so a value set later by a test
        // still reaches the response; the field's default of 0 applies unless a test changes it.
        EntranceStandIns.answer(standIns.backend, MAILBOX, call -> "{\"code\":200,\"message\":\"ok\",\"data\":{"
                + "\"mailboxIdentifier\":\"" + call.form.get("mailboxIdentifier") + "\",\"ownerPhone\":\"138****5678\","
                + "\"shareKeyName\":\"Tom\",\"status\":" + mailboxStatus + "}}");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Resets the sync flag so the next test starts unsynced.
        CardSyncState.setSynced(standIns.app, false);
    }

    private Intent shareIntent(String sessionId) {
        // The session id becomes the last path segment of the link, and the test later reads it
        // back as the mailbox request's identifier, so "S9" in gives "S9" out.
        return CCCKeyCollectActivity.buildShareIntentFull("https://share.example/dk/v1/share/" + sessionId
                + "?hasCode=1&brandId=" + CarKeyStandIns.LYNKCO + "&color=red", true, false);
    }

    @Test
    public void theFriendReceivesTheSharedKey() throws Exception {
        // The framework holds session S9 in INIT state with no key yet; the test later expects
        // that session to reach IMPORT.
        standIns.framework.addSession("S9", "VID-9", DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT, null);
        // Gives the backend a key record under the id that the test later looks for in the card
        // store and in the framework.
        standIns.serverKey("dk-friend-S9", "LVIN9000000000009", "Tom's 08");

        Intent intent = shareIntent("S9");
        // Resolving the intent first shows that the manifest routes it to the collect screen,
        // which building the activity class directly would not prove.
        ResolveInfo target = standIns.app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(CCCKeyCollectActivity.class.getName(), target.activityInfo.name);
        controller = Robolectric.buildActivity(CCCKeyCollectActivity.class, intent).setup();
        CCCKeyCollectActivity activity = controller.get();
        ViewSwitcher switcher = activity.findViewById(R.id.view_switcher);

        // applet, CA and the mailbox are ready: the access code page shows
        EntranceStandIns.await(() -> EntranceStandIns.last(MAILBOX) != null && switcher.getDisplayedChild() == 1);
        // Confirms that the session id taken from the link reached the backend as the mailbox
        // identifier.
        assertEquals("S9", EntranceStandIns.last(MAILBOX).form.get("mailboxIdentifier"));
        ((CodeEditText) activity.findViewById(R.id.key_code_edit)).setText("2468");
        // The action button is a wrapper view, so the click goes to its inner main_button.
        activity.findViewById(R.id.btn_ccc_key_action).findViewById(R.id.main_button).performClick();

        // redeemed, imported, synced in: the success page
        EntranceStandIns.await(() -> switcher.getDisplayedChild() == 0);
        // The card is polled for on its own, because the page flipping does not prove the synced
        // card is stored yet.
        EntranceStandIns.await(() -> CarKeyUtils.findCarKeyItem(null, "dk-friend-S9") != null);
        assertTrue(standIns.framework.hasKey("dk-friend-S9"));
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_IMPORT,
                CCCCarKeyHelper.getShareSession("S9").getStatus());
        assertEquals(activity.getString(R.string.redeem_action_bar_btn_show_key),
                ((TextView) activity.findViewById(R.id.btn_bbb_key_collect_success).findViewById(R.id.main_button)).getText().toString());
    }

    @Test
    public void anExpiredShareEndsInAnErrorDialog() {
        // Set before the activity is built, so the very first mailbox answer already reports
        // status 1.
        mailboxStatus = 1;
        controller = Robolectric.buildActivity(CCCKeyCollectActivity.class, shareIntent("S7")).setup();
        // the loading dialog shows while the mailbox is asked for: wait for the dialog after it
        EntranceStandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && EntranceStandIns.last(MAILBOX) != null);
        // The wait excluded ProgressDialog, so the latest dialog here is the error dialog and not
        // the loading one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(controller.get().getString(R.string.freya_cmn_cancelled_share_url), message.getText().toString());
    }

    @Test
    public void aShareLinkWithoutAMailboxEndsInAnErrorDialog() {
        // This link has no session segment after the path, so no mailbox identifier can be taken
        // from it.
        controller = Robolectric.buildActivity(CCCKeyCollectActivity.class, CCCKeyCollectActivity.buildShareIntentFull(
                "https://share.example/dk/v1?hasCode=1&brandId=" + CarKeyStandIns.LYNKCO, true, false)).setup();
        EntranceStandIns.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(controller.get().getString(R.string.freya_cmn_invalid_share_url), message.getText().toString());
        // No mailbox request was made, so the link was rejected before the backend was asked.
        assertNull(EntranceStandIns.last(MAILBOX));
    }
}
