/*
 * Tests the restore path of AutoCloudEntranceSyncService. setUp makes the card-list endpoint
 * return four entries: one card that is neither on the SE nor stored, one already on the SE, one
 * given up, and one entry with no extra info. runSync starts the service through its own start()
 * and hands the resulting intent to a Robolectric-built service, then waits until the service says
 * it is no longer running. Only the first card should be issued again and stored; TSM failures and
 * a signed-out account must leave nothing behind.
 */
package com.meizu.mznfcpay.entrancecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.cloudSync.AutoCloudEntranceSyncService;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.simalliance.openmobileapi.SecureElement;

/**
 * Restore: the cloud sync service asks the TSM for the account's door cards
 * and issues again, on this phone's SE, each one that is neither there nor stored; cards already
 * on the SE or given up are left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceCloudRestoreTest {
    /**
     * The card-list endpoint is answered in setUp; the signed-out test checks that it is never
     * called.
     */
    private static final String CARD_LIST = "/bus/v1.0/card/get-installed-cards.do";
    /** The door card the account had on its old phone (the TSM stand-in's own instance). */
    private static final String LOST = "F0000000E1" + "000001";
    private static final String ON_SE = "F0000000E1000002";
    private static final String GIVEN_UP = "F0000000E1000003";

    private Application app;
    private BackendStandIn backend;
    private ServiceController<AutoCloudEntranceSyncService> controller;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // By the constants used here, install_status "2" marks a card already on the SE and
        // cardStatus 2 a card given up; the fourth entry has no extra_info and must be ignored.
        EntranceStandIns.answer(backend, CARD_LIST, call -> "{\"result_code\":\"0\",\"result_msg\":\"ok\",\"data\":{\"card_list\":["
                + card(LOST, "0", 1, "Office") + "," + card(ON_SE, "2", 1, "Home") + ","
                + card(GIVEN_UP, "0", 2, "Gym") + ",{\"instance_id\":\"A000000632010105\",\"install_status\":\"2\"}]}}");
    }

    /**
     * Builds one list entry; the instance id appears both at the top level and in extra_info, and
     * the label is hex-encoded as the server sends it.
     */
    private static String card(String aid, String installStatus, int cardStatus, String label) {
        return "{\"instance_id\":\"" + aid + "\",\"install_status\":\"" + installStatus + "\",\"extra_info\":{"
                + "\"instanceID\":\"" + aid + "\",\"cardType\":3001,\"cardStatus\":" + cardStatus
                + ",\"cardLabel\":\"" + HexFieldCodec.hexEncode(label) + "\"}}";
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        CardDaoImpl cards = new CardDaoImpl(app);
        // Only LOST is deleted because it is the only card a test can leave stored.
        cards.deleteCard(LOST);
        backend.close();
        EntranceStandIns.leave(app);
    }

    /** Starts the service as start() asks the system to, and waits for its one sync to end. */
    private void runSync() {
        AutoCloudEntranceSyncService.start(app);
        assertTrue(AutoCloudEntranceSyncService.isRunning());
        // start() leaves its intent queued on the shadow application; resolveService confirms the
        // manifest declares a matching service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(started, 0));
        // the intent goes to the service's own worker thread, as IntentService queues it
        controller = Robolectric.buildService(AutoCloudEntranceSyncService.class, started).create().startCommand(0, 1);
        // The running flag is cleared when the single sync ends, which is what this wait relies
        // on.
        EntranceStandIns.await(() -> !AutoCloudEntranceSyncService.isRunning());
    }

    @Test
    public void theAccountsLostDoorCardIsIssuedAgainAndStored() {
        runSync();

        assertTrue(SecureElement.getDefault().isInstalled(LOST));
        // Either TSM endpoint may carry the createmifare request, so the test accepts it on either
        // one.
        assertTrue(EntranceStandIns.last(EntranceStandIns.TSM_OTA).body.contains("createmifare")
                || EntranceStandIns.last(EntranceStandIns.TSM_SCRIPT).body.contains("createmifare"));
        EntranceCardItem restored = (EntranceCardItem) new CardDaoImpl(app).getCard(LOST);
        assertEquals("Office", restored.getCardName());
        // The restored card's virtual card ref id is its instance id, and its name is the decoded
        // label.
        assertEquals(LOST, restored.getVirtualCardRefId());

        // the card already on the SE is the card sync's; the given-up one stays gone
        assertNull(new CardDaoImpl(app).getCard(ON_SE));
        assertNull(new CardDaoImpl(app).getCard(GIVEN_UP));
        assertFalse(SecureElement.getDefault().isInstalled(GIVEN_UP));
    }

    @Test
    public void aCopyTheTsmCannotMakeStoresNothing() {
        // With both TSM endpoints failing no copy can be made, so neither a row nor an applet may
        // appear.
        backend.status(EntranceStandIns.TSM_OTA, 500);
        backend.status(EntranceStandIns.TSM_SCRIPT, 500);
        runSync();

        assertNull(new CardDaoImpl(app).getCard(LOST));
        assertFalse(SecureElement.getDefault().isInstalled(LOST));
    }

    @Test
    public void signedOutNothingIsAskedOrRestored() {
        // Removing every account signs the phone out, and the sync must then return without asking
        // for the card list.
        shadowOf(android.accounts.AccountManager.get(app)).removeAllAccounts();
        runSync();

        assertNull(EntranceStandIns.last(CARD_LIST));
        assertNull(new CardDaoImpl(app).getCard(LOST));
    }
}
