package com.meizu.mznfcpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.elterix.net.BackendAddress;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A card transaction as the NFC service reports it: TRANSACTION_DETECTED to ConsumeReceiver, which
 * has the transit SDK parse it (ConsumeParseJob) and tells the app's pages with the consume-success
 * broadcast and event.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeReceiverTest {
    private static final String AID = "A000000632010105";
    private Application app;
    /**
     * Set by the receiver and the event subscriber and read by the test's wait, so these are
     * volatile or atomic.
     */
    private volatile Intent consumed;
    private final java.util.concurrent.atomic.AtomicInteger consumes = new java.util.concurrent.atomic.AtomicInteger();
    private volatile ConsumeReceiver.ConsumeSuccessEvent event;

    /**
     * Listens as the app's pages do for the consume-success broadcast.
     */
    private final BroadcastReceiver pages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            consumed = intent;
            consumes.incrementAndGet();
        }
    };

    /**
     * POSTING delivers on the posting thread, with no hop to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConsume(ConsumeReceiver.ConsumeSuccessEvent e) {
        event = e;
    }

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(false);
        // the consume broadcast goes only to holders of the smart card permission
        shadowOf(app).grantPermissions("org.simalliance.openmobileapi.SMARTCARD");
        app.registerReceiver(pages, new IntentFilter("com.meizu.mznfcpay.action.ACTION_CONSUME_SUCCESS"),
                Context.RECEIVER_NOT_EXPORTED);
        // This test class holds the @Subscribe method. It is unregistered in tearDown because the
        // default bus is shared.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        app.unregisterReceiver(pages);
        EntranceStandIns.leave(app);
    }

    /**
     * The AID bytes spell the AID constant. DATA is 0x02 followed by 0x00000370, which is 880 fen,
     * the same as the money extra, so the parsed and the unparsed paths both give 880.
     */
    private static Intent transaction(String action, String secureElement) {
        return new Intent(action)
                .putExtra("android.nfc.extra.SECURE_ELEMENT_NAME", secureElement)
                .putExtra("android.nfc.extra.AID", new byte[]{(byte) 0xA0, 0x00, 0x00, 0x06, 0x32, 0x01, 0x01, 0x05})
                .putExtra("android.nfc.extra.DATA", new byte[]{0x02, 0x00, 0x00, 0x03, 0x70})
                .putExtra("com.android.nfc.consumption.money", "880");
    }

    @Test
    public void transactionOnTheEmbeddedSeBroadcastsTheConsume() {
        app.sendBroadcast(transaction("com.ralvelor.action.TRANSACTION_DETECTED", "eSE1"));
        EntranceStandIns.await(() -> consumed != null && event != null);

        // the SDK does not parse it here, so the intent's own amount is taken, as a consume (1000)
        assertEquals(AID, consumed.getStringExtra("key_aid"));
        assertEquals(880L, consumed.getLongExtra("key_trade_amount", 0));
        assertEquals("1000", consumed.getStringExtra("key_trade_type"));
        // With no parse there is no balance, so it is reported as -1.
        assertEquals(-1L, consumed.getLongExtra("key_balance", 0));
        assertEquals("0", consumed.getStringExtra("key_card_type"));
        assertEquals(AID, event.consumeInfo.aid);
    }

    @Test
    public void theTransitIssuerParsesTheTransaction() throws Exception {
        // the issuer reads the transaction data: its type (1 byte) and amount (fen, 4 bytes), taken
        // from a balance of 100.00
        BackendStandIn issuer = new BackendStandIn();
        // Reads the hex data as it arrives. For "0200000370", trans_type is 2, the amount is 0x370
        // = 880, and the balance is 10000 - 880 = 9120.
        issuer.answer("/consumeParse", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                String data = req.getString("data");
                return "{\"result_code\":\"0\",\"data\":{\"instance_id\":\"" + req.getString("instance_id")
                        + "\",\"trans_type\":\"" + Integer.parseInt(data.substring(0, 2), 16) + "\",\"amount\":\""
                        + Integer.parseInt(data.substring(2, 10), 16) + "\",\"balance\":\""
                        + (10000 - Integer.parseInt(data.substring(2, 10), 16)) + "\"}}";
            } catch (Exception e) {
                // A malformed request gets an error code. The receiver then falls back to the
                // intent's amount, and the balance check fails.
                return "{\"result_code\":\"-2\"}";
            }
        });
        // Points the transit SDK at the issuer. It is cleared in finally, so no later test reaches
        // the closed server.
        System.setProperty("wallet.snowball", BackendAddress.get());
        try {
            app.sendBroadcast(transaction("com.ralvelor.action.TRANSACTION_DETECTED", "eSE1"));
            // The wait must end before the issuer is closed, since the parse goes through it.
            EntranceStandIns.await(() -> consumed != null);
        } finally {
            System.clearProperty("wallet.snowball");
            issuer.close();
        }

        // the parsed consume of a transit card (1): 0x370 fen paid, the rest left
        assertEquals(880L, consumed.getLongExtra("key_trade_amount", 0));
        // 10000 - 880 = 9120.
        assertEquals(9120L, consumed.getLongExtra("key_balance", 0));
        assertEquals("1000", consumed.getStringExtra("key_trade_type"));
        assertEquals("1", consumed.getStringExtra("key_card_type"));
    }

    @Test
    public void transactionsNotFromTheEmbeddedSeAreLeftAlone() throws Exception {
        // the SIM's applets are not the wallet's; the plain framework action carries no source here
        app.sendBroadcast(transaction("com.ralvelor.action.TRANSACTION_DETECTED", "SIM1"));
        app.sendBroadcast(transaction("android.nfc.action.TRANSACTION_DETECTED", "eSE1"));
        // then one on the eSE: only that one reaches the pages
        app.sendBroadcast(transaction("com.ralvelor.action.TRANSACTION_DETECTED", "eSE1")
                .putExtra("com.android.nfc.consumption.money", "120"));
        EntranceStandIns.await(() -> consumed != null);
        // Gives the two ignored broadcasts time to arrive, so a stray delivery would be counted
        // before the assert.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, consumes.get());
        assertEquals(120L, consumed.getLongExtra("key_trade_amount", 0));
    }
}
