/*
 * Runs the token trust login end to end under Robolectric. The trust-login service is started with
 * a token, the intent it launches is checked, that intent is run as an activity, and the main
 * looper is idled until the caller's callback fires. Whether a token succeeds is set beforehand
 * through AliUserSdkLoginBiz.acceptToken, so one test accepts its token first and the other leaves
 * it unknown. Each test then checks the reported loginStatus and what the user-id and login-state
 * services read. tearDown clears the accepted tokens, the inside callback and both stored account
 * keys, so no test sees another test's login.
 */
package com.alipay.user.mobile.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.user.mobile.accountbiz.sp.SecurityShareStore;
import com.alipay.user.mobile.biz.AliUserSdkLoginBiz;
import com.alipay.user.mobile.context.AliuserLoginContext;
import com.alipay.user.mobile.external.InSideService.AlipayLoginStateService;
import com.alipay.user.mobile.external.InSideService.AlipayTokenTrustLoginService;
import com.alipay.user.mobile.external.InSideService.GetUserIdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The inside SDK asks for a login with a partner's open-auth token: the trust-login service opens
 * the login screen, which logs in through the gateway and reports the state to the caller; the
 * user-id and login-state services then read the stored account.
 */
@RunWith(RobolectricTestRunner.class)
public class AliUserTrustLoginTest {
    private Application app;

    private static final class Caller implements IInsideServiceCallback<Bundle> {
        /**
         * Polled by the loop in login; volatile so that a write from another thread is seen there.
         */
        volatile Bundle result;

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
        app = RuntimeEnvironment.getApplication();
        LauncherApplication.init(app);
    }

    @After
    public void tearDown() {
        AliUserSdkLoginBiz.clearAcceptedTokens();
        AliuserLoginContext.setInsideCallback(null);
        SecurityShareStore.remove(app, "currentUserId");
        SecurityShareStore.remove(app, "currentLoginToken");
    }

    /** Starts the trust login as the inside SDK does and runs the screen it opens until the caller hears back. */
    @SuppressWarnings("unchecked")
    private Bundle login(String token) throws Exception {
        Caller caller = new Caller();
        Bundle extra = new Bundle();
        extra.putString("openAuthToken", token);
        extra.putString("openAuthUserId", "2088000000000001");
        // The raw cast fits Caller to the service's start signature, hence the unchecked
        // suppression.
        new AlipayTokenTrustLoginService().start((IInsideServiceCallback) caller, extra);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AlipayTokenTrustLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(token, started.getStringExtra("openAuthToken"));
        // The service adds the openAuthFrom extra itself; the test never passes it.
        assertEquals("taobao", started.getStringExtra("openAuthFrom"));

        ActivityController<AlipayTokenTrustLoginActivity> controller =
                Robolectric.buildActivity(AlipayTokenTrustLoginActivity.class, started).setup();
        // Waits at most 5 seconds of uptime, idling the looper and then sleeping 20 ms each round.
        long end = SystemClock.uptimeMillis() + 5000;
        while (caller.result == null) {
            shadowOf(Looper.getMainLooper()).idle();
            // A timeout breaks out with the result still null; it is returned as is, after the
            // finishing check.
            if (caller.result != null || SystemClock.uptimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
        }
        // A further 300 ms of looper time lets the screen finish after it has reported.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(controller.get().isFinishing());
        return caller.result;
    }

    @Test
    public void acceptedTokenLogsInAndTheServicesSeeTheAccount() throws Exception {
        // Before any login, the state service answers "0".
        assertEquals("0", new AlipayLoginStateService().startForResult(null));
        // Accepts this token for the same user id that login passes as openAuthUserId.
        AliUserSdkLoginBiz.acceptToken("tk-good", "2088000000000001");

        Bundle result = login("tk-good");

        assertNotNull(result);
        assertEquals("success", result.getString("loginStatus"));
        // The stored user id is the one given as openAuthUserId.
        assertEquals("2088000000000001", new GetUserIdService().startForResult(null));
        assertEquals("1", new AlipayLoginStateService().startForResult(null));
        // The inside callback is cleared once the login has reported.
        assertNull(AliuserLoginContext.getInsideCallback());
    }

    @Test
    public void unknownTokenIsReportedInvalid() throws Exception {
        Bundle result = login("tk-unknown");

        assertNotNull(result);
        assertEquals("alipayTokenTrustTokenInvalid", result.getString("loginStatus"));
        // A failed login stores no account: no user id, and the state stays "0".
        assertNull(new GetUserIdService().startForResult(null));
        assertEquals("0", new AlipayLoginStateService().startForResult(null));
    }
}
