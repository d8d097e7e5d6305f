/*
 * Binds BusCardExportService and TransportCardOpenService through ExportBinding and calls them as
 * another app would, from off the main thread through ExportBinding.offMain. phone prepares the
 * app with sign-in state, the installed signature, the permission flag, the synced flag, and a
 * backend listing one transit card whose instance is BUS_AID. call fills a request bundle, lets
 * handleRequest write the output bundle, and parses its result string as JSON; each test then
 * reads result_code. tearDown undoes whatever phone and the tests set up, including trades saved
 * by the recharge test.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.service.ITransportCardOpenService;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.tsmagent.se.SEManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Transit cards for other apps: BusCardExportService answers request_action bundles through
 * BusCardExportHelper, TransportCardOpenService the transit operators' ITransportCardOpenService
 * calls (Shanghai form); the backend and the SE are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardExportServiceTest {
    private static final String BUS_AID = "A0000006320101050113581058000000";
    private Application app;
    private ExportBinding binding;
    private BackendStandIn backend;

    @After
    public void tearDown() {
        // Both checks are needed because a test can fail before binding or before phone has
        // created the backend.
        if (binding != null) {
            binding.unbind();
        }
        if (backend != null) {
            backend.close();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IS_PERMISSION_GRANTED").commit();
        SyncStateStore.clearCardSynced(app);
        // Emptying the cached app list makes the next test fetch again from its own backend.
        cache.AppListCache.getInstance().setList(null);
        // Removes trades saved by the recharge test, so a later test cannot see an order as
        // already done.
        app.getContentResolver().delete(com.meizu.mznfcpay.db.Provider.tradeUri, null, null);
        EntranceStandIns.leave(app);
    }

    /** A signed-in phone with NFC whose user agreed to the terms, its cards synced, and the backend's transit app list. */
    private void phone(boolean signedIn) throws Exception {
        app = EntranceStandIns.phone(signedIn);
        ExportBinding.signAsInstalled(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        SyncStateStore.setCardSynced(app);
        backend = new BackendStandIn();
        // The answer echoes the request's sp_id and lists the single bus card under BUS_AID.
        backend.answer("/bank/getAppList.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{\"card_list\":["
                + "{\"instance_id\":\"" + BUS_AID + "\",\"card_name\":\"City bus\",\"card_type\":1}],"
                + "\"sp_id\":\"" + call.form.get("sp_id") + "\"}}");
    }

    /**
     * Every request comes from the same calling package and names the bus instance; tests add any
     * further fields.
     */
    private static Bundle request(String action) {
        Bundle in = new Bundle();
        in.putString("pkg", "com.example.transit");
        in.putString("request_action", action);
        in.putString("instance_id", BUS_AID);
        return in;
    }

    private JSONObject call(Bundle in) throws Exception {
        Bundle out = new Bundle();
        // offMain has finished the service call by the time the result is read on the next line.
        ExportBinding.offMain(() -> binding.remote.handleRequest(in, out));
        return new JSONObject(out.getString("result"));
    }

    @Test
    public void anotherAppAsksForTheAppTheCplcAndTheRechargeServiceOfACardNotOnThePhone() throws Exception {
        phone(true);
        binding = ExportBinding.bind(app, BusCardExportService.class);

        JSONObject appInfo = call(request("getAppInfo"));
        assertEquals(0, appInfo.getInt("result_code"));
        assertTrue(appInfo.has("version_code"));

        JSONObject cplc = call(request("getCplc"));
        assertEquals(0, cplc.getInt("result_code"));
        assertEquals(SEManager.getInstance(app, null).getCplc(), cplc.getString("cplc"));

        Bundle status = request("checkServiceStatus");
        status.putString("service_id", "rechargeService");
        JSONObject recharge = call(status);
        // the backend lists the card's service, the phone holds no such card
        assertEquals(10004, recharge.getInt("result_code"));
        // The service-status check consulted the backend's app list.
        assertEquals("/bank/getAppList.do", backend.lastCall.path);
    }

    @Test
    public void aPaidOrderIsLoadedOntoTheCardOnThePhone() throws Exception {
        phone(true);
        java.util.List<String> operations = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records each OTA script request as its operation and order number, or as bad request
        // when the body is not JSON.
        backend.answer("/bus/v1.0/scripts/scripts-ota.do", call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                operations.add(req.optString("operation") + " " + req.optString("sp_order_no"));
            } catch (Exception e) {
                operations.add("bad request");
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"success\"}";
        });
        // A bus card for BUS_AID is stored so the recharge has a card on the phone to load.
        new com.meizu.mznfcpay.db.BaseCardItemStore(app).insert(
                new com.meizu.mznfcpay.buscard.model.BusCardItem(BUS_AID, 1, 2, "31000001", 500, null));
        binding = ExportBinding.bind(app, BusCardExportService.class);
        Bundle recharge = request("recharge");
        recharge.putString("order_no", "R-77");
        recharge.putInt("order_amount", 1000);
        assertEquals(0, call(recharge).getInt("result_code"));
        // Exactly one topup script was requested, for order R-77.
        assertEquals("[topup R-77]", operations.toString());
        // an order the phone's trades show as done is not loaded twice
        ExportBinding.offMain(() -> new com.meizu.mznfcpay.trade.dao.TradeDao(app).saveTrade(
                new com.meizu.mznfcpay.trade.model.TradeItem("20261214100000", null, 1000, "2", "R-76", "0000", BUS_AID), BUS_AID));
        // R-76 is the order of the trade saved just above, so this recharge is refused with 10022
        // and no second script call is made.
        Bundle again = request("recharge");
        again.putString("order_no", "R-76");
        assertEquals(10022, call(again).getInt("result_code"));
        assertEquals(1, operations.size());
    }

    @Test
    public void requestsThatCannotBeServedSayWhy() throws Exception {
        phone(false);
        binding = ExportBinding.bind(app, BusCardExportService.class);
        // no order number: nothing else is checked
        assertEquals(10015, call(request("recharge")).getInt("result_code"));
        // not signed in
        Bundle issue = request("issueCard");
        issue.putString("order_no", "order-1");
        // 10003 is returned for the issue request while signed out.
        assertEquals(10003, call(issue).getInt("result_code"));
        // the shift list is only for the signed-in user named in the request
        JSONObject shift = call(request("getShiftableBusCards"));
        // The shift list answers -2 when the request names no user_id.
        assertEquals(-2, shift.getInt("result_code"));
        assertEquals("user_id is null or empty", shift.getString("result_msg"));
    }

    @Test
    public void aTransitOperatorGetsTheCplcAndDeletesACardInItsOwnForm() throws Exception {
        phone(true);
        binding = ExportBinding.bind(app, TransportCardOpenService.class);
        // The operator's own interface wraps the raw binder rather than going through
        // handleRequest.
        ITransportCardOpenService operator = ITransportCardOpenService.Stub.asInterface(binding.binder);
        String[] answers = new String[2];
        // Both calls run in one off-main block and pass their answers out through the array.
        ExportBinding.offMain(() -> {
            answers[0] = operator.queryCplc();
            Map<String, String> params = new HashMap<>();
            params.put("issuerID", BUS_AID);
            answers[1] = operator.deleteCard(params);
        });
        JSONObject cplc = new JSONObject(answers[0]);
        // The operator form reports resultCode as the string 0 and nests the CPLC under data,
        // unlike the export service's result_code.
        assertEquals("0", cplc.getString("resultCode"));
        assertEquals(SEManager.getInstance(app, null).getCplc(), cplc.getJSONObject("data").getString("cplc"));
        // a card the phone does not hold is deleted already (the wallet's own JSON for other issuers)
        assertEquals(0, new JSONObject(answers[1]).getInt("result_code"));
    }
}
