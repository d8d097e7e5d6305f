/*
 * Stores a bank card and one trade under the card's aid, opens TradesListActivity for the card,
 * taps the first row and checks field by field the BankCardTradeDetailActivity that the tap
 * starts. A second test opens the detail page with a bare intent and expects it to finish at once.
 * Both tables are emptied before and after each test, so the list holds only the trade stored
 * here.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardTradeDetailActivity;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bank card's trade list (the shared trade list) opens the detail of a trade. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTradeDetailTest {
    private static final String AID = "A0000003330101020063020000000301";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clear();
    }

    @After
    public void tearDown() {
        clear();
    }

    /**
     * Deletes every card and trade row, not only this test's rows, so the list shows only what the
     * test stores.
     */
    private void clear() {
        app.getContentResolver().delete(Provider.cardUri, null, null);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    /**
     * Polls for up to 15 s, idling the main looper on each pass so work posted there runs, and
     * fails if the row never appears; the ref id queried must match the one set here.
     */
    private BankCardItem bankCard() throws InterruptedException {
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId("vc-trade-1");
        card.setCardAid(AID);
        card.setCardName("Test Bank DEBIT");
        card.setCardNumber("6222********7890");
        card.setServiceNumber("95500");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        BankCardDao.saveCard(card);
        // written off the main thread when asked on it
        long end = System.currentTimeMillis() + 15000;
        BankCardItem saved = null;
        while (saved == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            saved = BankCardDao.queryByRefId(app, "vc-trade-1");
            Thread.sleep(20);
        }
        assertNotNull(saved);
        return saved;
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingATradeOfTheCardShowsItsDetail() throws Exception {
        BankCardItem card = bankCard();
        // The trade shares the card's aid, and its merchant is empty, which is why the detail
        // falls back to the card name; the stored amount 1250 is shown as 12.5, i.e. divided by
        // 100.
        new TradeDao(app).saveTrade(new TradeItem("2026-12-01 08:30:00", "", 1250, "2",
                "ORDER-20261201-1", "0000", AID), "01");
        TradesListActivity list = Robolectric.buildActivity(TradesListActivity.class,
                TradesListActivity.createIntent(app, card)).setup().get();

        // the list loads its rows off the main thread; a tap opens the detail once the row is there
        long end = System.currentTimeMillis() + 15000;
        Intent detail = null;
        while (detail == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Clicks position 0 with no parent or view, so the activity must act on the position
            // alone; while the row is not loaded the click starts nothing and the loop tries
            // again.
            list.onItemClick(null, null, 0, 0);
            detail = shadowOf(list).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("the trade's detail opens", detail);
        assertEquals(BankCardTradeDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Built from the intent the list started, so the page gets exactly the extras the list
        // passes.
        BankCardTradeDetailActivity page = Robolectric.buildActivity(BankCardTradeDetailActivity.class, detail)
                .setup().get();
        assertFalse(page.isFinishing());
        assertEquals("12.5", text(page, R.id.tv_trade_detail_amount));
        assertEquals("ORDER-20261201-1", text(page, R.id.tv_trade_detail_order_number));
        assertEquals("2026-12-01 08:30:00", text(page, R.id.tv_trade_detail_time));
        assertEquals("without a merchant the card names the place", "Test Bank DEBIT",
                text(page, R.id.tv_trade_detail_address));
        assertEquals(View.GONE, page.findViewById(R.id.layout_discount).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bottom_button_root_layout).getVisibility());
        // 95500 is the service number stored on the card in bankCard.
        assertTrue("the bank's own service line", text(page, R.id.tv_contact_cs).contains("95500"));
    }

    @Test
    public void withoutATradeTheDetailCloses() {
        // An intent with no extras makes the page finish during setup.
        BankCardTradeDetailActivity page = Robolectric.buildActivity(BankCardTradeDetailActivity.class,
                new Intent(app, BankCardTradeDetailActivity.class)).setup().get();
        assertTrue(page.isFinishing());
    }
}
