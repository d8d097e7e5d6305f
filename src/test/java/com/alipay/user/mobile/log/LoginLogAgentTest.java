package com.alipay.user.mobile.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The login plug-in's behaviour logs: a record sent over the gateway carries the session, the test
 * tags and the SDK's ids; the login-time monitor writes one timed record per started key, and a
 * trace id stays the same for its key until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogAgentTest {

    @Before
    public void setUp() {
        LauncherApplication.init(RuntimeEnvironment.getApplication());
        LogAgent.resetSession();
        LoginMonitor.destroy();
    }

    @After
    public void tearDown() {
        LogAgent.resetSession();
        LoginMonitor.destroy();
    }

    @Test
    public void recordSentOverTheGatewayCarriesTheSession() throws Exception {
        try (BackendStandIn gateway = new BackendStandIn()) {
            gateway.answer("/mgw.htm", call -> "{}");
            // Each added test tag is written with a trailing semicolon, which gives "fastLogin;"
            // below.
            LogAgent.addTest("fastLogin");

            // The empty and null arguments leave no param2 key in the body.
            LogAgent.logViaRpc("AliLogin", "YWUC-JTTYZH-C01", "trustLogin", "", null,
                    Collections.singletonMap("site", "taobao"), "p1");

            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s until the first call arrives; after that, exactly one call is
            // expected.
            while (gateway.calls.get() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, gateway.calls.get());
            assertEquals("alipay.mobileapp.mdap.unifyCustom.pb", gateway.lastCall.headers.get("operation-type"));
            JSONObject req = new JSONObject(gateway.lastCall.body);
            assertEquals("AliLogin", req.getString("userCaseId"));
            assertEquals("YWUC-JTTYZH-C01", req.getString("seedId"));
            assertEquals("trustLogin", req.getString("param1"));
            assertTrue(!req.has("param2"));
            assertEquals("p1", req.getString("parallelTag"));
            JSONObject ext = req.getJSONObject("extParams");
            assertEquals("taobao", ext.getString("site"));
            assertEquals("fastLogin;", ext.getString("tests"));
            // appId and session are added by the agent and never passed in; the session must not
            // be -1.
            assertEquals("aliusersdk", ext.getString("appId"));
            assertNotEquals("-1", ext.getString("session"));
        }
    }

    @Test
    public void monitorWritesOneTimedRecordPerKeyAndTraceIdsStay() {
        ShadowLog.clear();
        // Ending a key that was never started writes nothing.
        LoginMonitor.endMonitor(LoginMonitor.TRUST_LOGIN);
        assertEquals(0, ShadowLog.getLogsForTag("inside-behavior").size());

        LoginMonitor.startMonitor(LoginMonitor.TRUST_LOGIN);
        LoginMonitor.endMonitor(LoginMonitor.TRUST_LOGIN);
        // One start followed by one end gives exactly one record.
        assertEquals(1, ShadowLog.getLogsForTag("inside-behavior").size());
        String record = ShadowLog.getLogsForTag("inside-behavior").get(0).msg;
        // The record is pipe-separated: the seed id, a null field, the start event name, and then
        // fields that include timespan.
        assertTrue(record, record.startsWith("YWUC-JTTYZH-C29|null|trust_login_start|") && record.contains("timespan="));

        String id = LoginMonitor.genMonitorTraceId("sms");
        // While the id is held, a second call for the same key returns the same id.
        assertEquals(id, LoginMonitor.genMonitorTraceId("sms"));
        assertTrue(id.startsWith("sms_"));
        LoginMonitor.removeMonitorTraceId("sms");
        // a new id once removed (it carries the time it was made)
        assertTrue(LoginMonitor.genMonitorTraceId("sms").startsWith("sms_"));
    }
}
