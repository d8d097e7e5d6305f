/*
 * Opens BankCardPaymentFragment in a SettingsActivity host for a bank card whose applet is
 * installed on the secure element, then drives a payment. An OK screen-lock result makes the card
 * ready and activated on the element. A transaction broadcast then reaches the fragment as a
 * consume event, and the fragment ends the payment a few seconds later. ConsumeWatcher is
 * registered on the default EventBus around each test to observe that same event; a second test
 * checks that a locked card hides the pay view.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardPaymentFragment;
import com.meizu.mznfcpay.receiver.ConsumeReceiver;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SecureElement;

import java.time.Duration;

/** Paying with a bank card: verify, the card as temporary default, and the wait for the consume. */
@RunWith(RobolectricTestRunner.class)
public class BankCardPaymentTest {
    private static final String AID = "A0000003330101010000000000000301";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SecureElement.getDefault().installApplet(AID);
        WalletConnection.connect(app);
        EventBus.getDefault().register(consumed);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(consumed);
        WalletConnection.leave(app);
        SecureElement.getDefault().deleteApplet(AID);
    }

    /** Sees the consume event the payment page waits for. */
    public static final class ConsumeWatcher {
        /**
         * Volatile because a POSTING subscriber runs on whichever thread posts the event, while
         * the test reads the field from its own polling.
         */
        volatile ConsumeReceiver.ConsumeSuccessEvent event;

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onConsume(ConsumeReceiver.ConsumeSuccessEvent e) {
            event = e;
        }
    }

    /**
     * Field initialisers run when the test instance is created, so the watcher exists before setUp
     * registers it.
     */
    private final ConsumeWatcher consumed = new ConsumeWatcher();

    private BankCardPaymentFragment open(BankCardItem card) {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Index 0 must yield a BankCardPaymentFragment or the cast fails; startPayment runs before
        // the fragment is attached, so the card is set before its lifecycle starts.
        BankCardPaymentFragment page = (BankCardPaymentFragment) CardPaymentFragment.createCardFragment(0);
        page.startPayment(card);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "payment").commitNow();
        // commitNow creates the fragment's view, and the idle then runs whatever the fragment
        // posted to the main looper before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Only the lock flag differs between the two tests; the aid is the applet that setUp installs.
     */
    private static BankCardItem card(boolean locked) {
        BankCardItem card = new BankCardItem();
        card.setCardAid(AID);
        card.setVirtualCardRefId("pay-1");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        card.setLock(locked);
        return card;
    }

    @Test
    public void verifiedCardPaysUntilTheConsumeArrives() throws Exception {
        BankCardPaymentFragment page = open(card(false));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.bc_pay_view).getVisibility());
        assertFalse(page.getCurrentPayCode());

        // the screen-lock check answers OK: the card becomes the default on the SE while waiting
        page.onActivityResult(3, Activity.RESULT_OK, null);
        WalletConnection.waitFor(page::getCurrentPayCode, "the card is ready to pay");
        // Shows that the fragment switched the card on the secure element, not just its own ready
        // flag.
        assertTrue(SecureElement.getDefault().isActivated(AID));

        // the terminal reads the card: the NFC service reports the transaction on the eSE
        app.sendBroadcast(new Intent("com.ralvelor.action.TRANSACTION_DETECTED")
                .putExtra("android.nfc.extra.SECURE_ELEMENT_NAME", "eSE1")
                .putExtra("android.nfc.extra.AID", hex(AID))
                .putExtra("android.nfc.extra.DATA", new byte[]{0x01})
                .putExtra("com.android.nfc.consumption.money", "1250"));
        WalletConnection.waitFor(() -> consumed.event != null, "the consume reaches the payment page");
        assertEquals(1250, consumed.event.consumeInfo.tradeAmount);
        // the page shows the payment done and stops a moment later, long before its 60 s wait ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("the payment ends a moment after the consume", page.getCurrentPayCode());
    }

    @Test
    public void lockedCardCannotPay() {
        BankCardPaymentFragment page = open(card(true));
        assertEquals(View.GONE, page.getView().findViewById(R.id.bc_pay_view).getVisibility());
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "A01F" into 0xA0 and 0x1F; a trailing odd
     * character is dropped by the halved length, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
