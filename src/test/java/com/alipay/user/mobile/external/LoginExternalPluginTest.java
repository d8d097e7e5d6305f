/*
 * Registers the login plug-in with the service executor, then starts its external-login service
 * with a token and a user id. It checks two effects: the launched intent targets the trust-login
 * activity and carries the token, and the edge risk analyser ends up initialized. The analyser may
 * not be ready when the calls return, so the test polls it for up to five seconds before
 * asserting. At the end the service is unregistered from the static executor.
 */
package com.alipay.user.mobile.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.edge.face.EdgeRiskAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login plug-in as the inside framework registers it: it starts the edge risk analyser, and its
 * LOGIN_EXTERNAL_SERVICE (what the barcode auth provider calls with a partner's open-auth token)
 * opens the trust-login screen with that token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExternalPluginTest {

    @Test
    @SuppressWarnings("unchecked")
    public void registeredPluginStartsEdgeAndServesTheExternalLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherApplication.init(app);
        // Nothing else in the test starts the analyser, so registering the plug-in or starting its
        // service must do it.
        ServiceExecutor.registerPlugin(new LoginExternalPlugin());

        Bundle params = new Bundle();
        params.putString("openAuthToken", "tk-ext");
        params.putString("openAuthUserId", "2088000000000002");
        // The callback does nothing; only the launched intent and the analyser's state are
        // checked.
        ServiceExecutor.startService(LoginExternalPlugin.SERVICE_LOGIN_EXTERNAL, params, new IInsideServiceCallback() {
            @Override
            public void onComplted(Object result) {
            }

            @Override
            public void onException(Throwable e) {
            }
        });

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AlipayTokenTrustLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tk-ext", started.getStringExtra("openAuthToken"));

        // A wall-clock wait of up to 5 s in 20 ms steps; on timeout, the assertion below fails.
        long end = System.currentTimeMillis() + 5000;
        while (!EdgeRiskAnalyzer.getInstance(app).isInitialized() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(EdgeRiskAnalyzer.getInstance(app).isInitialized());
        // Removes the external-login service from the static executor so that it does not stay
        // registered after this test.
        ServiceExecutor.unregisterService(LoginExternalPlugin.SERVICE_LOGIN_EXTERNAL);
    }
}
