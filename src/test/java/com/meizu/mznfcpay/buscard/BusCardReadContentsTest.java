package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.ReadCardContentsJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reading a transit card's contents after an order: the TSM runs the read on the card's applet,
 * unless the order is already recorded as done; a card number that is not the stored card's is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardReadContentsTest {
    private static final String AID = "5943542E55534552";
    private static final String CARD_NO = "31049000012345";

    private Application app;
    private BackendStandIn backend;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        // Leaves exactly one card row holding AID before the card is inserted.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        ContentValues card = new ContentValues();
        card.put("card_aid", AID);
        card.put("card_name", "Shenzhen Tong");
        card.put("card_type", 1);
        card.put("card_status", 1);
        // The job compares its card number with this stored one, and a different number is
        // refused.
        card.put("card_number", CARD_NO);
        card.put("virtual_card_ref_id", AID);
        app.getContentResolver().insert(Provider.cardUri, card);
        backend = new BackendStandIn();
        // One endpoint serves both TSM paths, so the read is recorded whichever path the job uses.
        BackendStandIn.Endpoint tsm = call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                asked.add(req.optString("operation") + " " + req.optString("instance_id") + " "
                        + req.optString("sp_order_no") + " " + req.optString("app_code") + " " + req.opt("order_amount"));
            } catch (Exception e) {
                asked.add("bad request");
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"read\"}";
        };
        backend.answer(EntranceStandIns.TSM_OTA, tsm);
        backend.answer(EntranceStandIns.TSM_SCRIPT, tsm);
    }

    @After
    public void tearDown() {
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // One test inserts a trade row, so the trade table is cleared as well.
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        EntranceStandIns.leave(app);
    }

    /**
     * Returns the callback's result. This is still null if the wait ended without a callback.
     */
    private static SnbResultModel read(ReadCardContentsJob job, AtomicReference<SnbResultModel> answer) {
        SeJobManager.getInstance().addJob(job);
        EntranceStandIns.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theTsmReadsTheCardOfTheOrder() {
        AtomicReference<SnbResultModel> answer = new AtomicReference<>();
        // The order number, the code "0755", the card number and the amount 5000 must all reach
        // the TSM request, as the expected string shows.
        SnbResultModel result = read(new ReadCardContentsJob(AID, "order-1", "1", "0755", CARD_NO, answer::set)
                .setOrderAmount(5000), answer);

        assertTrue(result.isSuccess());
        assertEquals("[readCard " + AID + " order-1 0755 5000]", asked.toString());
    }

    @Test
    public void aDoneOrderOrAnotherCardNeedsNoTsm() {
        // Records order-2 for the card with status "0000", so the job finds the order done and
        // succeeds without the TSM.
        app.getContentResolver().insert(Provider.tradeUri,
                new TradeItem("2026-01-02 18:00", "", 5000, "1", "order-2", "0000", AID).toContentValues("02"));
        AtomicReference<SnbResultModel> done = new AtomicReference<>();
        assertTrue(read(new ReadCardContentsJob(AID, "order-2", "1", "0755", CARD_NO, done::set), done).isSuccess());

        AtomicReference<SnbResultModel> other = new AtomicReference<>();
        // The card number 99999 is not the stored card's number, so the job fails without a TSM
        // call.
        assertFalse(read(new ReadCardContentsJob(AID, "order-3", "1", "0755", "99999", other::set), other).isSuccess());
        // Neither job reached the TSM.
        assertEquals("[]", asked.toString());
    }
}
