/*
 * Runs the first trade sync of a stored bank card through UpayTradeSyncService and checks what
 * ends up in the trade table. setUp resets the cards, trades and sync flag, stores one activated
 * card whose extra data holds a QR token, and loads server and TSM records into `tsm` keyed by
 * operation and card id. runSync polls the main looper, running each UpayNotificationService the
 * sync starts until it stops itself, until the sync flag is set. operations reduces the calls
 * `tsm` saw to "operation:card id:token type" strings for comparing the request order.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.sync.CardSyncState;
import com.meizu.mznfcpay.sync.UpayTradeSyncService;
import com.meizu.mznfcpay.trade.dao.TradeDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first trade sync of the bank cards: the wallet asks the card network's server and TSM for
 * each card's trades and messages and stores them as if they had been pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTradeSyncTest {
    /**
     * Fixed card AID under which the synced trades are stored and later queried.
     */
    private static final String AID = "A0000003330101010000000000000801";
    /**
     * Virtual card reference id of the test card, also used as its alias pan in the trade records
     * and in the record keys of `tsm`.
     */
    private static final String REF_ID = "sync-card";
    private Application app;
    private TsmStandIn tsm;
    private TradeDao trades;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
        // Cards, trades and the sync flag are all reset so a trade or flag left by an earlier test
        // cannot satisfy this test's checks.
        WalletConnection.clearCards(app);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        CardSyncState.setSynced(app, false);
        trades = new TradeDao(app);
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(REF_ID);
        card.setCardAid(AID);
        card.setCardName("Test Bank");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        // The card is saved first so updateActivateStatus has a stored row to update.
        BankCardDao.saveCard(card);
        // the activation keeps the card's QR-pay token in its extra data
        BankCardDao.updateActivateStatus(app, REF_ID, AID, 1, 2, "{\"qrTokenId\":\"qr-1\"}");
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.clearCards(app);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        CardSyncState.setSynced(app, false);
        WalletConnection.leave(app);
    }

    /**
     * Builds a record for the test card by its virtual card id with token type "01"; only the id
     * and amount vary.
     */
    private static JSONObject trade(String id, String amount) throws Exception {
        return new JSONObject().put("transaction_identifier", id).put("transaction_token_tp", "01")
                .put("transaction_type", "01").put("virtualCardAliasPan", REF_ID).put("transaction_amount", amount);
    }

    /**
     * Registers a package under the TSM app's name with the shadow package manager, so the sync
     * finds the app installed at the given version.
     */
    private void installTsmApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.unionpay.tsmservice";
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits for the sync to end, running each notification service it started, as the system would. */
    private void runSync() throws Exception {
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStarted();
            return CardSyncState.isTradeSynced(app);
        }, "the trade sync ends");
        // One more idle and delivery after the flag is set picks up notification services started
        // just before the sync ended.
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarted();
    }

    /**
     * Declares no checked exception so it can run inside runSync's polling condition; an interrupt
     * is rethrown unchecked.
     */
    private void deliverStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Services other than UpayNotificationService are drained from the queue and ignored.
            if (!UpayNotificationService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            UpayNotificationService service = Robolectric.buildService(UpayNotificationService.class, started)
                    .create().startCommand(0, 1).get();
            try {
                // Each service stores its records and then stops itself, so waiting for that stop
                // means its records are in the table.
                WalletConnection.waitFor(() -> shadowOf(service).isStoppedBySelf(), "the records are stored");
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private List<String> operations() {
        List<String> ops = new ArrayList<>();
        for (TsmStandIn.Call call : tsm.calls) {
            // Keeps only record and TSM query calls, dropping any other call `tsm` saw.
            if (call.operation.contains("Record") || call.operation.startsWith("queryTsm")) {
                ops.add(call.operation + ":" + call.form.get("virtualCardAliasPan") + ":" + call.form.get("transaction_token_tp"));
            }
        }
        return ops;
    }

    @Test
    public void serverAndTsmRecordsOfEachCardAreStoredAndTheWalletIsMarkedSynced() throws Exception {
        installTsmApp(1);
        // One server trade plus two TSM trades for the card give the three trades counted after
        // the sync.
        tsm.records.put("getServerTransactionRecord/" + REF_ID, new ArrayList<>(Arrays.asList(trade("srv-1", "5.00"))));
        tsm.records.put("queryTsmTransaction/" + REF_ID,
                new ArrayList<>(Arrays.asList(trade("tsm-1", "3.00"), trade("tsm-2", "1.20"))));

        // Starting the service by hand begins the sync the way the system would.
        Robolectric.buildService(UpayTradeSyncService.class).create().startCommand(0, 1);
        runSync();

        // The trades are found by the card's AID, so all three were tied to the stored card.
        assertEquals(3, trades.queryTrades("card_aid = ?", new String[]{AID}).size());
        assertNotNull(trades.find("tsm-2", null, AID));
        // per card: server trades then messages, by virtual card and then by QR token; then the
        // TSM, which is asked again while it tags a record
        assertEquals(Arrays.asList(
                "getServerTransactionRecord:sync-card:01", "getServerMessageRecord:sync-card:01",
                "getServerTransactionRecord:qr-1:03", "getServerMessageRecord:qr-1:03",
                "queryTsmTransaction:sync-card:01", "queryTsmTransaction:sync-card:01",
                "queryTsmTransaction:sync-card:01", "queryTsmMessage:sync-card:01",
                "queryTsmTransaction:qr-1:03", "queryTsmMessage:qr-1:03"), operations());
    }

    @Test
    public void withoutTheTsmAppTheSyncWaitsForItsInstall() throws Exception {
        // Records are ready before the app is installed, so only the install decides whether the
        // sync reads them.
        tsm.records.put("queryTsmTransaction/" + REF_ID, new ArrayList<>(Arrays.asList(trade("tsm-9", "9.00"))));
        Robolectric.buildService(UpayTradeSyncService.class).create().startCommand(0, 1);
        // A broadcast for an unrelated package must not start the sync.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a sync that wrongly started time to make calls before the empty check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(operations().isEmpty());
        assertFalse(CardSyncState.isTradeSynced(app));

        installTsmApp(1);
        // Installing the app and announcing its own package lets the waiting sync go on.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.unionpay.tsmservice")));
        runSync();
        assertNotNull(trades.find("tsm-9", null, AID));
        // Only the record `tsm` served is stored; no other trade id appears.
        assertNull(trades.find("tsm-10", null, AID));
    }
}
