/*
 * Checks that a smart card switch broadcast carrying an AID makes the stored card with that AID
 * the default on the secure element, but only while smart card selection is enabled. Each test
 * starts from an empty card table with two applets installed on the shared SecureElement, a live
 * SEManager bound to this application, and NFC switched on. The listener registered with
 * DefaultCardManager records every default card change as "aid=success", and the assertions read
 * that record. Tear-down undoes every piece of shared state, because the singletons involved
 * outlive a single test.
 */
package com.meizu.mznfcpay.smartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;

import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.common.util.SmartCardSettings;
import com.meizu.mznfcpay.db.Provider;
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
 * The system smart card service's broadcast: with smart card selection on, the card it names
 * (by AID) becomes the default card on the secure element.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCardSwitchReceiverTest {
    /**
     * The two AIDs differ only in their last byte, so only an exact AID match can pick the right
     * card.
     */
    private static final String FIRST_AID = "A0000003330101010000000000000021";
    private static final String SECOND_AID = "A0000003330101010000000000000022";

    private Application app;
    private boolean nfcWasEnabled;
    /**
     * One SecureElement instance is shared by the whole process, so the applets installed here
     * must be deleted in tearDown.
     */
    private final SecureElement se = SecureElement.getDefault();
    /**
     * Collects "aid=success" strings in the order DefaultCardManager reports them; its size is
     * what waitFor polls.
     */
    private final List<String> heard = new ArrayList<>();
    private final DefaultCardManager.CardChangeListener listener =
            (aid, success) -> heard.add(aid + "=" + success);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The system smart card service is not installed here: binding to it fails, as on a phone without it.
        shadowOf(app).declareActionUnbindable("com.alnovia.smartcard.action.SMART_CARD_SWITCH_SERVICE");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The state is read after both adapters are enabled, so tearDown restores the state
        // NfcHelper's adapter had at this point.
        nfcWasEnabled = NfcHelper.getNfcAdapter(app).isEnabled();
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        se.installApplet(FIRST_AID);
        se.installApplet(SECOND_AID);
        // Empties the card table so that the rows inserted by a test are the only cards the
        // receiver can match.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        DefaultCardManager.getInstance().addListener(listener);
        SEManager manager = SEManager.getInstance(app, null);
        // Runs the work SEManager posted to the main looper during creation before its state is
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        // An earlier test can leave the SEManager singleton holding another context or without a
        // reader for slot 0; in that case it is cleared and built again for this application.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        DefaultCardManager.getInstance().removeListener(listener);
        SmartCardSettings.setEnabled(false);
        // Drops the cached SmartCardManager so the next test builds one that reads the settings
        // afresh.
        SmartCardManager.instance = null;
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(nfcWasEnabled);
        // Looks up NfcHelper's INSTANCE and its mDeathRecipient by field name through reflection,
        // then calls binderDied on it directly.
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // With null arguments the existing singleton is fetched; the null check covers a test that
        // never created one.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        se.deleteApplet(FIRST_AID);
        se.deleteApplet(SECOND_AID);
    }

    /**
     * Inserts a card with the given AID and name; type and status are the same fixed values for
     * every card, so the AID is the only difference between rows.
     */
    private void insertCard(String aid, String name) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", 1);
        card.put("card_status", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /**
     * Idles the main looper every 20 ms until the listener has heard the given number of answers,
     * for at most 10 seconds. A timeout does not fail here, and an interrupt returns at once; in
     * both cases the assertions that follow report the shortfall.
     */
    private void waitFor(int answers) {
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < answers && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void theBroadcastCardBecomesTheDefault() {
        insertCard(FIRST_AID, "First card");
        insertCard(SECOND_AID, "Second card");
        SmartCardSettings.setEnabled(true);
        // The setting is enabled first and the singleton is then cleared, so the new manager sees
        // the setting switched on.
        SmartCardManager.instance = null;
        assertTrue(SmartCardManager.getInstance().isSmartCardEnabled());

        // setPackage limits the broadcast to this application's own receiver.
        app.sendBroadcast(new Intent("com.alnovia.action.DO_SMARTCARD_SWITCH")
                .setPackage(app.getPackageName())
                .putExtra("com.alnovia.extra.AID", SECOND_AID));
        // The switch finishes asynchronously, so the test waits for exactly one answer from the
        // listener.
        waitFor(1);

        // Exactly one change is reported, for the second card and successful; the first card is
        // never touched.
        assertEquals("[" + SECOND_AID + "=true]", heard.toString());
        assertTrue(se.isActivated(SECOND_AID));
        assertEquals(SECOND_AID, SmartCardSettings.getSwitchedAid());
    }

    @Test
    public void theDefaultStaysWhenSmartCardIsOffOrTheAidIsNotStored() {
        insertCard(FIRST_AID, "First card");
        insertCard(SECOND_AID, "Second card");

        // Smart card selection off: the broadcast is ignored.
        SmartCardSettings.setEnabled(false);
        SmartCardManager.instance = null;
        app.sendBroadcast(new Intent("com.alnovia.action.DO_SMARTCARD_SWITCH")
                .setPackage(app.getPackageName())
                .putExtra("com.alnovia.extra.AID", SECOND_AID));
        // Nothing is expected to arrive here, so a single idle is enough and no wait is needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", heard.toString());
        assertFalse(se.isActivated(SECOND_AID));

        // On, but no stored card has the AID: the switch fails and the SE is not touched.
        SmartCardSettings.setEnabled(true);
        // The singleton is cleared again so that the enabled setting is read.
        SmartCardManager.instance = null;
        app.sendBroadcast(new Intent("com.alnovia.action.DO_SMARTCARD_SWITCH")
                .setPackage(app.getPackageName())
                .putExtra("com.alnovia.extra.AID", "A0000003330101010000000000000099"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(se.isActivated(FIRST_AID));
        assertFalse(se.isActivated(SECOND_AID));
    }

    @Test
    public void turningItOnWithASingleCardAnswersTheCallerAndStaysOff() {
        insertCard(FIRST_AID, "First card");
        // With only one card stored, the request to enable smart card selection is refused.
        SmartCardManager.instance = null;
        List<com.meizu.mznfcpay.common.Result> results = new ArrayList<>();
        SmartCardManager.getInstance().updateEnabledState(true, new com.meizu.mznfcpay.common.ResultCallback() {
            @Override
            public void onResult(com.meizu.mznfcpay.common.Result result) {
                results.add(result);
            }
        });
        // The callback is delivered through the main looper, so the looper is idled before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertFalse(SmartCardSettings.isEnabled());
    }
}
