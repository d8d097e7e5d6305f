package com.meizu.mznfcpay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.meizu.mznfcpay.CardStateController;
import com.meizu.mznfcpay.alipaycode.PaymentTracker;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages as the push service delivers them: the MESSAGE broadcast to PushMsgReceiver, which
 * hands the text through PushMsgHandler to PushMsgService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Application app;

    /** Sees the pay-code push that the payment tracker waits for. */
    public static final class PaymentWatcher {
        /**
         * Written by the subscriber and read by the test's wait, so it is volatile. With
         * ThreadMode.POSTING the event arrives on whichever thread posted it, which may not be the
         * test thread.
         */
        volatile PaymentTracker.PushMessage message;
        /**
         * Counting the deliveries lets a test show that a dropped message posted nothing, rather
         * than being overwritten by a later one.
         */
        final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onPush(PaymentTracker.PushMessage m) {
            message = m;
            count.incrementAndGet();
        }
    }

    private final PaymentWatcher payments = new PaymentWatcher();

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        // The default EventBus is shared by the whole process. The watcher is registered for each
        // test and unregistered in tearDown, so it never sees another test's posts.
        EventBus.getDefault().register(payments);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(payments);
        EntranceStandIns.leave(app);
    }

    /** The push service's broadcast; returns the service start it led to, run as the system runs it. */
    private Intent push(String message) {
        // Clears starts left over from setUp, so the start read below can only come from this
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", message));
        // Runs the receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the broadcast led to no service start, for example when the message was
        // dropped.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(PushMsgService.class.getName(), started.getComponent().getClassName());
            // Robolectric records a service start but never runs it, so the service is built and
            // started here with the recorded intent (flags 0, start id 1).
            Robolectric.buildService(PushMsgService.class, started).create().startCommand(0, 1);
        }
        return started;
    }

    @Test
    public void remoteWipeoutResetsTheBankCardsUntilTheWalletReportsThemWiped() {
        ContentValues card = new ContentValues();
        card.put("card_aid", "A0000003330101010000000000000301");
        card.put("virtual_card_ref_id", "pay-1");
        card.put("card_type", 0);
        card.put("card_status", 1);
        card.put("card_activate_status", 2);
        // An activated bank card, so the wipe has a card to mark.
        app.getContentResolver().insert(Provider.cardUri, card);

        assertNotNull(push("{\"code\":0,\"message\":\"wipe\",\"type\":\"upay\","
                + "\"value\":{\"sp_id\":\"sp-1\",\"event\":\"WIPEOUT\",\"infoId\":\"i-1\"}}"));
        // the wipe runs on the job queue: the bank card is marked removed and waits for the wallet
        EntranceStandIns.await(() -> cardStatus("pay-1") == 5);
        // The wipe stays in progress until the wallet confirms it.
        assertTrue(CardStateController.isWiping());

        // the wallet reports the bank cards wiped on the SE: the wipe is over
        app.sendBroadcast(new Intent("com.meizu.intent.MP_WIPE_BANK_SUCCESS").putExtra("virtualCardRefId", "pay-1"));
        // Runs the wipe-success receiver before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CardStateController.isWiping());
    }

    @Test
    public void payCodePushReachesThePaymentTrackerAndAnIncompleteOneIsDropped() {
        // without all four keys the message is not read
        push("{\"type\":\"alipay\",\"value\":\"trade-1\"}");
        push("{\"code\":0,\"message\":\"consume alipay\",\"value\":\"trade-2\",\"type\":\"alipay\"}");
        EntranceStandIns.await(() -> payments.message != null);
        assertEquals("trade-2", payments.message.getMessage());
        // A count of 1, not 2, shows that the first message posted nothing.
        assertEquals(1, payments.count.get());
    }

    private int cardStatus(String refId) {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_status"},
                "virtual_card_ref_id=?", new String[]{refId}, null)) {
            // Returns -1 when no row matches, so the wait keeps polling instead of failing.
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
