package com.alipay.android.app.pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alipay.android.app.exception.NetErrorException;
import com.alipay.android.app.pb.api.PbTransportChannel;
import com.alipay.android.app.trans.ReqData;
import com.alipay.android.app.trans.config.RequestConfig;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The cashier's PB transport channel: a request's flat map becomes one gateway call (the dispatch
 * type picks the operation, the Msp-Param and mqp- values travel as headers), the answer comes back as
 * a flat map, and a failed call is a network error (306).
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPbRequestTest {

    @Before
    public void setUp() {
        LauncherApplication.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void v1RequestIsDispatchedAndItsAnswerFlattened() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            // Echoes the wire names api_nsp, api_nm, api_ver and session, so the answer shows
            // which request keys filled them; a body that is not JSON or lacks one of these fields
            // gets code 9, which fails the code check below.
            gateway.answer("/mgw.htm", call -> {
                try {
                    JSONObject req = new JSONObject(call.body);
                    return new JSONObject().put("api_nsp", req.getString("api_nsp")).put("api_nm", req.getString("api_nm"))
                            .put("api_ver", req.getString("api_ver")).put("code", "0")
                            .put("params", "{\"session\":\"" + req.getString("session") + "\"}").toString();
                } catch (Exception e) {
                    return "{\"code\":\"9\"}";
                }
            });
            Map<String, String> request = new HashMap<>();
            request.put("namespace", "com.alipay.mobilecashier");
            request.put("api_name", "com.alipay.mcpay");
            request.put("api_version", "4.0.2");
            request.put("session", "s-1");
            request.put("mspParam", "p-1");

            // A new channel is built per call; the flattened answer is read from the content field
            // of the returned object.
            Map<String, String> result = new PbTransportChannel().requestByPbv1(new ReqData(request), new RequestConfig()).content;

            // The map has no dispatch type here, so the default dispatch operation is used.
            assertEquals("alipay.msp.cashier.dispatch.pb", gateway.lastCall.headers.get("operation-type"));
            // mspParam is sent as the msp-param header, not in the answer.
            assertEquals("p-1", gateway.lastCall.headers.get("msp-param"));
            assertEquals("0", result.get("code"));
            // The value sent under api_name goes out as api_nm and comes back under api_name
            // again.
            assertEquals("com.alipay.mcpay", result.get("api_name"));
            // params stays a raw JSON string; here it carries the echoed session s-1.
            assertEquals("{\"session\":\"s-1\"}", result.get("params"));

            // the login-check dispatch type goes to its own operation
            request.put("dispatchtype", "alipay.msp.cashier.dispatch.logincheck");
            // The same map is reused, so the added dispatchtype key is the only difference from
            // the first call.
            new PbTransportChannel().requestByPbv1(new ReqData(request), new RequestConfig());
            assertEquals("alipay.msp.cashier.dispatch.logincheck", gateway.lastCall.headers.get("operation-type"));
        }
    }

    @Test
    public void v2AnswerSpreadsItsExtInfoAndAFailedCallIsANetworkError() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            // Fixed answer that needs both kinds of flattening: noBack is a JSON boolean, and
            // extinfo is a JSON object nested inside a string.
            gateway.answer("/mgw.htm", call -> "{\"code\":\"1000\",\"end_code\":\"0\",\"wnd\":\"pay\",\"noBack\":true,"
                    + "\"extinfo\":\"{\\\"bizNo\\\":\\\"b-7\\\"}\"}");
            Map<String, String> request = new HashMap<>();
            request.put("api_nsp", "com.alipay.mobilecashier");
            request.put("api_nm", "com.alipay.quickpay");
            request.put("mqp_tid", "tid-1");
            // Put in the map as text, but the body must carry it as the number 2 (checked below).
            request.put("trdfrom", "2");
            // The v2 map spells the key dispatchType, while the v1 test uses dispatchtype; each
            // method honours its own spelling.
            request.put("dispatchType", "alipay.msp.cashier.dispatch.logincheck.v2");

            Map<String, String> result = new PbTransportChannel().requestByPbv2(new ReqData(request), new RequestConfig()).content;

            assertEquals("alipay.msp.cashier.dispatch.logincheck.v2", gateway.lastCall.headers.get("operation-type"));
            assertEquals("tid-1", gateway.lastCall.headers.get("mqp-tid"));
            assertEquals(2, new JSONObject(gateway.lastCall.body).getInt("trdfrom"));
            assertEquals("1000", result.get("code"));
            // Booleans are flattened to text, so true becomes "true".
            assertEquals("true", result.get("noBack"));
            // The keys inside extinfo are lifted to the top level, so bizNo b-7 sits beside code.
            assertEquals("b-7", result.get("bizNo"));
            // The answer had no wpage, and none is added.
            assertFalse(result.containsKey("wpage"));

            // From here on, the same path answers HTTP 500.
            gateway.status("/mgw.htm", 500);
            // Stays 0 if no NetErrorException is thrown, which makes the assertion below fail.
            int code = 0;
            try {
                new PbTransportChannel().requestByPbv2(new ReqData(request), new RequestConfig());
            } catch (NetErrorException e) {
                code = e.getErrorCode();
            }
            assertEquals(306, code);
        }
    }
}
