package com.meizu.mznfcpay.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.ui.activity.BusShiftOutConfirmActivity;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.tsmagent.se.SEManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list of bus cards that can be moved off the phone: it shows the stored cards that may be
 * shifted out, picking one opens the confirmation, and confirming there runs the shift-out and hands
 * the moved card's instance id back to the list, which returns it to its opener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftableBusCardListActivityTest {
    /**
     * Both are stored as bus cards; OTHER_AID is the one put in the filter.
     */
    private static final String AID = "535A542E57414C4C45542E454E56";
    private static final String OTHER_AID = "A00000063201010510009156000014A1";

    private Application app;
    private final Account account = new Account("flyme-user", "com.meizu.account");
    private BackendStandIn backend;
    private final List<String> steps = new CopyOnWriteArrayList<>();

    /**
     * The named field of a JSON text as a string, or null if it is absent or the text is not JSON;
     * a null becomes "null" in steps.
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
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        backend = new BackendStandIn();
        // Each backend answer records a step; the test asserts the recorded order.
        backend.answer("/oauth/bus/uploadTransferData.do", call -> {
            steps.add("upload " + field(call.form.get("data"), "instance_id"));
            return "{\"code\":200,\"message\":\"\",\"value\":\"ok\"}";
        });
        backend.answer("/oauth/bus/updateTransferData.do", call -> {
            steps.add("update " + field(call.form.get("data"), "op"));
            return "{\"code\":200,\"message\":\"\",\"value\":\"ok\"}";
        });
        backend.answer("/bus/v1.0/order/get-order-records.do", call -> "{\"result_code\":\"0\",\"data\":{\"orders\":[]}}");
        backend.answer("/bus/v1.0/order/get-order-no.do", call -> {
            steps.add("order " + field(call.body, "order_type"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"sp_order_no\":\"SO-OUT-1\"}}";
        });
        backend.answer("/ota", call -> {
            steps.add(field(call.body, "operation"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        backend.answer("/bus/v1.0/scripts/scripts-ota.do", call -> {
            steps.add(field(call.body, "operation"));
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        // SEManager is a singleton: if it is bound to another test's application or has no reader
        // 0, its data is cleaned and it is rebuilt for this application.
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AccountManager accounts = AccountManager.get(app);
        // The authenticator is registered before the account and token are added.
        shadowOf(accounts).addAuthenticator("com.meizu.account");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "basic", "token-1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Removes the account and clears the card and trade tables so the next test starts without
        // them.
        AccountManager.get(app).removeAccountExplicitly(account);
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    /**
     * A bus card (type 1, status 1) whose ref id is its AID.
     */
    private void storeBusCard(String aid, String name) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", 1);
        card.put("card_status", 1);
        card.put("virtual_card_ref_id", aid);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /**
     * True if any row has this AID.
     */
    private boolean cardStored(String aid) {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"},
                "card_aid = ?", new String[]{aid}, null)) {
            return c.moveToFirst();
        }
    }

    @Test
    public void pickingAShiftableCardMovesItOutAndReturnsItsInstanceId() throws Exception {
        storeBusCard(AID, "Shenzhen Tong");
        storeBusCard(OTHER_AID, "Lingnan Tong");
        // the opener already holds the second card elsewhere: it is left off the list
        ArrayList<String> filter = new ArrayList<>();
        filter.add(OTHER_AID);
        ActivityController<ShiftableBusCardListActivity> list = Robolectric.buildActivity(
                ShiftableBusCardListActivity.class,
                new Intent(app, ShiftableBusCardListActivity.class).putStringArrayListExtra("FILTER_CARD_AIDS", filter))
                .setup();
        ListView listView = list.get().findViewById(R.id.manage_card_list);
        // The filtered AID is left off, leaving only the first card.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Shenzhen Tong", listView.getAdapter().getItem(0));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult confirmIntent = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(BusShiftOutConfirmActivity.class.getName(), confirmIntent.intent.getComponent().getClassName());
        // The confirmation is opened for a result with request code 95.
        assertEquals(95, confirmIntent.requestCode);

        ActivityController<BusShiftOutConfirmActivity> confirm = Robolectric
                .buildActivity(BusShiftOutConfirmActivity.class, confirmIntent.intent).setup();
        confirm.get().findViewById(R.id.shift_out_confirm).performClick();
        // Waits up to 30 s for the shift-out, idling the main looper every 20 ms; backend answers
        // come from other threads, so steps is a CopyOnWriteArrayList.
        long end = System.currentTimeMillis() + 30000;
        while (!confirm.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(confirm.get().isFinishing());
        // Exact order: upload with instance id AID, an order of type 4, the shiftout script, then
        // an update with op 0.
        assertEquals("[upload " + AID + ", order 4, shiftout, update 0]", steps.toString());
        // The moved card is gone from the card table.
        assertFalse(cardStored(AID));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());

        // the confirmation's result reaches the list, which hands the moved card back
        shadowOf(list.get()).receiveResult(confirmIntent.intent, Activity.RESULT_OK,
                shadowOf(confirm.get()).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        // success_list holds the moved card's instance id, which is AID here.
        assertEquals("[" + AID + "]", shadowOf(list.get()).getResultIntent()
                .getStringArrayListExtra("success_list").toString());
        confirm.destroy();
    }
}
