/*
 * setUp empties the card table, makes this app the default payment app, brings the card list up
 * and pauses it, drains every recorded activity start, then sleeps past the one-second debounce.
 * fieldEvent sends one broadcast, runs the main looper and returns the next started activity, so a
 * null result means the event was ignored. The tests change one condition at a time: a field event
 * within the debounce window, a default card being set, another wallet being the system payment
 * default.
 */
package com.meizu.mznfcpay.quickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.meizu.mznfcpay.cardlist.AllCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.util.DefaultCardUtils;
import com.meizu.mznfcpay.util.PaymentDefaultUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NFC service's reader-field broadcasts bring up the quick-pay card list. */
@RunWith(RobolectricTestRunner.class)
public class NfcFieldReceiverTest {
    private static final String FIELD_ON = "com.android.nfc_extras.action.RF_FIELD_ON_DETECTED";
    private static final String FIELD_OFF = "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With no card rows there is no default card, which would otherwise suppress the card
        // list.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        PaymentDefaultUtils.setDefaultPaymentApp(app);
        // the card list is not on screen (an earlier test may have left one resumed)
        Robolectric.buildActivity(AllCardListActivity.class, AllCardListActivity.createIntent(app, 0, false))
                .setup().pause();
        // Drained so that fieldEvent sees only the start caused by its own broadcast.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what that start asked for
        }
        // the field events are debounced over one second, across receivers
        Thread.sleep(1100);
    }

    private Intent fieldEvent(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fieldOnOpensQuickPayCardList() {
        Intent started = fieldEvent(FIELD_ON);
        assertNotNull(started);
        assertEquals(AllCardListActivity.class.getName(), started.getComponent().getClassName());
        CardListInitParams params = started.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        // The field-on path opens the list in quick-pay mode 2, where the pay-page action uses
        // mode 1, and with card class 0.
        assertEquals(2, params.quickPayMode);
        assertEquals(0, started.getIntExtra("card_class", -1));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as a receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void fieldIsIgnoredRightAfterAnotherWithDefaultCardOrWhenNotDefaultPaymentApp() throws Exception {
        // A field-off event also opens the debounce window, so the field-on right after it is
        // dropped even though the actions differ.
        fieldEvent(FIELD_OFF);
        assertNull(fieldEvent(FIELD_ON));
        // Waits out the window so the next checks fail only for their own reason.
        Thread.sleep(1100);

        ContentValues card = new ContentValues();
        card.put("card_aid", "A000000333010101");
        card.put("card_type", 0);
        app.getContentResolver().insert(Provider.cardUri, card);
        // With a card stored as the default card, a field-on event opens nothing.
        DefaultCardUtils.setDefaultCardAid("A000000333010101");
        assertNull(fieldEvent(FIELD_ON));

        // The default card is cleared, and another wallet's component is made the system NFC
        // payment default; this app then ignores the field too.
        DefaultCardUtils.setDefaultCardAid(null);
        Settings.Secure.putString(app.getContentResolver(), "nfc_payment_default_component",
                "com.other.wallet/.PayService");
        assertNull(fieldEvent(FIELD_ON));
    }
}
