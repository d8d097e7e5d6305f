package com.ali.user.mobile.register.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.user.mobile.accountbiz.extservice.ServerConfigService;
import com.ali.user.mobile.accountbiz.extservice.manager.AntExtServiceManager;
import com.ali.user.mobile.register.model.SimpleRequest;
import com.ali.user.mobile.security.ui.R;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.mobileapp.biz.rpc.unifyregister.vo.pb.UnifyRegisterAllResPb;
import com.alipay.user.mobile.register.RegContext;
import com.alipay.user.mobile.register.model.State;
import com.alipay.user.mobile.register.store.ActionCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The registration flow's SMS waiting page: it shows the number being registered, waits the
 * configured time for the code SMS and otherwise moves the flow to the manual SMS page ("ms").
 */
@RunWith(RobolectricTestRunner.class)
public class AliPieceRegReadSmsTest {
    private Application app;
    private ActionCenter actionCenter;

    @Before
    public void setUp() {
        // Frames (the waiting bar's animation) run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        LauncherApplication.init(app);
        State state = new State();
        // The number being registered; the page shows it as "+86 13800000000".
        state.updateAccount("86", "13800000000", "China");
        actionCenter = new ActionCenter(state);
        // The page reaches the flow through RegContext's action center, so each test sets it and
        // tearDown clears it.
        RegContext.getInstance().actionCenter = actionCenter;
    }

    @After
    public void tearDown() {
        RegContext.getInstance().actionCenter = null;
        // Drops waitTime's config so no test inherits another's waiting time.
        AntExtServiceManager.setConfigService(null);
        ShadowChoreographer.setPaused(false);
    }

    private static void waitTime(final String millis) {
        AntExtServiceManager.setConfigService(new ServerConfigService() {
            @Override
            public String getConfig(String key) {
                // Only the waiting-time key is answered; every other key gets "".
                return "read_sms_duration".equals(key) ? millis : "";
            }
        });
    }

    /** Moves the clock second by second, running the frames and messages due. */
    private static void passSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One-second steps run the frames and timer messages due in each second in order,
            // instead of jumping to the end at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private RegReadSmsActivity start() {
        // setup creates, starts and resumes the page, so its count-down begins here.
        ActivityController<RegReadSmsActivity> controller = Robolectric.buildActivity(
                RegReadSmsActivity.class, new Intent(app, RegReadSmsActivity.class)).setup();
        return controller.get();
    }

    @Test
    public void withoutWaitingTimeThePageShowsTheNumberAndGoesToManualSms() {
        // No config service is set, so there is no waiting time and the page moves to "ms" at
        // once.
        RegReadSmsActivity page = start();

        TextView phone = page.findViewById(R.id.regReadPhone);
        assertEquals("+86 13800000000", phone.getText().toString());
        State state = actionCenter.getState();
        assertEquals("ms", state.page);
        // The manual page is given a "start" entry in the bundle.
        assertTrue(state.bundle.containsKey("start"));
        assertEquals("13800000000", state.getAccount().getPhoneNumber());
    }

    @Test
    public void theWaitingTimeRunsOutWithoutCodeOrPermission() {
        // Without the SMS permission the page does not wait at all.
        waitTime("60000");
        RegReadSmsActivity refused = start();
        assertEquals("ms", actionCenter.getState().page);
        // its count-down was started all the same: ended with the page, so that only the next
        // page's own count-down can move the flow below
        refused.finish();

        // With it, the bar fills over the waiting time, then the manual page follows.
        actionCenter.getState().page = null;
        // page was reset above so the checks below see only what the second page does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        RegReadSmsActivity page = start();
        assertNull(actionCenter.getState().page);
        passSeconds(30);
        int progress = ((ProgressBar) page.findViewById(R.id.regReadProgress)).getProgress();
        // Halfway through the 60 s wait, the bar sits between empty and its maximum of 1000, and
        // the flow has not moved yet.
        assertTrue("progress " + progress, progress > 0 && progress < 1000);
        assertNull(actionCenter.getState().page);

        // 31 more seconds pass the 60 s mark: the bar is full and the manual page follows.
        passSeconds(31);
        assertEquals(1000, ((ProgressBar) page.findViewById(R.id.regReadProgress)).getProgress());
        assertEquals("ms", actionCenter.getState().page);
        page.finish(); // stops the SMS reader's polling
    }

    @Test
    public void aReadCodeIsVerifiedAndOnlyARefusalFallsBackToManualSms() {
        waitTime("60000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        RegReadSmsActivity page = start();

        // An empty code sends no request.
        page.OnAutoReadSms("");
        assertNull(actionCenter.getPendingRequest());

        page.OnAutoReadSms("482913");
        SimpleRequest request = actionCenter.getPendingRequest();
        assertEquals("verifySms", request.action);
        assertEquals("482913", request.param);
        // The code is checked without a loading indicator, and the page finishes as soon as it
        // sends it.
        assertFalse(request.showLoading);
        assertTrue(page.isFinishing());
        // The count-down is ended with the page, but a verification is on the way: no move yet.
        assertNull(actionCenter.getState().page);

        UnifyRegisterAllResPb refused = new UnifyRegisterAllResPb();
        // This status is taken as a refusal; after the next frame the flow falls back to manual
        // SMS.
        refused.resultStatus = 3001;
        actionCenter.onRpcResult(request, refused, null);
        // The move is posted, so one frame delay is run to let it happen.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertEquals("ms", actionCenter.getState().page);

        // A verified code leaves the next step to the rest of the flow.
        actionCenter.getState().page = null;
        page.OnAutoReadSms("482913");
        request = actionCenter.getPendingRequest();
        UnifyRegisterAllResPb verified = new UnifyRegisterAllResPb();
        verified.resultStatus = 200;
        actionCenter.onRpcResult(request, verified, null);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertNull(actionCenter.getState().page);
        // A verified code leaves page unset and the status at -2.
        assertEquals(-2, actionCenter.getState().status);
    }
}
