/*
 * show builds a SettingsActivity as the host and creates the fragment for a card type. It hands
 * the card over with startPayment before committing the fragment into the content view, then idles
 * the main looper so view creation and posted work run. payable gives any card item an AID, card
 * status 1, activate status 2 and the unlocked state. The tests check the mapping from card type
 * to class, the pay view of each page, the bus page's error view, the postRunnable delay, and the
 * entrance page's guide and page name.
 */
package com.meizu.mznfcpay.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardPaymentFragment;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.ui.payment.BusCardPaymentFragment;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.EntranceCardPaymentFragment;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The payment page of each card type opens with its pay view and takes its card. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentFragmentTest {

    private static CardPaymentFragment show(int cardType, BaseCardItem item) {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CardPaymentFragment fragment = CardPaymentFragment.createCardFragment(cardType);
        // The card is given before commitNow, so the fragment already has it when its view is
        // created.
        fragment.startPayment(item);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "payment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Generic, so each test keeps its concrete card type when passing the item on.
     */
    private static <T extends BaseCardItem> T payable(T item) {
        item.setCardAid("A0000003330101");
        item.setCardStatus(1);
        item.setActivateStatus(2);
        item.setLock(false);
        return item;
    }

    @Test
    public void createsOneFragmentPerCardType() {
        assertTrue(CardPaymentFragment.createCardFragment(0) instanceof BankCardPaymentFragment);
        assertTrue(CardPaymentFragment.createCardFragment(1) instanceof BusCardPaymentFragment);
        assertTrue(CardPaymentFragment.createCardFragment(4) instanceof EntranceCardPaymentFragment);
    }

    @Test
    public void bankCardPageShowsPayView() {
        CardPaymentFragment fragment = show(0, payable(new BankCardItem()));
        View payView = fragment.getView().findViewById(R.id.bc_pay_view);
        assertNotNull(payView);
        assertEquals(View.VISIBLE, payView.getVisibility());
        // Right after showing, the bank page reports false from getCurrentPayCode.
        assertFalse(fragment.getCurrentPayCode());
    }

    @Test
    public void busCardPageShowsTapToPay() {
        CardPaymentFragment fragment = show(1, payable(new BusCardItem()));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.bc_pay_view).getVisibility());
        // Without an NFC controller the card cannot become the default card, so the page ends on
        // the error with its retry.
        View error = fragment.getView().findViewById(R.id.pay_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // After stopPayment the bus page also reports false from getCurrentPayCode.
        fragment.stopPayment();
        assertFalse(fragment.getCurrentPayCode());
    }

    @Test
    public void aPostedTaskRunsAfterTheDelayItWasGiven() {
        CardPaymentFragment fragment = show(4, payable(new EntranceCardItem()));
        boolean[] ran = {false};
        // Posted with a 1000 ms delay: it has not run after 500 ms of looper time and has run
        // after 1000 ms.
        fragment.postRunnable(() -> ran[0] = true, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(ran[0]);
    }

    @Test
    public void entranceCardPageShowsGuide() {
        CardPaymentFragment fragment = show(4, payable(new EntranceCardItem()));
        assertNotNull(fragment.getView().findViewById(R.id.entrance_card_pay_guide));
        assertEquals("EntranceCardPayment", fragment.getPageName());
    }
}
