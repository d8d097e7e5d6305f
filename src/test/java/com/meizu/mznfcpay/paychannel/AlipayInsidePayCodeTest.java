/*
 * Runs the pay-code flow through AlipayService against a gateway served by BackendStandIn on the
 * /mgw.htm path. A test can register a TID service in ServiceExecutor to act as the partner
 * cashier. createCode then reaches the gateway, which answers every call with success; only for
 * the init-device operation does the reply add seed factors built from the request's tid and code
 * type. The first test counts seed requests to show that a second code reuses the kept seed. The
 * others leave the cashier unregistered and expect failures. tearDown destroys the service and
 * unregisters the TID service so nothing carries into the next test.
 */
package com.meizu.mznfcpay.paychannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.plugin.BarcodePlugin;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.PayCodeResult;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pay code through the partner engine wrapper: AlipayService asks AlipayApi for a code, the
 * inside SDK entry runs the barcode plugin's gen-code service through ServiceExecutor; on a phone
 * with no seed yet the service asks the gateway (stand-in on 127.0.0.1) for this device's seed,
 * keeps it, and draws the code from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayInsidePayCodeTest {
    /**
     * The ServiceExecutor name under which the cashier's TID service is registered. tearDown
     * unregisters it.
     */
    private static final String TID_SERVICE = "com.alipay.android.phone.inside.PHONE_CASHIER_GET_TID";
    /**
     * The operation-type header value that marks a gateway call as the seed request.
     */
    private static final String INIT_DEVICE = "alipay.mobile.otp.initDeviceEncrypted2.pb";

    private AlipayService service;

    @Before
    public void setUp() {
        // Sets the partner to null so every test starts from the same InsideOperationService
        // state.
        InsideOperationService.setPartner(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh service is built on a fully set-up Activity for each test, and tearDown destroys
        // it.
        service = new AlipayService(activity, 8);
    }

    @After
    public void tearDown() {
        service.destroy();
        // This runs even in tests that never registered the service, so no test leaves a cashier
        // behind for the next one.
        ServiceExecutor.unregisterService(TID_SERVICE);
    }

    @Test
    public void payCodeIsDrawnFromTheSeedTheGatewaySends() throws Exception {
        // the partner's cashier names this device
        ServiceExecutor.registerService(TID_SERVICE, new AbstractInsideService<Bundle, Bundle>() {
            @Override
            public Bundle startForResult(Bundle params) {
                // The cashier's answer carries Tid and IMEI. The Tid is what the gateway later
                // reads back as tid from the seed request body.
                Bundle tid = new Bundle();
                tid.putString("Tid", "tid-42");
                tid.putString("IMEI", "860000000000001");
                return tid;
            }
        });
        // Counts only init-device calls, so the test can tell a fresh seed fetch from reuse of a
        // kept seed.
        AtomicInteger seedRequests = new AtomicInteger();
        try (BackendStandIn gateway = new BackendStandIn()) {
            gateway.answer("/mgw.htm", call -> {
                try {
                    // Every reply is a success that carries serverTime in whole seconds. Seed
                    // replies also get userId and the enctryptedFactors key, spelled exactly as
                    // written.
                    JSONObject reply = new JSONObject().put("success", true)
                            .put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
                    if (INIT_DEVICE.equals(call.headers.get("operation-type"))) {
                        seedRequests.incrementAndGet();
                        // The seed request body is JSON with tid and requiredCodeType, and the
                        // seed joins both. For example, tid-42 with a code type X gives
                        // seed-of-tid-42-X.
                        JSONObject req = new JSONObject(call.body);
                        reply.put("userId", "2088000000000001")
                                .put("enctryptedFactors", "seed-of-" + req.getString("tid") + "-" + req.getString("requiredCodeType"));
                    }
                    return reply.toString();
                } catch (Exception e) {
                    return "{\"success\":false,\"resultCode\":\"2503\"}";
                }
            });

            // First code on a device with no seed yet: exactly one seed request must reach the
            // gateway.
            Outcome first = createCode();
            assertTrue(first instanceof PayCodeResult);
            assertTrue(first.isSuccess());
            String code = ((PayCodeResult) first).getPayCode();
            // The code must be 28 followed by 16 digits, 18 digits in all. The code itself is the
            // assert message, so a failure shows what was produced.
            assertTrue(code, code.matches("28\\d{16}"));
            assertEquals(1, seedRequests.get());

            // the seed is kept: the next code needs no gateway seed request
            Outcome second = createCode();
            assertTrue(second.isSuccess());
            assertTrue(((PayCodeResult) second).getPayCode().matches("28\\d{16}"));
            assertEquals(1, seedRequests.get());
        }
    }

    @Test
    public void withoutThePartnerCashierNoSeedAndNoCode() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            Outcome outcome = createCode();
            // Without a cashier the outcome is a plain failure, not an auth-invalid one, and it
            // carries the fixed failure message below.
            assertFalse(outcome.isSuccess());
            assertFalse(outcome.isAuthInvalid());
            assertEquals("生成付款码失败。", outcome.getMessage());
        }
    }

    @Test
    public void withoutThePartnerCashierTheAuthFailsAtOnce() throws Exception {
        // the cashier is absent, so its answer comes at once, before the auth waits for it
        assertEquals("FAILED", runBarcodeService(BarcodePlugin.SERVICE_AUTH, new JSONObject()).getString("code"));
    }

    @Test
    public void withoutThePartnerCashierTheChannelSwitchFailsAtOnce() throws Exception {
        // The switch-channel service reports through resultCode, while the auth service uses code;
        // both must answer FAILED without waiting.
        assertEquals("FAILED", runBarcodeService(BarcodePlugin.SERVICE_SWITCH_CHANNEL, new Bundle()).getString("resultCode"));
    }

    /** Runs a barcode plugin service off the main thread; a service that hangs fails the test after 10 s. */
    private static Bundle runBarcodeService(String name, Object params) throws Exception {
        // The launcher is initialised and the barcode plugin registered on every call, so each
        // test works whichever one runs first.
        LauncherApplication.init(RuntimeEnvironment.getApplication());
        ServiceExecutor.registerPlugin(new BarcodePlugin());
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // get with a timeout turns a hanging service into a TimeoutException, which fails the
            // test.
            return (Bundle) thread.submit(() -> ServiceExecutor.startServiceForResult(name, params)).get(10, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts a service that is still running, so the worker thread does
            // not outlive the test.
            thread.shutdownNow();
        }
    }

    /**
     * createCode answers through a callback. A one-slot queue passes the Outcome to the test
     * thread, and if nothing arrives within 10 s, poll returns null and assertNotNull fails.
     */
    private Outcome createCode() throws InterruptedException {
        BlockingQueue<Outcome> results = new ArrayBlockingQueue<>(1);
        service.createCode(results::offer, true);
        Outcome outcome = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(outcome);
        return outcome;
    }
}
