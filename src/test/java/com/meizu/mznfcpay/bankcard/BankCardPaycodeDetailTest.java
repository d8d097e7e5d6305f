/*
 * Inserts a pay-code card row through the app's content provider, reads it back with CardRowMapper
 * and opens BankPaycodeDetailActivity with the card that comes back. It then checks the header,
 * the trade list, the hidden delete item and the link to the full trade list. No server is
 * involved: setUp empties the trade table, and tearDown removes this card's rows and the trades,
 * so the shared database carries nothing into other tests.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.BankPaycodeDetailActivity;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The bank pay code's detail page: a stored card row of type 41 (the bank pay code) is read as
 * that card and opens its page, which lists the pay code's trades and offers no delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardPaycodeDetailTest {
    /**
     * tearDown deletes card rows by this aid only, and queryByAid is read from its first match, so
     * no other test should store a card under it.
     */
    private static final String AID = "A0000003330101PAYCODE";
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Emptied first so the list's item count reflects only the trade this test inserts.
        resolver.delete(Provider.tradeUri, null, null);
    }

    @After
    public void tearDown() {
        resolver.delete(Provider.cardUri, "card_aid=?", new String[]{AID});
        resolver.delete(Provider.tradeUri, null, null);
    }

    /**
     * The card goes through the provider and back, so CardRowMapper decides the card's class and
     * type from the stored row rather than this method; the cursor is closed once readCard
     * returns.
     */
    private BaseCardItem storedPaycode() {
        BankPaycodeCardItem card = new BankPaycodeCardItem();
        card.setCardAid(AID);
        card.setCardName("UnionPay code");
        card.setCardStatus(1);
        resolver.insert(Provider.cardUri, card.toContentValues());
        try (Cursor cursor = CardRowMapper.queryByAid(app, AID)) {
            assertTrue(cursor.moveToFirst());
            return CardRowMapper.readCard(cursor);
        }
    }

    @Test
    public void theStoredPayCodeOpensItsPageWithItsTradesAndNoDelete() throws Exception {
        BaseCardItem card = storedPaycode();
        assertTrue(card instanceof BankPaycodeCardItem);
        assertEquals(41, card.getCardType());
        // a code payment is stored under the bank card that paid it: the page lists it all the same
        resolver.insert(Provider.tradeUri, new TradeItem("2026-12-02 09:30:00", "Coffee shop", 1800, "1",
                "qr-1", "0000", "A000000333010101").toContentValues("upay"));

        BankPaycodeDetailActivity page = Robolectric.buildActivity(BankPaycodeDetailActivity.class,
                BaseCardDetailActivity.createIntent(app, card, BankPaycodeDetailActivity.class)).setup().get();
        assertFalse(page.isFinishing());
        // The stored name and the unset service number are not what the page shows; both displayed
        // values come from the page itself for this card type.
        assertEquals(app.getString(R.string.bank_paycode),
                ((TextView) page.findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals("95516", ((TextView) page.findViewById(R.id.tv_service_number)).getText().toString());

        RecyclerView trades = page.findViewById(R.id.trade_list);
        // Each check idles the main looper first, so adapter updates posted after the background
        // load run before the count is read.
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return trades.getAdapter() != null && trades.getAdapter().getItemCount() > 0;
        }, "the pay code's trades are listed");

        // The menu callbacks are invoked by hand on a RoboMenu, so any visibility set in either
        // callback is in place when the delete item is read.
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        page.onPrepareOptionsMenu(menu);
        assertFalse("the pay code cannot be deleted", menu.findItem(R.id.delete_item).isVisible());

        page.findViewById(R.id.tv_trade_detail).performClick();
        // Only the intent is recorded; the trade list activity itself is never started.
        Intent list = shadowOf(page).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(TradesListActivity.class.getName(), list.getComponent().getClassName());
    }
}
