/*
 * Checks the pay account's trade records in three ways. The first test follows a paid code to a
 * stored trade, then opens the trade list and the detail activity of its first row. The second
 * deletes one account's trades through PayAccountDao while another account's trade stays. The
 * third checks that the adapter's amount binding clears the text when a reused row gets a trade
 * without an amount. Each test begins with PayCodeStandIns.phone and ends with leave.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayAccountTradeDetailActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayAccountTradeListActivity;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay account's trades: a payment the partner engine reports is stored for the account
 * (PayAccountDao), listed newest first on the trade list, and shown in full on its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAccountTradesTest {
    private Application app;

    @Before
    public void setUp() {
        app = PayCodeStandIns.phone(126);
    }

    @After
    public void tearDown() {
        PayCodeStandIns.leave(app);
    }

    @Test
    public void aReportedPaymentIsListedAndShownInFull() throws Exception {
        PayCodeStandIns.engineIssuesCodes();
        PayAccountInfo account = PayCodeStandIns.boundAccount(app);
        PayAccountPaymentFragment page = PayCodeStandIns.openPayPage(account);
        // Waits on the shown code text instead of an event, because this class registers no
        // EventBus subscriber.
        PayCodeStandIns.waitFor(() -> page.getView().<TextView>findViewById(R.id.tv_code).getText().length() > 0,
                "the code shows");
        // The same value the payment test expects as the first issued code.
        PayCodeStandIns.PAID.add("280000000000000001");
        // Polls the stored trade count, and closes each cursor so the repeated polls leave none
        // open.
        PayCodeStandIns.waitFor(() -> {
            android.database.Cursor c = PayAccountDao.queryTrades(app, null, null);
            int n = c.getCount();
            c.close();
            return n == 1;
        }, "the trade is stored");

        // The AliCardItem wraps the bound account, so the list opens on that account's trades.
        PayAccountTradeListActivity list = Robolectric.buildActivity(PayAccountTradeListActivity.class,
                PayAccountTradeListActivity.createIntent(app, new AliCardItem(account))).setup().get();
        RecyclerView rows = list.findViewById(android.R.id.list);
        PayCodeStandIns.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, "the trade is listed");
        // Measure and layout give the RecyclerView a size so it creates its rows, and idle runs
        // the pending main-thread work; without this, getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        ((com.meizu.mznfcpay.trade.BaseTradeListActivity<?>) list).onItemClick(rows, rows.getChildAt(0), 0, 0);
        // assertNotNull fails if no detail intent was started.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(PayAccountTradeDetailActivity.class.getName(), detail.getComponent().getClassName());

        PayAccountTradeDetailActivity shown = Robolectric.buildActivity(PayAccountTradeDetailActivity.class, detail).setup().get();
        // The detail page shows the merchant name, the amount through consume_amount_format, the
        // order number "biz-" plus the code, and the trade time.
        assertEquals("Corner Shop", this.<TextView>view(shown, R.id.tv_trade_detail_address).getText().toString());
        assertEquals(app.getString(R.string.consume_amount_format, "12.00"),
                this.<TextView>view(shown, R.id.tv_trade_detail_amount).getText().toString());
        assertEquals("biz-280000000000000001", this.<TextView>view(shown, R.id.tv_trade_detail_order_number).getText().toString());
        assertEquals("2026-12-14 10:00:00", this.<TextView>view(shown, R.id.tv_trade_detail_time).getText().toString());
    }

    @Test
    public void removingTheAccountsTradesLeavesOtherAccountsTrades() {
        PayAccountInfo account = PayCodeStandIns.boundAccount(app);
        PayAccountDao dao = new PayAccountDao(app);
        com.meizu.mznfcpay.alipaycode.model.PayResultModel paid = new com.meizu.mznfcpay.alipaycode.model.PayResultModel();
        paid.originAmount = "3.00";
        paid.realAmount = "3.00";
        // saveTrade reports true once the row is written; the model only has its two amounts set.
        assertTrue(dao.saveTrade(account, paid));
        // A second account with type ALIBUS and userId "2088001" owns the other row.
        PayAccountInfo other = new PayAccountInfo.Builder()
                .setAccountType(com.meizu.mznfcpay.db.Provider.PayAccountType.ALIBUS).setUserId("2088001").build();
        assertTrue(dao.saveTrade(other, paid));
        // deleteTrades returns the number of rows it removed, so 1 means only this account's row
        // went.
        assertEquals(1, dao.deleteTrades(account));
        // Selects by account_type, with the ALIBUS value passed as a string argument.
        android.database.Cursor left = PayAccountDao.queryTrades(app, "account_type=?",
                new String[]{String.valueOf(com.meizu.mznfcpay.db.Provider.PayAccountType.ALIBUS.getValue())});
        assertEquals(1, left.getCount());
        left.close();
        // Removes the other row too, and checks that it was the only one left.
        assertEquals(1, dao.deleteTrades(other));
    }

    @Test
    public void aRowReusedForATradeWithoutAnAmountShowsNoOldAmount() {
        com.meizu.mznfcpay.trade.adapter.PayAccountTradeAdapter adapter =
                new com.meizu.mznfcpay.trade.adapter.PayAccountTradeAdapter(app, null);
        TextView amount = new TextView(app);
        // First binds "12.00" into the TextView, as if the row had shown an earlier trade.
        adapter.bindAmount(new com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo.Builder().setRealAmount("12.00").build(), amount);
        adapter.bindAmount(new com.meizu.mznfcpay.alipaycode.db.PayAccountTradeInfo.Builder().build(), amount);
        // Binding a trade with no real amount must clear the text instead of keeping "12.00".
        assertEquals("", amount.getText().toString());
    }

    @SuppressWarnings("unchecked")
    private <V> V view(android.app.Activity a, int id) {
        return (V) a.findViewById(id);
    }
}
