/*
 * Stores trades through TradeDao into the trade provider and reads them back through the
 * CursorLoader that TradeQuery builds for one card AID. The tests check that only the given card's
 * trades come back, newest first, limited to one row when singleItem is set. They also check that
 * pending top-ups and refunds are left out, that saving works from a worker thread, and that an
 * empty AID gets no loader. The trade table is emptied before each test.
 */
package com.meizu.mznfcpay.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.dao.TradeQuery;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The trade records a card's detail and list screens load: trades stored through {@link TradeDao}
 * into the trade provider, read back through the loaders of {@link TradeQuery}.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
    private static final String AID = "A0000003330101";
    private static final String OTHER_AID = "A0000006320101";

    @Before
    public void setUp() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(Provider.tradeUri, null, null);
    }

    /**
     * Calls loadInBackground directly on the test thread instead of going through a LoaderManager,
     * maps every row with TradeQuery.fromCursor, and closes the cursor.
     */
    private static List<TradeItem> load(String aid, boolean singleItem) {
        CursorLoader loader = (CursorLoader) TradeQuery.loaderForCardAid(aid, singleItem);
        Cursor cursor = loader.loadInBackground();
        List<TradeItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(TradeQuery.fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    private static List<String> orderNos(List<TradeItem> items) {
        List<String> orderNos = new ArrayList<>();
        for (TradeItem item : items) {
            orderNos.add(item.getOrderNo());
        }
        return orderNos;
    }

    @Test
    public void theDetailScreenGetsTheNewestTradeOfItsCardOnly() {
        // order-4 is the newest trade of all, but it belongs to OTHER_AID, so for AID the newest
        // is order-3 from 2026-01-03.
        new TradeDao(RuntimeEnvironment.getApplication()).saveTrades(Arrays.asList(
                new TradeItem("20260101120000", "Metro Line 1", 300, "1", "order-1", "1001", AID),
                new TradeItem("20260103090000", "Bus 42", 200, "1", "order-3", "1001", AID),
                new TradeItem("20260104100000", "Metro Line 2", 400, "1", "order-4", "1001", OTHER_AID)), null);

        // singleItem true limits the result to the single newest row.
        List<TradeItem> newest = load(AID, true);

        assertEquals(Arrays.asList("order-3"), orderNos(newest));
        assertEquals("Bus 42", newest.get(0).getLocation());
        assertEquals(200, newest.get(0).getTradeAmount());
    }

    @Test
    public void topUpsAndRefundsStillPendingAreHiddenAndOthersShown() {
        // Rows with type "4" or "5" and state "1006" are filtered out, while type "1" with "1006"
        // and type "4" with "1001" stay. The survivors come back newest first: pay-pending at
        // 15:00, then topup-done at 14:00.
        new TradeDao(RuntimeEnvironment.getApplication()).saveTrades(Arrays.asList(
                new TradeItem("20260101120000", "", 5000, "4", "topup-pending", "1006", AID),
                new TradeItem("20260101130000", "", 5000, "5", "refund-pending", "1006", AID),
                new TradeItem("20260101140000", "", 5000, "4", "topup-done", "1001", AID),
                new TradeItem("20260101150000", "", 300, "1", "pay-pending", "1006", AID)), null);

        assertEquals(Arrays.asList("pay-pending", "topup-done"), orderNos(load(AID, false)));
    }

    @Test
    public void tradesSavedOffTheMainThreadAreStored() throws Exception {
        // Saves from a separate thread and joins it before reading, so the rows must be stored by
        // the time saveTrades returns on that thread.
        Thread worker = new Thread(() -> new TradeDao(RuntimeEnvironment.getApplication()).saveTrades(Arrays.asList(
                new TradeItem("20260101120000", "Metro Line 1", 300, "1", "order-1", "1001", AID)), null));
        worker.start();
        worker.join();

        assertEquals(Arrays.asList("order-1"), orderNos(load(AID, false)));
    }

    @Test
    public void aLoaderNeedsACardAid() {
        // An empty AID yields null rather than a loader.
        assertNull(TradeQuery.loaderForCardAid("", false));
    }
}
