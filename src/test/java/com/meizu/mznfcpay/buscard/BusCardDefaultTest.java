package com.meizu.mznfcpay.buscard;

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
import android.os.SystemClock;

import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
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
 * The default transit card: when the SE already has the transit applet active (another app set it,
 * through the wallet service), SetDefaultCardJob writes nothing to the SE and the card table follows
 * the SE.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardDefaultTest {
    private static final String BUS_AID = "D1560000401000000000000100000000";

    private Application app;
    private boolean nfcWasEnabled;
    /**
     * The shared SE. The applet installed in setUp is deleted in tearDown, so later tests do not
     * see it.
     */
    private final SecureElement se = SecureElement.getDefault();
    private final List<String> heard = new ArrayList<>();
    private final DefaultCardManager.CardChangeListener listener =
            (aid, success) -> heard.add(aid + "=" + success);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Saved so tearDown can give the adapter back as it was; the NFC helper keeps this adapter
        // across tests.
        nfcWasEnabled = NfcHelper.getNfcAdapter(app).isEnabled();
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        se.installApplet(BUS_AID);
        app.getContentResolver().delete(Provider.cardUri, null, null);
        DefaultCardManager.getInstance().addListener(listener);
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // An SE manager left by an earlier test may hold another context or have no reader 0; it
        // is cleaned and made again for this app.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        DefaultCardManager.getInstance().removeListener(listener);
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(nfcWasEnabled);
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        se.deleteApplet(BUS_AID);
    }

    @Test
    public void busCardAlreadyActiveOnTheSeBecomesTheDefaultInTheCardTable() throws Exception {
        // the transit applet was made the default on the SE outside the app
        assertEquals(0, SEManager.getInstance(app, null).setDefaultCard(BUS_AID));

        ContentValues card = new ContentValues();
        card.put("card_aid", BUS_AID);
        card.put("card_name", "Transit card");
        card.put("card_type", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
        BaseCardItem item;
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, CardRowMapper.columns,
                "card_aid = ?", new String[]{BUS_AID}, null)) {
            c.moveToFirst();
            item = CardRowMapper.readCard(c);
        }

        DefaultCardManager.getInstance().setDefaultCardFromItem(item);
        // Waits up to 10 s of SystemClock time for the listener to report.
        long end = SystemClock.uptimeMillis() + 10000;
        while (heard.isEmpty() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one report, for the transit AID, and a successful one.
        assertEquals("[" + BUS_AID + "=true]", heard.toString());
        assertTrue(se.isActivated(BUS_AID));
        // "defalut_card" is the column name as the table has it.
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"defalut_card"},
                "card_aid = ?", new String[]{BUS_AID}, null)) {
            assertTrue(c.moveToFirst());
            // 1 marks the card as the default.
            assertEquals(1, c.getInt(0));
        }
    }
}
