/*
 * Seeds the trade provider with three trades, two on one card AID and one on another, then opens
 * TradesListActivity through its two intents and reads back the rows its RecyclerView lays out.
 * shownRows waits for the list's adapter to appear, forces a layout so row views exist, and turns
 * each row into its time, name, amount and status texts. The tests check that the per-card intent
 * filters by AID and that the all-cards intent lists every trade with the latest first. They also
 * check that a row's detail page takes its help line from the card stored for that trade's AID,
 * and that an adapter built with false binds its first row not clickable.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardTradeDetailActivity;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.trade.adapter.TradeItemAdapter;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The trade records screen as a card's detail screen and the personal center open it, over the
 * trades kept in the trade provider; a trade's detail gives the help line of the trade's own card.
 */
@RunWith(RobolectricTestRunner.class)
public class TradesListActivityTest {
    /**
     * Two of the three seeded trades carry this AID, so the per-card list for it has two rows.
     */
    private static final String AID = "A0000003330101";
    /**
     * Only the bus trade carries this AID, so it shows in the all-cards list and not in the
     * per-card one.
     */
    private static final String OTHER_AID = "A0000006320101";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The trade table is emptied before saving, so rows left by an earlier test cannot change
        // the expected counts of 2 and 3.
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        // The assertions below show amounts stored in hundredths: 5000 is displayed as 50 and 300
        // as -3. The row's type string is shown in place of the stored name.
        new TradeDao(app).saveTrades(Arrays.asList(
                new TradeItem("2026-01-01 12:00", "Metro Line 1", 300, "1000", "order-1", "", AID),
                new TradeItem("2026-01-02 18:00", "", 5000, "2", "order-2", "1002", AID),
                new TradeItem("2026-01-03 09:00", "Bus 42", 200, "1000", "order-3", "", OTHER_AID)), null);
    }

    @After
    public void tearDown() {
        // Only card rows are removed here, since storeCard is what adds them; trades are cleared
        // at the start of each setUp instead.
        app.getContentResolver().delete(Provider.cardUri, null, null);
    }

    /**
     * Returns one array per visible row holding the time, name, amount and status texts, with an
     * empty status when the discount view is not visible.
     */
    private static List<String[]> shownRows(TradesListActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Polls up to 100 times, idling the main looper and sleeping 50 ms while there is still no
        // adapter. It therefore waits at most about 5 s before laying out whatever is there.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() == null) Thread.sleep(50);
        }
        // A RecyclerView creates row views only when laid out, so it is measured and laid out at
        // 1080x1920. Only rows that fit this height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The status is read only when visible, so a trade with no status compares equal to
            // "".
            TextView status = row.findViewById(R.id.trade_discount_tv);
            rows.add(new String[]{
                    ((TextView) row.findViewById(R.id.trade_time_tv)).getText().toString(),
                    ((TextView) row.findViewById(R.id.trade_name_tv)).getText().toString(),
                    ((TextView) row.findViewById(R.id.trade_money_tv)).getText().toString(),
                    status.getVisibility() == View.VISIBLE ? status.getText().toString() : ""});
        }
        return rows;
    }

    @Test
    public void aCardsTradesAreListedWithTheirPlaceAmountAndStatus() throws Exception {
        BusCardItem card = new BusCardItem();
        card.setCardAid(AID);
        TradesListActivity activity = Robolectric.buildActivity(TradesListActivity.class,
                TradesListActivity.createIntent(app, card)).setup().get();

        List<String[]> rows = shownRows(activity);

        // Only the two trades on AID are listed, and the later recharge comes before the earlier
        // consumption.
        assertEquals(2, rows.size());
        // Expected for the recharge row: its empty stored name is replaced by the recharge type
        // string, 5000 is shown as "50", and it shows the failed-recharge status.
        assertEquals(Arrays.asList("2026-01-02 18:00", app.getString(R.string.trade_desc_consume_type_recharge),
                "50", app.getString(R.string.trade_desc_recharge_failed)), Arrays.asList(rows.get(0)));
        assertEquals(Arrays.asList("2026-01-01 12:00", app.getString(R.string.trade_desc_consume_type_consume),
                "-3", ""), Arrays.asList(rows.get(1)));
    }

    @Test
    public void thePersonalCenterEntryListsTheTradesOfEveryCard() throws Exception {
        // newIntent carries no card, so the list is not filtered by AID.
        TradesListActivity activity = Robolectric.buildActivity(TradesListActivity.class,
                TradesListActivity.newIntent(app)).setup().get();

        List<String[]> rows = shownRows(activity);

        assertEquals(3, rows.size());
        // The trade on OTHER_AID is the latest of the three, so it comes first.
        assertEquals("2026-01-03 09:00", rows.get(0)[0]);
    }

    @Test
    public void aTradeOfTheAllCardsListGivesItsOwnCardsHelpLine() throws Exception {
        // a transit card with its service line, and a DCEP card without one
        storeCard(OTHER_AID, 1, "96225");
        // The card on AID is stored with a null service phone.
        storeCard(AID, 60, null);
        TradesListActivity activity = Robolectric.buildActivity(TradesListActivity.class,
                TradesListActivity.newIntent(app)).setup().get();
        // Called only to wait for the adapter and lay out rows, so that the clicks by position
        // below find their trades.
        shownRows(activity);

        // the rows: Bus 42 (the transit card's), then the DCEP card's
        assertTrue(helpLineOfRow(activity, 0).contains("96225"));
        // Row 1 is a trade of the card stored without a service phone, so its help line must not
        // contain this number.
        assertFalse(helpLineOfRow(activity, 1).contains("95516"));
    }

    @Test
    public void anAdapterWhoseFirstItemIsNotClickableBindsItNotClickable() {
        // Queries every trade with no projection, selection or sort order.
        android.database.Cursor trades = app.getContentResolver().query(Provider.tradeUri, null, null, null, null);
        // The third argument false is what leaves the bound first row not clickable, as the
        // assertion below expects.
        TradeItemAdapter adapter = new TradeItemAdapter(app, trades, false);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(new android.widget.FrameLayout(app), 0);
        adapter.onBindViewHolder(first, 0);
        // The cursor is closed only after binding, because the adapter reads the row from it
        // during onBindViewHolder.
        trades.close();
        assertFalse(first.itemView.isClickable());
    }

    /**
     * Inserts a card row holding only its AID, type and service phone; a null servicePhone is put
     * as a null value.
     */
    private void storeCard(String aid, int type, String servicePhone) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_type", type);
        card.put("service_phone", servicePhone);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /**
     * Clicks the row through onItemClick with null parent and view, builds
     * BankCardTradeDetailActivity from the intent that click started, and returns the text of its
     * contact field.
     */
    private String helpLineOfRow(TradesListActivity list, int position) {
        list.onItemClick(null, null, position, 0);
        // getNextStartedActivity takes the oldest intent not yet read, so each call gets the
        // intent its own click started.
        Intent detail = shadowOf(list).getNextStartedActivity();
        BankCardTradeDetailActivity page = Robolectric.buildActivity(BankCardTradeDetailActivity.class, detail)
                .setup().get();
        return ((TextView) page.findViewById(R.id.tv_contact_cs)).getText().toString();
    }
}
