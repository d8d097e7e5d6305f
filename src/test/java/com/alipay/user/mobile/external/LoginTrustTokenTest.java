package com.alipay.user.mobile.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.user.mobile.external.InSideService.AlipayTrustTokenService;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The inside SDK asks the login plug-in for a trust token for a partner app: the service asks the
 * gateway with the partner's appId and hands the token (or the failure) to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTrustTokenTest {

    private static final class Caller implements IInsideServiceCallback<Bundle> {
        /**
         * Not volatile: the result is read on the same thread, right after start returns.
         */
        Bundle result;

        @Override
        public void onComplted(Bundle result) {
            this.result = result;
        }

        @Override
        public void onException(Throwable e) {
        }
    }

    @Before
    public void setUp() {
        LauncherApplication.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns whatever the service reported, or null if onComplted was never called.
     */
    private static Bundle ask(String appId) {
        Bundle extra = new Bundle();
        extra.putString("appId", appId);
        extra.putString("site", "taobao");
        Caller caller = new Caller();
        new AlipayTrustTokenService().start(caller, extra);
        return caller.result;
    }

    @Test
    public void gatewayTokenReachesTheCaller() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            gateway.answer("/mgw.htm", call -> {
                try {
                    JSONObject req = new JSONObject(call.body);
                    // Code 1000 marks success, and building the token from the request proves
                    // which fields were sent.
                    return new JSONObject().put("code", 1000)
                            .put("token", "tt-" + req.getString("appId") + "-" + req.getString("productId")).toString();
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks a field, gets code 3000, which the
                    // success test sees as a failure.
                    return "{\"code\":3000}";
                }
            });

            Bundle result = ask("2021000000000001");

            assertEquals("RESULT_SUCCESS", result.getString("resultCode"));
            // The extras held no productId; the service supplied inside_login itself.
            assertEquals("tt-2021000000000001-inside_login", result.getString("alipayTrustToken"));
            // The service marks the call with the openauthlogin header set to YES.
            assertEquals("YES", gateway.lastCall.headers.get("openauthlogin"));
        }
    }

    @Test
    public void refusedOrFailedGatewayCallsReportFailure() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            // the gateway answers, but not with code 1000
            gateway.answer("/mgw.htm", call -> "{\"code\":3001,\"memo\":\"not allowed\"}");
            // Code 3001 with a memo is still a failure; in these tests only 1000 counts as
            // success.
            Bundle refused = ask("2021000000000001");
            assertEquals("RESULT_FAILED", refused.getString("resultCode"));
            // On failure the bundle has no token key at all.
            assertNull(refused.getString("alipayTrustToken"));

            // the gateway fails
            gateway.status("/mgw.htm", 500);
            assertEquals("RESULT_FAILED", ask("2021000000000001").getString("resultCode"));
        }
        // no extras at all: the request cannot be built
        Caller caller = new Caller();
        // Runs after the gateway is closed, since no call is made; the service still calls back
        // with a failure.
        new AlipayTrustTokenService().start(caller, null);
        assertEquals("RESULT_FAILED", caller.result.getString("resultCode"));
    }
}
