package com.meizu.mznfcpay.personalcenter.trades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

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
 * trades kept in the trade provider.
 */
@RunWith(RobolectricTestRunner.class)
public class TradesListActivityTest {
    private static final String AID = "A0000003330101";
    private static final String OTHER_AID = "A0000006320101";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        new TradeDao(app).saveTrades(Arrays.asList(
                new TradeItem("2026-01-01 12:00", "Metro Line 1", 300, "1000", "order-1", "", AID),
                new TradeItem("2026-01-02 18:00", "", 5000, "2", "order-2", "1002", AID),
                new TradeItem("2026-01-03 09:00", "Bus 42", 200, "1000", "order-3", "", OTHER_AID)), null);
    }

    private static List<String[]> shownRows(TradesListActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() == null) Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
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

        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("2026-01-02 18:00", app.getString(R.string.trade_desc_consume_type_recharge),
                "50", app.getString(R.string.trade_desc_recharge_failed)), Arrays.asList(rows.get(0)));
        assertEquals(Arrays.asList("2026-01-01 12:00", app.getString(R.string.trade_desc_consume_type_consume),
                "-3", ""), Arrays.asList(rows.get(1)));
    }

    @Test
    public void thePersonalCenterEntryListsTheTradesOfEveryCard() throws Exception {
        TradesListActivity activity = Robolectric.buildActivity(TradesListActivity.class,
                TradesListActivity.newIntent(app)).setup().get();

        List<String[]> rows = shownRows(activity);

        assertEquals(3, rows.size());
        assertEquals("2026-01-03 09:00", rows.get(0)[0]);
    }
}
