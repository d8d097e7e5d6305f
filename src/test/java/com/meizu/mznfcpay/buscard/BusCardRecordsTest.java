package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.meizu.mznfcpay.buscard.event.BusCardRefreshEvent;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.sync.BusOrderSyncService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * A transit card's records: the order sync service asks the operator's server for the card's
 * orders and keeps those since the card was last opened in the trade table.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardRecordsTest {
    private static final String AID = "535A542E57414C4C45542E454E56";

    private Application app;
    private BackendStandIn backend;
    private final List<String> queried = new ArrayList<>();
    /**
     * The service posts its refresh event from its own thread while the test thread polls this
     * count, so the field is volatile.
     */
    private volatile int refreshes;

    @Subscribe
    public void onEvent(BusCardRefreshEvent event) {
        refreshes++;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        backend = new BackendStandIn();
        // newest first: a top-up, the card opening, then an order of an earlier opening
        backend.answer("/bus/v1.0/order/get-order-records.do", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                queried.add(req.optString("target_id") + " " + req.optString("app_code") + " " + req.optString("order_category"));
            } catch (Exception e) {
                queried.add("bad request " + call.body);
            }
            // T-0 is older than the opening order O-1, so it belongs to an earlier opening.
            return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"orders\":["
                    + "{\"sp_order_no\":\"T-2\",\"order_status\":\"0000\",\"order_type\":2,\"order_time\":\"2026-12-10 10:00:00\",\"order_amount\":2000},"
                    + "{\"sp_order_no\":\"O-1\",\"order_status\":\"0000\",\"order_type\":1,\"order_time\":\"2026-12-01 09:00:00\",\"order_amount\":1000},"
                    + "{\"sp_order_no\":\"T-0\",\"order_status\":\"0000\",\"order_type\":2,\"order_time\":\"2025-01-01 09:00:00\",\"order_amount\":500}]}}";
        });
        // The test is registered so that the refresh events are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.close();
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    @Test
    public void orderSyncKeepsTheOrdersSinceTheCardWasOpened() throws Exception {
        // MeizuPayApp's start prepares the transit service proxy on the main thread
        shadowOf(Looper.getMainLooper()).idle();

        // the card sync starts the service for each transit card, with the card's city code
        BusOrderSyncService.startSync(app, AID, "0755");
        // startSync only records a start request; the service is then built from that intent and
        // driven by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        ServiceController<BusOrderSyncService> controller = Robolectric.buildService(BusOrderSyncService.class, started);
        // Start flags 0 and start id 1.
        controller.create().startCommand(0, 1);
        // the service works on its own thread and posts the refresh event when it is done
        long end = System.currentTimeMillis() + 20000;
        // Stops at the first refresh event or after 20 s.
        while (refreshes == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A single query is made: the card's AID as target_id, the city code as app_code, and
        // order_category "all".
        assertEquals("[" + AID + " 0755 all]", queried.toString());
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Provider.tradeUri,
                new String[]{"order_no", "trade_type", "trade_amount", "card_aid", "pay_channel"}, null, null, "order_no")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2) + "/"
                        + (AID.equals(c.getString(3)) ? "card" : c.getString(3)) + "/" + c.getString(4));
            }
        }
        // the order of the earlier opening is not kept
        assertEquals("[O-1/1/1000/card/02, T-2/2/2000/card/02]", rows.toString());
    }
}
