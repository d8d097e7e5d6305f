/*
 * Sets up a signed-in account, a TSM server holding two spans and a backend that answers the
 * push-detail request, then feeds push broadcasts through the receiver and PushMsgService. For a
 * DOWNLOAD push, the detail's card number ends in the push's info id, and the span whose digits
 * match it is handed to UnionMixAddBankCardsActivity. The second test checks that an unmatched
 * number opens nothing, and that another event makes no backend or span calls.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.push.PushMsgService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A card the bank pushes to the phone (a DOWNLOAD push of the card network): the push detail gives
 * the card's number, the card is looked up among the user's spans by its last four digits and the
 * span add screen opens with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardSmartAddTest {
    private Application app;
    private TsmStandIn tsm;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account and its basic auth token are what the push-detail request sends as
        // access_token, which the first test checks.
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        tsm = new TsmStandIn();
        // The two spans differ in their digits, ref ids and card attributes, so the test can tell
        // which one the add screen received.
        tsm.spans.add(new JSONObject().put("span", "1234").put("spanRefId", "s-1").put("bankName", "Test Bank").put("cardAttr", "01"));
        tsm.spans.add(new JSONObject().put("span", "5678").put("spanRefId", "s-2").put("bankName", "Test Bank").put("cardAttr", "02"));
        backend = new BackendStandIn();
        // the detail of a push: the number of the card the bank pushed, by the push's info id
        backend.answer("/bank/getPushDetailInfo.do", call -> "{\"code\":0,\"message\":\"\",\"value\":{\"event\":\""
                + call.form.get("event") + "\",\"infoId\":\"" + call.form.get("infoId")
                + "\",\"pushMessage\":{\"bindCardNo\":\"62220000111" + call.form.get("infoId") + "\"}}}");
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        backend.close();
        WalletConnection.leave(app);
    }

    /** The push service's broadcast, handled as the system runs the receiver and the service. */
    private void push(String event, String infoId) {
        // Cleared so that the started-service and started-activity reads below see only what this
        // push causes.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message",
                "{\"code\":0,\"message\":\"push\",\"type\":\"upay\",\"value\":{\"sp_id\":\"sp-1\",\"event\":\""
                        + event + "\",\"infoId\":\"" + infoId + "\",\"timeStamp\":\"1700000000\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Robolectric records the started service without running it, so the service is built from
        // that intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(PushMsgService.class, started).create().startCommand(0, 1);
    }

    /**
     * Counts over every TSM call since setUp, because the call list is never cleared within a
     * test.
     */
    private int count(String operation) {
        int n = 0;
        for (TsmStandIn.Call call : tsm.calls) {
            if (call.operation.equals(operation)) n++;
        }
        return n;
    }

    @Test
    public void aPushedCardOpensTheAddScreenWithItsSpan() throws Exception {
        push("DOWNLOAD", "5678");
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] opened = new Intent[1];
        WalletConnection.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null,
                "the add screen opens");
        assertEquals(UnionMixAddBankCardsActivity.class.getName(), opened[0].getComponent().getClassName());
        ArrayList<GetSpanListResp.Value.SpanInfo> spans = opened[0].getParcelableArrayListExtra("selectedSpanList");
        assertEquals(1, spans.size());
        assertEquals("s-2", spans.get(0).spanRefId);
        assertEquals("02", spans.get(0).cardAttr);
        assertEquals("sp-1", backend.lastCall.form.get("sp_id"));
        assertEquals("token-10001", backend.lastCall.form.get("access_token"));
        assertEquals("2", tsm.lastCall("getSpanList").form.get("appletSpTsmOwner"));
    }

    @Test
    public void aCardNotAmongTheSpansOrAnotherEventOpensNothing() throws Exception {
        push("DOWNLOAD", "9999");
        // The span request only shows that the lookup began; the sleep and idle leave time for any
        // activity start it would make before the check below.
        WalletConnection.waitFor(() -> count("getSpanList") == 1, "the spans are asked for");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // another push event only goes to the event log: no detail, no span list
        int asked = backend.calls.get();
        push("PERSO_RESULT", "1234");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, backend.calls.get());
        assertEquals(1, count("getSpanList"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
