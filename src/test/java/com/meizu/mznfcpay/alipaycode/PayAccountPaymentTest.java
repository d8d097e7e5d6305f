/*
 * Drives a bound account's pay page under Robolectric and follows each pay code it produces. A
 * Codes subscriber on the default EventBus records every PayCodeEvent the page posts. Each test
 * waits on that list, on PayCodeStandIns.ASKED or on activity state before it asserts. The first
 * two tests follow one code from issue to the large bar-code activity, then to that activity
 * finishing once the code is reported paid, and then to one row in PayAccountDao.queryTrades. The
 * first test gets its codes from PayCodeStandIns.engineIssuesCodes(). The second gets them from a
 * BackendStandIn gateway and a tid service registered on ServiceExecutor. The last two tests check
 * the error shown when no code can be made, and that no progress dialog stays open.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.android.phone.inside.api.model.request.CreateCodeRequestModel;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.ui.activity.BarCodeViewActivity;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Showing the pay code: the account's pay page gets a code from the partner engine and shows it;
 * tapped, the bar code opens large and follows the page's next code (PayCodeEvent); when the
 * engine reports the code paid, the trade is stored and the large code closes (PaySuccessEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class PayAccountPaymentTest {
    private Application app;

    /** Sees the codes the pay page announces. */
    public static final class Codes {
        /**
         * A CopyOnWriteArrayList lets the test thread read the list while waitFor polls, even if
         * events are appended from the thread that posts them, with no locking.
         */
        final java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        /**
         * Codes are appended in the order they are delivered, so index 0 is the page's first code
         * and index 1 is the code that follows a refresh.
         */
        @Subscribe
        public void onCode(PayAccountPaymentFragment.PayCodeEvent e) {
            seen.add(e.getCode());
        }
    }

    /**
     * The default EventBus is process-wide, so this subscriber is registered in setUp and
     * unregistered in tearDown; otherwise codes from one test would also reach the subscribers of
     * earlier tests.
     */
    private final Codes codes = new Codes();

    @Before
    public void setUp() {
        app = PayCodeStandIns.phone(126);
        EventBus.getDefault().register(codes);
    }

    @After
    public void tearDown() {
        // Unregisters before PayCodeStandIns.leave so that no event posted during teardown lands
        // in this test's list.
        EventBus.getDefault().unregister(codes);
        PayCodeStandIns.leave(app);
    }

    @Test
    public void thePayPageShowsTheCodeOpensItLargeAndClosesItWhenPaid() throws Exception {
        PayCodeStandIns.engineIssuesCodes();
        PayAccountPaymentFragment page = PayCodeStandIns.openPayPage(PayCodeStandIns.boundAccount(app));
        // Blocks until the first PayCodeEvent arrives; the later reads of index 0 depend on this.
        PayCodeStandIns.waitFor(() -> !codes.seen.isEmpty(), "the page gets a pay code");
        String code = codes.seen.get(0);
        assertEquals("280000000000000001", code);
        // Takes the first CreateCodeRequestModel the page sent and requires a policy on it; get()
        // on the empty Optional throws and fails the test if no such request was made.
        assertTrue(((CreateCodeRequestModel) PayCodeStandIns.ASKED.stream()
                .filter(m -> m instanceof CreateCodeRequestModel).findFirst().get()).getPolicy() != null);
        TextView shown = page.getView().findViewById(R.id.tv_code);
        // the page shows the code's first digits under the drawn codes
        assertEquals(app.getString(R.string.pay_code_format, "2800"), shown.getText().toString());

        // tapping the bar code opens it large
        page.getView().findViewById(R.id.bar_code_view).performClick();
        // getNextStartedActivity returns the intent the click started, and its "code" extra must
        // equal the code just announced.
        Intent large = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(BarCodeViewActivity.class.getName(), large.getComponent().getClassName());
        assertEquals(code, large.getStringExtra("code"));
        // The large activity is built from that same intent, so it starts with the extras the page
        // put into it.
        ActivityController<BarCodeViewActivity> c = Robolectric.buildActivity(BarCodeViewActivity.class, large).setup();
        TextView largeText = c.get().findViewById(R.id.tv_code);

        // the page asks for a new code (its code timed out): the large code follows
        page.onNewPayCode(code);
        // The refresh must post a second PayCodeEvent, which is read from index 1.
        PayCodeStandIns.waitFor(() -> codes.seen.size() > 1, "the page gets the next code");
        String next = codes.seen.get(1);
        // The large view shows the code with spaces, so they are stripped before the two are
        // compared.
        assertEquals(next, largeText.getText().toString().replace(" ", ""));

        // the till takes the code: the engine reports it paid, the trade is stored and the large code closes
        PayCodeStandIns.PAID.add(next);
        // Polls the activity's isFinishing through a method reference until the paid report has
        // closed it.
        PayCodeStandIns.waitFor(c.get()::isFinishing, "the large code closes once paid");
        // A null selection and null arguments return every stored trade; one row shows the paid
        // report was stored exactly once.
        android.database.Cursor trades = PayAccountDao.queryTrades(app, null, null);
        assertEquals(1, trades.getCount());
        trades.close();
        // Takes the activity through pause, stop and destroy so it does not outlive the test.
        c.pause().stop().destroy();
    }

    @Test
    public void withTheInBuildEngineACodePaidAtTheGatewayClosesTheCodeAndIsStored() throws Exception {
        // the partner's cashier names this device; the gateway sends its seed and reports the paid codes
        String tidService = "com.alipay.android.phone.inside.PHONE_CASHIER_GET_TID";
        ServiceExecutor.registerService(tidService, new AbstractInsideService<Bundle, Bundle>() {
            @Override
            public Bundle startForResult(Bundle params) {
                Bundle tid = new Bundle();
                tid.putString("Tid", "tid-42");
                return tid;
            }
        });
        // A concurrent set, because the gateway's answer function reads it while the test thread
        // adds the paid code.
        java.util.Set<String> paid = java.util.concurrent.ConcurrentHashMap.newKeySet();
        try (BackendStandIn gateway = new BackendStandIn()) {
            gateway.answer("/mgw.htm", call -> {
                try {
                    JSONObject reply = new JSONObject().put("success", true)
                            .put("serverTime", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("userId", "2088001").put("enctryptedFactors", "seed-1");
                    if ("alipay.mobilecodec.queryBuyer".equals(call.headers.get("operation-type"))) {
                        String code = new JSONObject(call.body).getString("dynamicId");
                        reply.put("success", paid.contains(code)).put("tradeNo", "trade-" + code)
                                .put("amount", "12.50").put("merchantName", "Corner Shop");
                    }
                    return reply.toString();
                } catch (Exception e) {
                    // A body that cannot be parsed gets a plain failure reply, so the handler
                    // never throws into the gateway.
                    return "{\"success\":false}";
                }
            });
            // Unlike the first test, no engineIssuesCodes() call comes before the page is opened.
            PayAccountPaymentFragment page = PayCodeStandIns.openPayPage(PayCodeStandIns.boundAccount(app));
            PayCodeStandIns.waitFor(() -> !codes.seen.isEmpty(), "the page gets a pay code");
            page.getView().findViewById(R.id.bar_code_view).performClick();
            ActivityController<BarCodeViewActivity> c = Robolectric.buildActivity(BarCodeViewActivity.class,
                    shadowOf(page.getActivity()).getNextStartedActivity()).setup();

            // Marks the page's first code as paid; the next queryBuyer for it succeeds, and the
            // large code should close.
            paid.add(codes.seen.get(0));
            PayCodeStandIns.waitFor(c.get()::isFinishing, "the large code closes once paid");
            android.database.Cursor trades = PayAccountDao.queryTrades(app, null, null);
            assertEquals(1, trades.getCount());
            trades.close();
            c.pause().stop().destroy();
        } finally {
            ServiceExecutor.unregisterService(tidService);
        }
    }

    @Test
    public void aCodeTheEngineCannotMakeShowsTheErrorAndNoCode() throws Exception {
        // Every CreateCodeRequestModel is answered with AUTH_INVALID and an empty string instead
        // of a code.
        PayCodeStandIns.ENGINE.put(CreateCodeRequestModel.class, m -> PayCodeStandIns.result(
                com.alipay.android.phone.inside.api.result.code.GenerateCodeCode.AUTH_INVALID, ""));
        PayAccountPaymentFragment page = PayCodeStandIns.openPayPage(PayCodeStandIns.boundAccount(app));
        // First waits for the request itself, so the error check below cannot pass before the page
        // has asked.
        PayCodeStandIns.waitFor(() -> PayCodeStandIns.ASKED.stream().anyMatch(m -> m instanceof CreateCodeRequestModel),
                "the page asks for a code");
        // Checks that pay_account_pay_view exists before reading the texts; shownText only
        // collects text that is on screen.
        PayCodeStandIns.waitFor(() -> page.getView().findViewById(R.id.pay_account_pay_view) != null
                && shownText(page).contains(app.getString(R.string.error_auth_expire)), "the expired authorization is shown");
        // A failed request must post no PayCodeEvent.
        assertTrue(codes.seen.isEmpty());
    }

    @Test
    public void noLoadingDialogStaysOverTheShownCode() throws Exception {
        PayCodeStandIns.engineIssuesCodes();
        PayAccountPaymentFragment page = PayCodeStandIns.openPayPage(PayCodeStandIns.boundAccount(app));
        PayCodeStandIns.waitFor(() -> !codes.seen.isEmpty(), "the page gets a pay code");
        // Advances the main looper by one second so that any delayed dismissal runs before the
        // latest dialog is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getLatestDialog may return null; the instanceof test is then false and the assertion
        // passes.
        assertFalse("a loading dialog covers the code",
                dialog instanceof android.app.ProgressDialog && dialog.isShowing());
    }

    /** All the texts the pay page shows. */
    private static String shownText(PayAccountPaymentFragment page) {
        // Joins every visible text of the page's view tree, one per line, so a message can be
        // found with contains.
        StringBuilder sb = new StringBuilder();
        collect(page.getView(), sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth-first, parent before children. isShown is false under a hidden
     * ancestor, so texts in hidden sections are left out.
     */
    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
