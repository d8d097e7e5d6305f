package com.meizu.mznfcpay.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.PayCodeStandIns;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.alipaycode.ui.activity.AlibusAccountDetailActivity;
import com.meizu.mznfcpay.cardlist.cardstack.container.AllCardListContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment pages of the pay account and the transit-code account in the card list hold the
 * account's detail entry: shown on the transit-code page, where it opens the account's details;
 * hidden on the pay account's page while its pay code is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAccountDetailEntryTest {
    /**
     * Paired with PayCodeStandIns.leave in tearDown.
     */
    private final Application app = PayCodeStandIns.phone(126);

    @After
    public void tearDown() {
        PayCodeStandIns.leave(app);
    }

    @Test
    public void theTransitAccountsDetailEntryOpensItsDetailsAndThePayAccountsHidesWhileItsCodeShows() throws Exception {
        // Also sets up the signed-in account and replaces the card table with the single bank
        // card.
        AllCardListActivityTest.phoneWithBankCard();
        PayCodeStandIns.engineIssuesCodes();
        PayCodeStandIns.boundAccount(app);
        AlibusDeeplinkModel link = new AlibusDeeplinkModel();
        // Saving an Alibus account built from this deeplink gives card class 2 its transit-code
        // account.
        link.deeplink = "alipays://platformapi/startapp?appId=200011235";
        PayAccountDao dao = new PayAccountDao(app);
        dao.saveAccount(dao.buildAlibusAccount(link));

        // card class 1 lists the pay account: its code shows at once, and the entry hides meanwhile
        View payEntry = openCardPage(1).getView().findViewById(R.id.card_detail_tv);
        // INVISIBLE and disabled: the entry keeps its space but a tap does nothing.
        assertEquals(View.INVISIBLE, payEntry.getVisibility());
        assertFalse(payEntry.isEnabled());

        // card class 2 lists the transit-code account: its entry shows and opens the account's details
        AllCardListFragment busList = openCardPage(2);
        View busEntry = busList.getView().findViewById(R.id.card_detail_tv);
        assertTrue(busEntry.isShown());
        // Drops screens started while opening the list, so the next one read is the one the tap
        // opened.
        shadowOf(busList.getActivity()).clearNextStartedActivities();
        busEntry.performClick();
        assertEquals(AlibusAccountDetailActivity.class.getName(),
                shadowOf(busList.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the card list of the class and taps its card: the list showing the card's payment page. */
    private AllCardListFragment openCardPage(int cardClass) throws Exception {
        // A fresh activity for each card class.
        AllCardListActivity list = Robolectric.buildActivity(AllCardListActivity.class,
                new Intent(app, AllCardListActivity.class).putExtra("card_class", cardClass)).setup().get();
        AllCardListFragment fragment = AllCardListActivityTest.awaitCardList(list);
        ((AllCardListContainer) fragment.getView().findViewById(R.id.all_card_list_container))
                .getTaskStackView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
