/*
 * Each test scripts replies for the app-list, opened-card-list and transport-deeplink endpoints,
 * starts the sync as callers do, then runs the started CardSyncService by hand and waits on the
 * SyncStateStore flags. setUp stores the CPLC, puts a signing certificate on the package info, and
 * clears the card table and both synced flags. tearDown closes the backend and resets the flags.
 * The tests check three outcomes: an opened debit card is stored with its status fields, an opened
 * credit card is recorded as type 2, and a backend failure still ends the sync with no card rows.
 */
package com.meizu.mznfcpay.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

/**
 * The card sync as its callers start it (CardSyncService.startSync), against the backend stand-in:
 * the supported card services and the bank cards opened on the account come back to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSyncServiceTest {
    private Application app;
    /**
     * Recreated for each test in setUp and closed in tearDown. answer registers a reply per path,
     * and status makes a path return a bare HTTP status.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Paired with EntranceStandIns.leave in tearDown.
        app = EntranceStandIns.phone(true);
        // the phone has read its SE's CPLC, which every backend request carries
        CplcStore.saveCplc(app, SecureElement.getDefault().getCplc());
        // the app as installed: signed, so its signed requests carry the certificate's digest
        try (java.io.InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            // The mutable package info is what the package manager returns for this package, so
            // later reads of the app's signatures get this certificate.
            android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        }
        // The card table and both synced flags are cleared, so isCardSynced can become true only
        // through this test's own sync.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        SyncStateStore.clearCardSynced(app);
        SyncStateStore.clearSeCardSynced(app);
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
        // The syncing flag is forced to false in case a test ended before its sync did, so the
        // next test does not begin with it set.
        SyncStateStore.setCardSyncing(app, false);
        SyncStateStore.clearCardSynced(app);
        SyncStateStore.clearSeCardSynced(app);
        EntranceStandIns.leave(app);
    }

    @Test
    public void startSyncBringsBackTheOpenedBankCardsAndTheSupportedServices() {
        // Each reply echoes the sp_id sent in the request's form. This list offers one service of
        // card_type 1 and one of card_type 4.
        backend.answer("/bank/getAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"card_list\":["
                + "{\"instance_id\":\"A000000632010105\",\"card_name\":\"City bus\",\"card_type\":1},"
                + "{\"instance_id\":\"F000000000E10001\",\"card_name\":\"Door\",\"card_type\":4}],"
                + "\"sp_id\":\"" + call.form.get("sp_id") + "\"}}");
        // Reports one opened debit card with ref id "bank-1" and status "14".
        backend.answer("/bank/getOpenedAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\""
                + call.form.get("sp_id") + "\",\"cardList\":[{\"aid\":\"A0000003330101010000000000000301\","
                + "\"virtualCardRefId\":\"bank-1\",\"displayName\":\"Test Bank\",\"lastDigits\":\"1234\","
                + "\"status\":\"14\",\"cardType\":\"DEBIT\",\"applyTime\":\"1700000000000\"}]}}");
        backend.answer("/oauth/alipay/transportDeeplink.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\"{}\"}");

        // startSync sets the syncing flag at once and asks for the service. Robolectric only
        // records that request, so the test takes the intent and runs the service itself.
        CardSyncService.startSync(app);
        assertTrue(SyncStateStore.isCardSyncing(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CardSyncService.class.getName(), started.getComponent().getClassName());
        // Calls onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(CardSyncService.class, started).create().startCommand(0, 1);

        // Polls until synced is set and syncing is cleared, which the service does only when its
        // work has finished.
        EntranceStandIns.await(() -> SyncStateStore.isCardSynced(app) && !SyncStateStore.isCardSyncing(app));
        try (Cursor c = app.getContentResolver().query(Provider.cardUri,
                new String[]{"card_name", "card_type", "card_status", "card_activate_status"},
                "virtual_card_ref_id=?", new String[]{"bank-1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Test Bank", c.getString(0));
            // The opened card is stored as card_type 0, and its backend status "14" as card_status
            // 1 and card_activate_status 2.
            assertEquals(0, c.getInt(1));
            assertEquals(1, c.getInt(2));
            assertEquals(2, c.getInt(3));
        }
        // the door-card service in the list marks door cards supported
        assertTrue(AppPrefs.isSupportedEntranceCard(app));
    }

    @Test
    public void anOpenedCreditCardIsRecordedAsCredit() {
        backend.answer("/bank/getAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"card_list\":[],"
                + "\"sp_id\":\"" + call.form.get("sp_id") + "\"}}");
        backend.answer("/bank/getOpenedAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"sp_id\":\""
                + call.form.get("sp_id") + "\",\"cardList\":[{\"aid\":\"A0000003330101020000000000000301\","
                + "\"virtualCardRefId\":\"credit-1\",\"displayName\":\"Test Bank\",\"lastDigits\":\"5678\","
                + "\"status\":\"14\",\"cardType\":\"CREDIT\",\"applyTime\":\"1700000000000\"}]}}");
        backend.answer("/oauth/alipay/transportDeeplink.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\"{}\"}");

        // Uses the start entry point in place of startSync; this test does not check the syncing
        // flag before running the service.
        CardSyncService.start(app);
        Robolectric.buildService(CardSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        EntranceStandIns.await(() -> SyncStateStore.isCardSynced(app) && !SyncStateStore.isCardSyncing(app));
        // 1 debit, 2 credit, as the add-card screens and the payment SDK read it
        assertEquals(2, AppPrefs.getBankCardType(app, "credit-1"));
    }

    @Test
    public void aFailedBackendStillEndsTheSync() {
        // All three endpoints answer HTTP 500, so no fetch succeeds.
        backend.status("/bank/getAppList.do", 500);
        backend.status("/bank/getOpenedAppList.do", 500);
        backend.status("/oauth/alipay/transportDeeplink.do", 500);

        CardSyncService.start(app);
        Robolectric.buildService(CardSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // the first fetch of the process retries once after 6 s; the sync ends either way
        EntranceStandIns.await(() -> !SyncStateStore.isCardSyncing(app));
        // The synced flag is set even though every fetch failed, and no card row was written.
        assertTrue(SyncStateStore.isCardSynced(app));
        assertFalse(hasCards());
    }

    /**
     * Counts every row of the card table, with no projection or selection.
     */
    private boolean hasCards() {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, null, null, null, null)) {
            return c.getCount() > 0;
        }
    }
}
