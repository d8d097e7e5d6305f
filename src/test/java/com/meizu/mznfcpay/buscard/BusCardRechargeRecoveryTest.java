package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.UnfinishedRechargeOrdersCheckJob;
import com.meizu.mznfcpay.buscard.job.se.CardTopupJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Recovering a recharge that was paid but never loaded onto the card: the check finds the unfinished
 * recharge order on the operator's server and records it, and the top-up is run again under that
 * order, which completes the trade.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardRechargeRecoveryTest {
    private static final String AID = "535A542E57414C4C45542E454E56";

    private Application app;
    private BackendStandIn backend;
    private final List<String> operations = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the trade table so tradeStatus sees only the rows written by the check.
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        backend = new BackendStandIn();
        // a finished recharge, then one paid but not loaded (1001)
        backend.answer("/bus/v1.0/order/get-order-records.do", call ->
                "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"orders\":["
                + "{\"sp_order_no\":\"R-8\",\"order_status\":\"0000\",\"order_type\":2,\"order_time\":\"2026-12-09 10:00:00\",\"order_amount\":1000},"
                + "{\"sp_order_no\":\"R-9\",\"order_status\":\"1001\",\"order_type\":2,\"order_time\":\"2026-12-10 10:00:00\",\"order_amount\":2000}]}}");
        backend.answer("/bus/v1.0/scripts/scripts-ota.do", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                // Records extra_info so the test can see the phone number carried with the top-up.
                operations.add(req.optString("operation") + " " + req.optString("sp_order_no") + " " + req.optString("extra_info"));
            } catch (Exception e) {
                operations.add("bad request");
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        // MeizuPayApp's start prepares the transit service proxy on the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.close();
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    /**
     * Polls for up to 20 s until the value is not null, idling the main looper each time. It
     * returns null on timeout, which assertNotNull then reports.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    private String tradeStatus(String orderNo) {
        try (Cursor c = app.getContentResolver().query(Provider.tradeUri, new String[]{"trade_status", "trade_type"},
                "order_no = ?", new String[]{orderNo}, null)) {
            // Gives "type/status"; for example "2/1001" is order type 2 with status 1001. Gives
            // null when the order has no row.
            return c.moveToFirst() ? c.getString(1) + "/" + c.getString(0) : null;
        }
    }

    @Test
    public void unfinishedRechargeIsFoundAndToppedUpAgain() throws Exception {
        AtomicReference<Result> check = new AtomicReference<>();
        JobManager.getInstance().addJob(new UnfinishedRechargeOrdersCheckJob(AID, "0755", null, check::set));
        Result found = await(check::get);
        assertNotNull(found);
        assertTrue(found.isSuccess());
        // R-8 is already finished with status "0000", so only R-9 is reported as unfinished.
        assertEquals("R-9", found.getData());
        // The check writes the unfinished order with the server's type and status.
        assertEquals("2/1001", tradeStatus("R-9"));

        AtomicReference<SnbResultModel> topup = new AtomicReference<>();
        // the top-up names the card holder's phone number to the issuer
        SeJobManager.getInstance().addJob(CardTopupJob.newOnlyCardTopupJob(AID, "R-9", "0755", "13800138000", topup::set));
        assertTrue(await(topup::get).isSuccess());
        // await treats null as "not yet", so the status check is mapped to the string on a match
        // and to null otherwise.
        assertEquals("2/0000", await(() -> "2/0000".equals(tradeStatus("R-9")) ? "2/0000" : null));
        // Exactly one top-up runs, under R-9, and the phone number goes in extra_info as mob_num.
        assertEquals("[topup R-9 {\"mob_num\":\"13800138000\"}]", operations.toString());
    }
}
