package com.meizu.mznfcpay.paychannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.android.phone.inside.service.InsideOperationService;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.ScanCodeResult;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The partner engine wrapper as the pay screens use it: AlipayService runs AlipayApi on its worker
 * thread, the inside SDK entry hands the scan operation to ServiceExecutor, the scan plugin's
 * service asks the partner's gateway (stand-in on 127.0.0.1) for the code's route, and the result
 * comes back through the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayInsideScanTest {
    private static final String CONSULT = "alipay.mobilecodec.consultRoute.pb";

    private AlipayService service;

    @Before
    public void setUp() {
        // no partner app stand-in: the inside SDK's own plugins answer
        InsideOperationService.setPartner(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new AlipayService(activity, 7);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void scannedCodeIsRoutedByTheGatewayThroughTheScanService() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            // the gateway routes the code it was sent to the partner app's scheme
            gateway.answer("/mgw.htm", call -> {
                try {
                    JSONObject req = new JSONObject(call.body);
                    // The code sits in the first entry of decodeData; any other shape throws and
                    // gets the failure reply below.
                    String code = req.getJSONObject("decodeData").getJSONArray("entries").getJSONObject(0).getString("value");
                    JSONObject scheme = new JSONObject().put("key", "alipayRouteScheme")
                            .put("value", "alipays://platformapi/startapp?qrcode=" + code + "&type=" + req.getString("paiType"));
                    return new JSONObject().put("success", true).put("resultCode", 100).put("memo", "")
                            .put("routeHasRisk", false).put("routeSupport", true)
                            .put("supportParams", new JSONObject().put("entries", new JSONArray().put(scheme)))
                            .toString();
                } catch (Exception e) {
                    return "{\"success\":false,\"resultCode\":40001}";
                }
            });

            // qr=true reaches the gateway as paiType QRCODE, as the assertion below shows.
            Outcome outcome = scan("https://shop.example/pay/123", true);

            assertTrue(outcome instanceof ScanCodeResult);
            assertTrue(outcome.isSuccess());
            assertEquals(CONSULT, gateway.lastCall.headers.get("operation-type"));
            JSONObject route = route(outcome);
            assertEquals("alipays://platformapi/startapp?qrcode=https://shop.example/pay/123&type=QRCODE",
                    route.getJSONObject("supportParams").getString("alipayRouteScheme"));
            assertTrue(route.getBoolean("routeSupport"));
        }
    }

    @Test
    public void partnerQrCodesAreRoutedLocallyAndAGatewayFailureFailsTheScan() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            // the partner's own QR links are routed on the phone, without the gateway
            Outcome local = scan("https://qr.alipay.com/bax01234", true);
            assertTrue(local.isSuccess());
            assertTrue(route(local).getJSONObject("supportParams").getString("alipayRouteScheme")
                    .endsWith("sourceId=codecQrCode_alipay-inside-sdk_wallet_LOC"));
            assertEquals(0, gateway.calls.get());

            // any other code needs the gateway; an error answer fails the scan
            gateway.status("/mgw.htm", 500);
            Outcome failed = scan("6901234567892", false);
            assertFalse(failed.isSuccess());
            assertFalse(failed.isCancelled());
            // The local route made no call, so this single request came from the barcode scan.
            assertEquals(1, gateway.calls.get());
        }
    }

    /** The route answer the scan result carries (its raw result). */
    private static JSONObject route(Outcome outcome) throws Exception {
        String text = outcome.toString();
        // "baseResult:" is 11 characters, so the text after it starts with a JSON object. Its
        // "result" field holds the route as a JSON string, which is parsed again.
        return new JSONObject(new JSONObject(text.substring(text.indexOf("baseResult:") + 11)).getString("result"));
    }

    private Outcome scan(String code, boolean qr) throws InterruptedException {
        BlockingQueue<Outcome> results = new ArrayBlockingQueue<>(1);
        // The scan must be accepted before a result is awaited.
        assertTrue(service.scanCode(results::offer, code, qr));
        Outcome outcome = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(outcome);
        return outcome;
    }
}
