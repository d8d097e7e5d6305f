package com.meizu.mznfcpay.buscard.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.tsmagent.se.SEManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import cache.AppListCache;

/**
 * After a card issue broke off, the operator still holds the open-card order while the phone has
 * no card. The check asks the operator for each offered card's orders; a card with an unfinished
 * open-card order comes back into the card table with that order in the trade table, and every card
 * checked is remembered so later checks skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedIssueCardOrdersCheckJobTest {
    private static final String BROKEN_AID = "535A542E57414C4C45542E454E56";
    private static final String CLEAN_AID = "A00000063201010510009156000014A1";

    private Application app;
    private final Account account = new Account("flyme-user", "com.meizu.account");
    private BackendStandIn backend;
    private final List<String> queried = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // Replaces the package's signatures with the certificate from the test resources, so code
        // reading the app's signature finds that one.
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        backend = new BackendStandIn();
        // the operator's orders per card: the broken card's open-card order is still paid-not-issued
        backend.answer("/bus/v1.0/order/get-order-records.do", call -> {
            String target;
            try {
                target = new JSONObject(call.body).optString("target_id");
            } catch (Exception e) {
                // A body that is not JSON is recorded as "bad request", which then fails the set
                // comparison of queried targets.
                target = "bad request";
            }
            queried.add(target);
            // The order number is OPEN- plus the target's first four characters, so the broken
            // card's order is OPEN-535A, the number the trade assertion expects. Only that card's
            // order gets the status the job treats as unfinished.
            String status = BROKEN_AID.equals(target) ? "1001" : "0000";
            return "{\"result_code\":\"0\",\"result_msg\":\"success\",\"data\":{\"orders\":["
                    + "{\"sp_order_no\":\"OPEN-" + target.substring(0, 4) + "\",\"order_status\":\"" + status
                    + "\",\"order_type\":1,\"order_time\":\"2026-12-01 09:00:00\",\"order_amount\":1000}]}}";
        });
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The SEManager singleton can outlive a test. When it is bound to another context or has
        // no reader at slot 0, its data is cleared and it is built again for this application,
        // with the main looper idled so posted setup runs.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Signs in an account holding a basic auth token, registered under its authenticator type.
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAuthenticator("com.meizu.account");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "basic", "token-1");
        shadowOf(Looper.getMainLooper()).idle();
        // the bus cards the wallet server offers, as fetched earlier
        GetAppListModel.App broken = new Gson().fromJson("{\"instance_id\":\"" + BROKEN_AID
                + "\",\"card_name\":\"Shenzhen Tong\",\"card_type\":1}", GetAppListModel.App.class);
        GetAppListModel.App clean = new Gson().fromJson("{\"instance_id\":\"" + CLEAN_AID
                + "\",\"card_name\":\"Lingnan Tong\",\"card_type\":1}", GetAppListModel.App.class);
        // Two offered bus cards: the broken one, whose order is unfinished, and a clean one, whose
        // order is not.
        AppListCache.getInstance().setList(Arrays.asList(broken, clean));
    }

    @After
    public void tearDown() {
        // Clears the cached list, so the two offered cards do not reach later tests.
        AppListCache.getInstance().setList(null);
        AccountManager.get(app).removeAccountExplicitly(account);
        backend.close();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        app.getContentResolver().delete(Provider.tradeUri, null, null);
    }

    private boolean cardStored(String aid) {
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"},
                "card_aid = ?", new String[]{aid}, null)) {
            return c.moveToFirst();
        }
    }

    private String trades(String aid) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(Provider.tradeUri, new String[]{"order_no", "trade_status"},
                "card_aid = ?", new String[]{aid}, null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void brokenIssueComesBackAndCheckedCardsAreRemembered() throws Exception {
        UnfinishedIssueCardOrdersCheckJob.start(true);
        // Polls for up to 30 seconds, idling the main looper each round, until the job has written
        // the set of checked AIDs. On timeout checked stays null and the next line fails.
        long end = System.currentTimeMillis() + 30000;
        Set<String> checked = null;
        while (checked == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            checked = PreferenceUtils.getStringSet("CHECKED_ABNORMAL_ISSUE_AIDS");
        }

        // Sorted through a TreeSet so the order is fixed. Both cards count as checked, the clean
        // one too.
        assertEquals("[" + BROKEN_AID + ", " + CLEAN_AID + "]", new TreeSet<>(checked).toString());
        // Every offered card was queried and no other target was; repeated queries collapse in the
        // set.
        assertEquals(new TreeSet<>(Arrays.asList(BROKEN_AID, CLEAN_AID)), new TreeSet<>(queried));
        assertTrue(cardStored(BROKEN_AID));
        assertEquals("OPEN-535A 10000003;", trades(BROKEN_AID));
        // The clean card, whose order was finished, gets neither a card row nor trades.
        assertFalse(cardStored(CLEAN_AID));
        assertEquals("", trades(CLEAN_AID));
    }
}
