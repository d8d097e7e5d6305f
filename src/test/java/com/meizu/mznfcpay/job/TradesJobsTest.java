/*
 * Exercises TradesSyncJob and TradesUploadJob end to end. setUp signs the app with a certificate
 * from the test resources, sets an IMEI, empties the card and trade tables, adds one bus card and
 * opens a BackendStandIn that answers trade queries by card type. run() queues a job on JobManager
 * and idles the main looper until the job's callback fills the AtomicReference, failing after 15
 * seconds. Tests then read rows back through TradeDao or a provider query, and inspect
 * backend.lastCall to see what was sent.
 */
package com.meizu.mznfcpay.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Trade records go between the phone's trade table and the backend's records through the trade jobs. */
@RunWith(RobolectricTestRunner.class)
public class TradesJobsTest {
    /**
     * AID of the bus card row and of every trade the backend returns for a card type other than
     * 60.
     */
    private static final String BUS_AID = "A00000063201010510009156000014A1";
    /**
     * AID of the card_type 60 row and of the wallet trades.
     */
    private static final String DCEP_AID = "D156000101";

    private BackendStandIn backend;
    private ContentResolver resolver;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted and an IMEI set so the identity of the phone can be read for
        // the signed requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // the app as installed: signed, so its signed requests carry the certificate's digest
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            // The package record is edited in place, so the app sees the certificate when it reads
            // its own signatures.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        resolver = app.getContentResolver();
        resolver.delete(Provider.cardUri, null, null);
        resolver.delete(Provider.tradeUri, null, null);
        // The bus card's number 31040000123 is what the upload later sends as cardNo.
        addCard(BUS_AID, 1, "31040000123", null);
        backend = new BackendStandIn();
        // the backend's records: one trade per queried card, or per wallet for digital currency
        backend.answer("/trade/queryTrades.do", call -> {
            // cardType 60 gets two wallet trades, W1 and W9, so the sync must drop the one for a
            // wallet the phone lacks. Any other type gets one trade whose order number is o-
            // followed by the request's aid field.
            String type = call.form.get("cardType");
            if ("60".equals(type)) {
                return "{\"code\":200,\"message\":\"\",\"value\":[" + trade(type, "W1", "o-W1") + ","
                        + trade(type, "W9", "o-W9") + "]}";
            }
            return "{\"code\":200,\"message\":\"\",\"value\":[" + trade(type, null, "o-" + call.form.get("aid")) + "]}";
        });
        // Uploads always succeed unless a test changes the status of this path.
        backend.answer("/trade/uploadTrades.do", call -> "{\"code\":200,\"message\":\"\",\"value\":null}");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Builds one trade object: for type 60 it uses DCEP_AID and adds the walletId, for any other
     * type it uses BUS_AID with no walletId. The amount is sent as the string 250.
     */
    private static String trade(String cardType, String walletId, String orderNo) {
        return "{\"transactionIdentifier\":\"t-" + orderNo + "\",\"cardType\":\"" + cardType + "\",\"aid\":\""
                + ("60".equals(cardType) ? DCEP_AID : BUS_AID) + "\",\"amount\":\"250\",\"transactionDate\":\"2026-12-01 08:00:00\","
                + "\"merchantName\":\"Metro Line 1\",\"billClassification\":\"transit\",\"orderNo\":\"" + orderNo
                + "\",\"tradeType\":\"2\",\"tradeStatus\":\"1005\"" + (walletId == null ? "" : ",\"walletId\":\"" + walletId + "\"") + "}";
    }

    /**
     * ext_data may be null; the wallet card stores its walletId there as JSON.
     */
    private void addCard(String aid, int type, String number, String extData) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_type", type);
        card.put("card_status", 1);
        card.put("card_activate_status", 2);
        card.put("card_number", number);
        card.put("ext_data", extData);
        resolver.insert(Provider.cardUri, card);
    }

    /**
     * Blocks until the job's callback sets answer, idling the main looper every 20 ms in case the
     * callback is posted there, and fails after 15 seconds. A callback that reported null could
     * not be told apart from no report, and would run into the timeout.
     */
    private static Object run(AbsMeizuPayJob<Boolean> job, AtomicReference<Object> answer) throws Exception {
        JobManager.getInstance().addJob(job);
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("job did not report");
            }
            Thread.sleep(20);
        }
        return answer.get();
    }

    private static Object sync(int cardType, String aid) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // answer::set is the callback, so the Boolean the job reports is what run returns.
        return run(new TradesSyncJob(answer::set).setCardType(cardType).setAid(aid), answer);
    }

    private static Object uploadRetry() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // withRetry makes the job send the trades that are stored and not yet uploaded; the first
        // argument is null here.
        return run(new TradesUploadJob(null, answer::set).withRetry(), answer);
    }

    private List<TradeItem> stored(String orderNo) {
        // Matches on order_no, the value set both by the backend's answers and by addBusTrade.
        return new TradeDao(app).queryTrades("order_no=?", new String[]{orderNo});
    }

    @Test
    public void syncStoresTheCardsTradesOnce() throws Exception {
        // The card is synced twice, and the second run must not add a second row for the same
        // order number.
        assertEquals(Boolean.TRUE, sync(1, BUS_AID));
        // the query names the phone's available cards
        assertEquals(BUS_AID, backend.lastCall.form.get("aids"));
        assertEquals(Boolean.TRUE, sync(1, BUS_AID));

        List<TradeItem> trades = stored("o-" + BUS_AID);
        assertEquals(1, trades.size());
        TradeItem t = trades.get(0);
        assertEquals(BUS_AID, t.getCardAid());
        assertEquals(250, t.getTradeAmount());
        assertEquals("Metro Line 1", t.getLocation());
        assertEquals("transit", t.getBillClassification());
        // Trades fetched from the backend are stored already marked as uploaded.
        assertTrue(t.isUploaded());
    }

    @Test
    public void walletTradesAreKeptOnlyForTheWalletsOnThePhoneAndAFailedQueryReportsFalse() throws Exception {
        // The wallet card's ext_data names only W1, so of the two wallet trades only o-W1 is kept.
        addCard(DCEP_AID, 60, null, "{\"walletId\":\"W1\",\"issuerId\":\"B01\"}");
        assertEquals(Boolean.TRUE, sync(60, DCEP_AID));
        assertEquals(1, stored("o-W1").size());
        assertEquals("W1", stored("o-W1").get(0).getWalletId());
        assertEquals(0, stored("o-W9").size());

        // A 500 status on the query makes the sync report FALSE and store nothing for the bus
        // card.
        backend.status("/trade/queryTrades.do", 500);
        assertEquals(Boolean.FALSE, sync(1, BUS_AID));
        assertEquals(0, stored("o-" + BUS_AID).size());
    }

    private void addBusTrade(String orderNo, int amount) {
        // The row is stored under the bus_pay pay channel and not marked as uploaded, so the retry
        // upload picks it up.
        resolver.insert(Provider.tradeUri, new TradeItem("2026-12-02 09:30:00", "Bus 42", amount, "2", orderNo,
                "1005", BUS_AID).toContentValues("bus_pay"));
    }

    @Test
    public void retryUploadSendsTheStoredBusTradesOnceAndMarksThemUploaded() throws Exception {
        addBusTrade("bus-1", 200);
        addBusTrade("bus-2", 350);
        assertEquals(Boolean.TRUE, uploadRetry());

        // The trades field is a JSON array in insertion order. Each entry carries the order number
        // as transactionIdentifier, the card's number as cardNo and the amount as a string, so 200
        // is sent as "200".
        JSONArray sent = new JSONArray(backend.lastCall.form.get("trades"));
        assertEquals(2, sent.length());
        JSONObject first = sent.getJSONObject(0);
        assertEquals("bus-1", first.getString("transactionIdentifier"));
        assertEquals("31040000123", first.getString("cardNo"));
        assertEquals("200", first.getString("amount"));
        assertTrue(stored("bus-2").get(0).isUploaded());
        // The upload must leave the pay_channel column intact; it is read straight from the
        // provider because TradeItem is not used to check it.
        try (Cursor c = resolver.query(Provider.tradeUri, new String[]{"pay_channel"}, "order_no=?", new String[]{"bus-1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("bus_pay", c.getString(0));
        }

        // A second retry finds nothing left to send. The request still goes out with an empty
        // array, and the job reports TRUE.
        assertEquals(Boolean.TRUE, uploadRetry());
        assertEquals(0, new JSONArray(backend.lastCall.form.get("trades")).length());
    }

    @Test
    public void failedUploadLeavesTheTradesForTheNextRetry() throws Exception {
        addBusTrade("bus-3", 120);
        // With uploads failing, the job reports FALSE and the row stays not uploaded for a later
        // retry.
        backend.status("/trade/uploadTrades.do", 500);
        assertEquals(Boolean.FALSE, uploadRetry());
        assertFalse(stored("bus-3").get(0).isUploaded());
    }
}
