/*
 * Drives the notification receiver end to end: each test builds a broadcast for the receiver,
 * delivers it, runs whatever service the receiver started until that service stops itself, and
 * then reads the trade table filtered by the test card's AID. setUp saves one card and marks the
 * trade sync as done so that the receiver will start the service. Both the card and trade tables
 * are emptied before and after each test, because the app's database outlives a single test.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.event.ConsumeResultEvent;
import com.meizu.mznfcpay.sync.CardSyncState;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The card network's pushed trade and message notifications, as the wallet service broadcasts them. */
@RunWith(RobolectricTestRunner.class)
public class UpayNotificationTest {
    /**
     * The saved card's AID: stored() filters trades by it, and the consume event must carry it.
     */
    private static final String AID = "A0000003330101010000000000000701";
    /**
     * Used as the card's virtual ref id. Notifications name the card by this value in tokenId or
     * virtualCardAliasPan, and any other value is treated as a card the wallet does not hold.
     */
    private static final String REF_ID = "upay-notify-card";
    private Application app;
    private TradeDao trades;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Emptied first because the app keeps its database open between tests, and a leftover row
        // would break the exact size checks below.
        WalletConnection.clearCards(app);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        trades = new TradeDao(app);
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(REF_ID);
        card.setCardAid(AID);
        card.setCardName("Test Bank");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        // Without a saved card with this ref id, the pushed trades below would be dropped, just
        // like the unknown-card trade at the end.
        BankCardDao.saveCard(card);
        // The receiver starts no service until the trade sync is marked done; the last test clears
        // this flag to check that case.
        CardSyncState.setSynced(app, true);
    }

    @After
    public void tearDown() {
        WalletConnection.clearCards(app);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        // Reset so that a later test starts unsynced and with empty tables.
        CardSyncState.setSynced(app, false);
    }

    /**
     * Every notification is addressed to the receiver class by name and carries TSM owner 2. Tests
     * add a result extra to the returned intent, or override the owner.
     */
    private Intent notification(int type) {
        return new Intent().setClassName(app, "com.meizu.mznfcpay.receiver.UpayNotificationReceiver")
                .putExtra("appletSpTsmOwner", 2).putExtra("callbackType", type);
    }

    /** Sends the broadcast and runs the service the receiver started to its end; false when none was started. */
    private boolean deliver(Intent broadcast) throws InterruptedException {
        app.sendBroadcast(broadcast);
        // Idling the main looper runs the receiver, which is what may queue the service start that
        // is read next.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the start the receiver made; null means the receiver chose not to start a service.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return false;
        }
        assertEquals(UpayNotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers one start command with start id 1.
        UpayNotificationService service =
                Robolectric.buildService(UpayNotificationService.class, started).create().startCommand(0, 1).get();
        // Handling may finish on another thread, so waitFor keeps idling the main looper until the
        // service calls stopSelf, or fails after 15 seconds.
        WalletConnection.waitFor(() -> shadowOf(service).isStoppedBySelf(), "the notification is handled");
        return true;
    }

    /** Collects the consume results the wallet announces. */
    public static class ConsumeResults {
        /**
         * A copy-on-write list, so that events added on the posting thread can be read by the test
         * thread.
         */
        final List<ConsumeResultEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onConsumeResult(ConsumeResultEvent event) {
            events.add(event);
        }
    }

    /**
     * Only the test card's trades. The dropped trade of another card is checked against the whole
     * table instead.
     */
    private List<TradeItem> stored() {
        return trades.queryTrades("card_aid = ?", new String[]{AID});
    }

    @Test
    public void tradeNotificationStoresTheCardsTrade() throws Exception {
        // One trade in the JSON form that callback type 45 carries: tokenId names the test card,
        // amount is a decimal string, and messageDetails holds two content entries.
        String json = "[{\"transactionIdentifier\":\"tx-1\",\"orderNo\":\"order-45\",\"tokenType\":\"01\","
                + "\"transactionType\":\"01\",\"tokenId\":\"" + REF_ID + "\",\"transactionDate\":\"2026-12-01 08:30:00\","
                + "\"merchantName\":\"Corner Shop\",\"amount\":\"12.50\","
                + "\"messageDetails\":[{\"content\":\"paid\"},{\"content\":\"thanks\"}]}]";
        ConsumeResults results = new ConsumeResults();
        EventBus.getDefault().register(results);
        // Unregistering in finally keeps a failed delivery from leaving this subscriber on the
        // shared default EventBus for later tests.
        try {
            assertTrue(deliver(notification(45).putExtra("result", json).putExtra("pushNotification", true)));
        } finally {
            EventBus.getDefault().unregister(results);
        }
        assertEquals(1, stored().size());
        // a pushed payment is announced as the bank card's consume result
        assertEquals(1, results.events.size());
        assertEquals(41, results.events.get(0).cardType);
        assertEquals(AID, results.events.get(0).consumeInfo.aid);
        // The decimal amount becomes whole hundredths: 12.50 gives 1250.
        assertEquals(1250, results.events.get(0).consumeInfo.tradeAmount);
        assertEquals("Corner Shop", results.events.get(0).consumeInfo.merchantName);
        TradeItem trade = stored().get(0);
        assertEquals("order-45", trade.getOrderNo());
        assertEquals(1250, trade.getTradeAmount());
        // The trade type joins tokenType and transactionType: 01 and 01 give 0101.
        assertEquals("0101", trade.getTradeType());
        assertEquals("Corner Shop", trade.getLocation());
        assertEquals("2026-12-01 08:30:00", trade.getTradeTime());
        // The messageDetails contents are joined with an ideographic full stop: paid and thanks
        // give paid。thanks.
        assertEquals("paid。thanks", trade.getExtMessage());

        // the same trade again, now as a type-42 parcel array without an order number: stored once
        Bundle b = new Bundle();
        // The identifier equals the first trade's order number, and that is how this parcel
        // matches the stored trade instead of adding a second row.
        b.putString("transaction_identifier", "order-45");
        b.putString("transaction_token_tp", "01");
        b.putString("transaction_type", "01");
        b.putString("virtualCardAliasPan", REF_ID);
        b.putString("transaction_amount", "12.50");
        assertTrue(deliver(notification(42).putExtra("result", new Parcelable[]{b})));
        assertEquals(1, stored().size());
        // After the second notice, the single matched row reads trade status 0000.
        assertEquals("0000", stored().get(0).getTradeStatus());

        // a trade of a card the wallet does not hold is dropped
        b.putString("transaction_identifier", "tx-other");
        b.putString("virtualCardAliasPan", "unknown-card");
        // The service still starts and stops for the unknown card; only the store is skipped.
        assertTrue(deliver(notification(42).putExtra("result", new Parcelable[]{b})));
        assertNull(trades.find("tx-other", null, AID));
        // Checks the whole table, since a row saved under another AID would not show in stored().
        assertEquals(1, trades.queryTrades(null, null).size());
    }

    @Test
    public void messagesOtherTsmsAndUnsyncedWalletsStoreNoTrade() throws Exception {
        Bundle message = new Bundle();
        message.putString("virtualCardAliasPan", REF_ID);
        message.putString("transaction_content", "card limit changed");
        // Message notifications in both forms, the parcel array (43) and JSON (46), must start the
        // service yet add no trade row.
        assertTrue(deliver(notification(43).putExtra("result", new Parcelable[]{message})));
        assertTrue(deliver(notification(46).putExtra("result", "[{\"tokenId\":\"" + REF_ID + "\",\"content\":\"hi\"}]")));

        String json = "[{\"orderNo\":\"order-x\",\"tokenType\":\"01\",\"transactionType\":\"01\",\"tokenId\":\""
                + REF_ID + "\",\"amount\":\"1.00\"}]";
        // another TSM's notification, and an unknown callback type
        assertTrue(deliver(notification(45).putExtra("appletSpTsmOwner", 1).putExtra("result", json)));
        assertTrue(deliver(notification(44).putExtra("result", json)));
        assertTrue(stored().isEmpty());

        // before the first trade sync the receiver does not start the service at all
        CardSyncState.setSynced(app, false);
        // deliver returns false because no service was started, so nothing could have stored the
        // trade.
        assertFalse(deliver(notification(45).putExtra("result", json)));
        assertTrue(stored().isEmpty());
    }
}
