/*
 * Robolectric tests that move a bus card off and onto the phone through ShiftOutBusCardAction and
 * ShiftInBusCardAction against a stubbed backend and SE manager. Each stubbed endpoint appends a
 * short string to steps as it is called, and EventBus delivers the shift statuses into events and
 * inEvents. The tests poll, idling the main looper each pass, until a final step or status
 * appears, and then compare the recorded sequences and the card table. The tests show status 0
 * followed by 1 on success, and 0 followed by 2 when the move is undone.
 */
package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.Gson;
import com.meizu.mznfcpay.buscard.action.ShiftInBusCardAction;
import com.meizu.mznfcpay.buscard.action.ShiftOutBusCardAction;
import com.meizu.mznfcpay.buscard.event.ShiftInEvent;
import com.meizu.mznfcpay.buscard.event.ShiftOutEvent;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.BackendStandIn;

import com.meizu.tsmagent.se.SEManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moving a Shenzhen Tong card between phones. Out: the card's transfer data goes to the wallet
 * server, a shift-out order is placed with the operator, the operator's server takes the applet off
 * the SE under that order, the card leaves the card table and the wallet server is told the move is
 * done. In: the card waiting on the wallet server is locked for this phone, a shift-in order is
 * placed, the security domain is made and the applet put back under that order, the balance is
 * topped back up under a second order, and the wallet server is told the move is done.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardShiftTest {
    /**
     * Used as card_aid, virtual_card_ref_id and the waiting card's instance_id, so the stored
     * card, the upload and the shift-in all refer to one card.
     */
    private static final String AID = "535A542E57414C4C45542E454E56";

    private Application app;
    /**
     * Its type matches the authenticator added in setUp; its token token-1 shows up as
     * access_token in the update steps.
     */
    private final Account account = new Account("flyme-user", "com.meizu.account");
    private BackendStandIn backend;
    /**
     * Copy-on-write lists, because stub answers and event handlers add from worker threads while
     * the test thread reads them in its polling loops.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /**
     * One entry per backend call in arrival order, so assertions check both which calls were made
     * and their sequence.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();

    private final List<Integer> inEvents = new CopyOnWriteArrayList<>();

    /**
     * Reached only while this instance is registered, from setUp until tearDown.
     */
    @Subscribe
    public void onEvent(ShiftOutEvent event) {
        events.add(event.status);
    }

    @Subscribe
    public void onEvent(ShiftInEvent event) {
        inEvents.add(event.status);
    }

    /**
     * Returns null when the text is not JSON or lacks the name, so a step then reads with "null"
     * and the assertion shows what was missing.
     */
    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name, null);
        } catch (Exception e) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Empty card and trade tables, so cardStored() and the status check see only this test's
        // row.
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        // the app as installed on a phone: signed, with the phone's identity readable
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        backend = new BackendStandIn();
        // Records the instance_id inside the data form field, giving "upload <AID>" for the
        // shift-out.
        backend.answer("/oauth/bus/uploadTransferData.do", call -> {
            steps.add("upload " + field(call.form.get("data"), "instance_id"));
            return "{\"code\":200,\"message\":\"\",\"value\":\"ok\"}";
        });
        backend.answer("/oauth/bus/updateTransferData.do", call -> {
            // Records op, order_id and the token, for example "update 0 SO-OUT-1 token-1" when a
            // shift-out completes.
            steps.add("update " + field(call.form.get("data"), "op") + " " + field(call.form.get("data"), "order_id") + " " + call.form.get("access_token"));
            return "{\"code\":200,\"message\":\"\",\"value\":\"ok\"}";
        });
        // An empty order history for the card.
        backend.answer("/bus/v1.0/order/get-order-records.do", call -> "{\"result_code\":\"0\",\"data\":{\"orders\":[]}}");
        // order numbers by type: 4 shift out, 5 shift in, 6 the shift-in top-up
        backend.answer("/bus/v1.0/order/get-order-no.do", call -> {
            // Type 4 yields SO-OUT-1 and any other type yields SO-IN-<type>, so the shift-in gets
            // SO-IN-5 and its top-up SO-IN-6.
            String type = field(call.body, "order_type");
            steps.add("order " + type);
            return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"sp_order_no\":\""
                    + ("4".equals(type) ? "SO-OUT-1" : "SO-IN-" + type) + "\"}}";
        });
        // the card moved off the other phone, waiting for this one
        backend.answer("/oauth/bus/getTransferData.do", call -> {
            steps.add("list");
            // One unlocked card under order SO-OUT-1; the shift-in's update steps carry that order
            // id.
            return "{\"code\":200,\"message\":\"\",\"value\":[{\"instance_id\":\"" + AID
                    + "\",\"order_id\":\"SO-OUT-1\",\"locked\":false}]}";
        });
        backend.answer("/ota", call -> {
            // Records just the operation, which the shift-in shows as createamsd.
            steps.add(field(call.body, "operation"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        backend.answer("/bus/v1.0/scripts/scripts-ota.do", call -> {
            // Records the operation with its order number, for example "shiftout SO-OUT-1" or
            // "shiftin SO-IN-5".
            steps.add(field(call.body, "operation") + " " + field(call.body, "sp_order_no"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        // the SE as the app holds it once started (an earlier test may have let it go)
        SEManager manager = SEManager.getInstance(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The manager is rebuilt when it is bound to another context or has no reader 0; cleanData
        // comes first so getInstance makes a fresh one, and idling runs its start-up.
        if (SEManager.getContext() != RuntimeEnvironment.getApplication() || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(RuntimeEnvironment.getApplication(), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Registered after the stubs are in place, so every status from this test's actions
        // reaches the lists.
        EventBus.getDefault().register(this);
        // signed in: moving a card needs the account's token
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAuthenticator("com.meizu.account");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "basic", "token-1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Unregistering stops later test instances from receiving this one's events through the
        // shared default bus.
        EventBus.getDefault().unregister(this);
        AccountManager.get(app).removeAccountExplicitly(account);
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    private boolean cardStored() {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"},
                "card_aid = ?", new String[]{AID}, null)) {
            // True when at least one row with the AID exists.
            return c.moveToFirst();
        }
    }

    /** Stores the opened card (status 1) and reads it back as the card list does. */
    private BusCardItem storeOpenCard() {
        ContentValues card = new ContentValues();
        card.put("card_aid", AID);
        card.put("card_name", "Shenzhen Tong");
        card.put("card_type", 1);
        card.put("card_status", 1);
        card.put("virtual_card_ref_id", AID);
        app.getContentResolver().insert(Provider.cardUri, card);
        // Read back with the mapper's own columns; card_type 1 makes the mapped row a BusCardItem.
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, CardRowMapper.columns,
                "card_aid = ?", new String[]{AID}, null)) {
            c.moveToFirst();
            return (BusCardItem) CardRowMapper.readCard(c);
        }
    }

    @Test
    public void shiftOutRemovesTheCardUnderItsOrderAndReportsTheMove() throws Exception {
        ShiftOutBusCardAction.startShiftOut(storeOpenCard());
        long end = System.currentTimeMillis() + 30000;
        // Ends on the completing update or on the failure status 2, with a 30 s limit; sleeping
        // between idles lets the worker threads move on.
        while (!(steps.toString().contains("update") || events.contains(2)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("[0, 1]", events.toString());
        // Upload, order, removal under that order, then completion with op 0, all in this exact
        // sequence.
        assertEquals("[upload " + AID + ", order 4, shiftout SO-OUT-1, update 0 SO-OUT-1 token-1]", steps.toString());
        assertFalse(cardStored());
    }

    @Test
    public void anEmptyShiftOutOrderNumberPutsTheCardBack() throws Exception {
        // Replaces setUp's answer for this path with an empty order number.
        backend.answer("/bus/v1.0/order/get-order-no.do", call -> {
            steps.add("order " + field(call.body, "order_type"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"sp_order_no\":\"\"}}";
        });
        ShiftOutBusCardAction.startShiftOut(storeOpenCard());
        long end = System.currentTimeMillis() + 30000;
        // Success is not expected here, so only status 2 ends the wait.
        while (!events.contains(2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // the card is back in its old status and nothing was taken off the SE
        assertEquals("[0, 2]", events.toString());
        assertFalse(steps.toString().contains("shiftout"));
        // Status 1 is the value storeOpenCard wrote.
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_status"},
                "card_aid = ?", new String[]{AID}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void shiftInPutsTheCardBackUnderItsOrdersAndReportsTheMove() throws Exception {
        // The waiting card as the app list describes it; this local shadows the app field.
        GetAppListModel.App app = new Gson().fromJson("{\"instance_id\":\"" + AID
                + "\",\"card_name\":\"Shenzhen Tong\",\"card_type\":1}", GetAppListModel.App.class);

        ShiftInBusCardAction.shiftInByApp(app);
        long end = System.currentTimeMillis() + 30000;
        // Waits for the final shift-in status, whether success 1 or failure 2.
        while (!(inEvents.contains(1) || inEvents.contains(2)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the server is told of the finished move while the top-up runs
        end = System.currentTimeMillis() + 10000;
        // The op-3 update can arrive after the status event, so it gets its own wait.
        while (!steps.toString().contains("update 3") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("[0, 1]", inEvents.toString());
        List<String> sorted = new ArrayList<>(steps);
        // The top-up and the final update run concurrently and their order varies, so the full set
        // is compared sorted and the fixed leading steps are checked by index.
        Collections.sort(sorted);
        assertEquals("[comptopup SO-IN-6, createamsd, list, order 5, order 6, shiftin SO-IN-5, "
                + "update 1 SO-OUT-1 token-1, update 3 SO-OUT-1 token-1]", sorted.toString());
        // steps that follow each other run in that order
        assertEquals(0, steps.indexOf("list"));
        assertEquals(1, steps.indexOf("update 1 SO-OUT-1 token-1"));
        assertEquals(2, steps.indexOf("order 5"));
        // The card is back in the table once the shift-in completes.
        assertTrue(cardStored());
    }
}
