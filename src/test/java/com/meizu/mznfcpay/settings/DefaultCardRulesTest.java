/*
 * Runs DefaultCardManager against the SecureElement from getDefault with NFC on, and records each
 * card-change callback as aid=success in heard. setUp enables NFC, installs one applet, empties
 * the card table and ensures the SEManager singleton belongs to this application. tearDown undoes
 * each step and forces a binder death so NfcHelper drops its cached adapter. Cards go in through
 * the provider and are read back with CardRowMapper, so the manager receives a row as stored.
 * Callbacks arrive asynchronously, so waitFor and defaultAid idle the main looper against
 * wall-clock limits.
 */
package com.meizu.mznfcpay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;

import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardManager;

import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule a picked default card rests on: the card becomes the default only when the secure
 * element accepts SET STATUS for its applet; a refusal leaves the old default in place.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCardRulesTest {
    private static final String BANK_AID = "A0000003330101010000000000000001";
    /**
     * No applet is ever installed for this aid, so SET STATUS for it is refused.
     */
    private static final String MISSING_AID = "A0000003330101010000000000000099";

    private Application app;
    /**
     * The cached adapter's NFC state before this test, restored in tearDown.
     */
    private boolean nfcWasEnabled;
    private final SecureElement se = SecureElement.getDefault();
    private final List<String> heard = new ArrayList<>();
    /**
     * Writes each callback as aid=success, so the order and outcome of all calls can be compared
     * as one string.
     */
    private final DefaultCardManager.CardChangeListener listener =
            (aid, success) -> heard.add(aid + "=" + success);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // NFC must be present and enabled on the default adapter and also on the adapter NfcHelper
        // caches, since these can be different objects.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The app keeps the adapter it fetched first (maybe under an earlier test's application).
        nfcWasEnabled = NfcHelper.getNfcAdapter(app).isEnabled();
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        se.installApplet(BANK_AID);
        // Starts from an empty card table so cards from earlier tests do not count.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        DefaultCardManager.getInstance().addListener(listener);
        // As in SEManagerTest: a singleton left by an earlier test may hold a dropped connection.
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The singleton is rebuilt when it belongs to another application or has no reader 0 after
        // idling.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        // Removed so the singleton manager no longer reports into this test's list after it ends.
        DefaultCardManager.getInstance().removeListener(listener);
        // Leave no NFC, cards or default card behind for the tests that run after this one.
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(nfcWasEnabled);
        // The app caches the adapter until the NFC service dies; let it "die" so later tests,
        // which have no NFC feature, do not inherit this one.
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Passing null arguments and checking for null means only an instance that already exists
        // is cleaned or destroyed.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        // Removes the applet so the shared SecureElement keeps none of this test's applets.
        se.deleteApplet(BANK_AID);
    }

    /**
     * Inserts a row with aid, name and card_type 1, then reads it back by aid through
     * CardRowMapper. If the aid is duplicated, the first row the cursor returns is used.
     */
    private BaseCardItem insertCard(String aid, String name) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
        try (Cursor cursor = app.getContentResolver().query(Provider.cardUri,
                com.meizu.mznfcpay.db.cardloader.CardRowMapper.columns, "card_aid = ?", new String[]{aid}, null)) {
            cursor.moveToFirst();
            return com.meizu.mznfcpay.db.cardloader.CardRowMapper.readCard(cursor);
        }
    }

    /**
     * Returns once heard holds the given number of callbacks or after 10 s. It never fails on its
     * own, so a timeout shows up as a wrong list in the next assert. An interrupt also ends the
     * wait early.
     */
    private void waitFor(int answers) {
        long end = System.currentTimeMillis() + 10000;   // wall clock: SystemClock stands still while idle
        while (heard.size() < answers && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Idles the looper for up to 3 s while getDefaultCard returns null. It returns that card's
     * aid, or null if none appeared in time.
     */
    private String defaultAid() {
        long end = System.currentTimeMillis() + 3000;
        BaseCardItem card = DefaultCardManager.getInstance().getDefaultCard();
        while (card == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            card = DefaultCardManager.getInstance().getDefaultCard();
        }
        return card == null ? null : card.getCardAid();
    }

    @Test
    public void theSeDecidesWhetherAPickedCardBecomesTheDefault() {
        BaseCardItem bank = insertCard(BANK_AID, "Bank card");
        DefaultCardManager.getInstance().setDefaultCardFromItem(bank);
        waitFor(1);
        // Exactly one callback: the bank card succeeded, its applet is activated, and it is the
        // default.
        assertEquals("[" + BANK_AID + "=true]", heard.toString());
        assertTrue(se.isActivated(BANK_AID));
        assertEquals(BANK_AID, defaultAid());

        // SET STATUS for an applet the SE does not hold is refused: the old default stays.
        BaseCardItem missing = insertCard(MISSING_AID, "Card without applet");
        DefaultCardManager.getInstance().setDefaultCardFromItem(missing);
        waitFor(2);
        // The second pick is reported as failed, and the bank card stays both activated and the
        // default.
        assertEquals("[" + BANK_AID + "=true, " + MISSING_AID + "=false]", heard.toString());
        assertTrue(se.isActivated(BANK_AID));
        assertEquals(BANK_AID, defaultAid());
    }

    @Test
    public void restoringWhenTheSeHasNoDefaultIsAnsweredAsAFailure() {
        DefaultCardManager.getInstance().clearDefaultCardAll();
        waitFor(1);
        // The callback carries an empty aid with false, which prints as =false.
        assertEquals("[=false]", heard.toString());
    }
}
