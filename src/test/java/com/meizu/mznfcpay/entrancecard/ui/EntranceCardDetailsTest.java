/*
 * Exercises EntranceCardDetailsActivity on a door card built by EntranceCardOpenHelper from an
 * issued instance id and UID, with the keyguard reporting a secured device. Each test opens the
 * page with the card's intent, acts through menu items and the latest dialog's positive button,
 * then reads the stored card back through CardDaoImpl. Renaming stores the name and uploads it
 * hex-encoded. Verifying is turned on by one confirmation and off by the verify fragment's
 * lock-check result plus a second confirmation. Deleting removes both the applet and the stored
 * card; with a failing TSM it keeps both and shows a toast.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.simalliance.openmobileapi.SecureElement;

/** The door card's page renames it, turns its verifying on and off, and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class EntranceCardDetailsTest {
    private static final String AID = "F0000000E1000004";
    private Application app;
    private BackendStandIn backend;
    private EntranceCardItem card;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The device and the keyguard are both marked secure, so whatever the pages query about
        // the screen lock sees one set.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        SecureElement.getDefault().installApplet(AID);
        SnbSeCardInfo.ExtraInfo issued = new SnbSeCardInfo.ExtraInfo();
        issued.instanceID = AID;
        issued.cardUID = "0A0B0C0D";
        card = EntranceCardOpenHelper.createCard(app, issued);
    }

    @After
    public void tearDown() {
        SecureElement.getDefault().deleteApplet(AID);
        new CardDaoImpl(app).deleteCard(AID);
        backend.close();
        EntranceStandIns.leave(app);
    }

    private EntranceCardDetailsActivity open() {
        // The intent from createIntent carries the card into the activity.
        EntranceCardDetailsActivity page = Robolectric.buildActivity(EntranceCardDetailsActivity.class,
                EntranceCardDetailsActivity.createIntent(app, card)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static EntranceCardItem stored(Application app) {
        // Reads the card afresh from the database on every call; a deleted card comes back null.
        return (EntranceCardItem) new CardDaoImpl(app).getCard(AID);
    }

    /**
     * The latest dialog may be an AndroidX or a platform AlertDialog, so both types are handled
     * before its positive button is clicked and the looper idled.
     */
    private static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameAndVerifyOnThenOff() {
        EntranceCardDetailsActivity page = open();
        EditText label = page.findViewById(R.id.label);
        page.findViewById(R.id.btn_edit).performClick();
        label.setText("Office");
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals("Office", stored(app).getCardName());
        // The label upload is asynchronous, so the test polls for the recorded call before reading
        // its form.
        EntranceStandIns.await(() -> EntranceStandIns.last(EntranceStandIns.UPLOAD_INFO) != null);
        assertEquals(HexFieldCodec.hexEncode("Office"), EntranceStandIns.last(EntranceStandIns.UPLOAD_INFO).form.get("cardLabel"));

        // A newly created card starts with verifying off.
        assertFalse(stored(app).needAuth());
        shadowOf(page).clickMenuItem(R.id.fp_verify_toggle);
        confirm();                                              // "turn verifying on?"
        assertTrue(stored(app).needAuth());

        // off: the verify page asks for the screen lock, then for a last confirmation
        shadowOf(page).clickMenuItem(R.id.fp_verify_toggle);
        shadowOf(Looper.getMainLooper()).idle();
        // The verify page is reached by its fragment tag, and its lock check is answered directly
        // on the next line.
        EntranceCardVerifySettingsFragment verify = (EntranceCardVerifySettingsFragment)
                page.getSupportFragmentManager().findFragmentByTag("ECDAPF4");
        // Delivers request code 3 with RESULT_OK, as the screen-lock check would, since no real
        // lock screen runs here.
        verify.onActivityResult(3, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        assertFalse(stored(app).needAuth());
        // Once verifying is off, the verify fragment has been removed.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("ECDAPF4"));
    }

    @Test
    public void deleteRemovesTheCardFromSeAndList() {
        EntranceCardDetailsActivity page = open();
        shadowOf(page).clickMenuItem(R.id.delete_item);
        confirm();
        // Deleting runs asynchronously and finishes the activity on success.
        EntranceStandIns.await(page::isFinishing);
        assertFalse(SecureElement.getDefault().isInstalled(AID));
        assertNull(stored(app));
    }

    @Test
    public void failedDeleteKeepsTheCard() {
        // Every TSM script call now answers HTTP 500, so the delete fails.
        backend.status(EntranceStandIns.TSM_SCRIPT, 500);
        EntranceCardDetailsActivity page = open();
        shadowOf(page).clickMenuItem(R.id.delete_item);
        confirm();
        // Waits for the failure toast, the only sign the asynchronous delete has ended.
        EntranceStandIns.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertFalse(page.isFinishing());
        assertEquals("删除门卡失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(SecureElement.getDefault().isInstalled(AID));
        assertEquals(AID, stored(app).getCardAid());
    }
}
