/*
 * Runs each union user job through the shared JobManager against backend answers set in setUp.
 * Each test checks the Result and, where a job touches it, the process-wide real-name flag in
 * ReaderStateUtil. The static run helper here is also used by the other tests in this package.
 * Answers depend on the inputs: bindPhone refuses numbers ending in 5, authRealName accepts one
 * name paired with this device's IMEI, and userState always reports a finished bind.
 */
package com.meizu.mznfcpay.bankcard.usermix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserAuthRealNameJob;
import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserBindDeviceJob;
import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserBindPNJob;
import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserUnbindJob;
import com.meizu.mznfcpay.bankcard.usermix.job.UserMixAgreeStatusJob;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.util.ReaderStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The union-pay user checks: real name, phone bind, unbind and agreement state, through the backend. */
@RunWith(RobolectricTestRunner.class)
public class UnionUserJobsTest {
    private static final String IMEI = "860000000000001";

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        backend = new BackendStandIn();
        // the union-pay answers: a number ending in 5 is already bound elsewhere ("3005")
        backend.answer("/oauth/union/user/bindPhone.do", call -> {
            String phone = call.form.get("phoneNo");
            String code = phone.endsWith("5") ? "3005" : "0000";
            return "{\"code\":200,\"message\":\"\",\"value\":{\"resultCode\":\"" + code
                    + "\",\"resultMsg\":\"bind " + code + "\"}}";
        });
        backend.answer("/oauth/union/user/authRealName.do", call -> {
            // Known only when the name matches and the form's imei equals the device IMEI, so a
            // pass also proves the job sent the IMEI.
            boolean known = "Zhang San".equals(call.form.get("name")) && IMEI.equals(call.form.get("imei"));
            // On refusal, resultMsg names the identity id, which lets the test tell the union
            // message apart from the outer message ok.
            return "{\"code\":200,\"message\":\"ok\",\"value\":{\"resultCode\":\"" + (known ? "0000" : "2001")
                    + "\",\"resultMsg\":\"" + (known ? "" : "name does not match " + call.form.get("identityId")) + "\"}}";
        });
        // the user state after a bind: done for user and device, face check passed
        backend.answer("/oauth/union/user/userState.do", call ->
                "{\"code\":200,\"message\":\"state\",\"value\":{\"userStatus\":200,\"deviceStatus\":200,"
                        + "\"needFirstFaceCheck\":0,\"name\":\"Zhang San\",\"phoneNo\":\"13800000000\"}}");
        backend.answer("/oauth/union/user/unbind.do", call ->
                "{\"code\":200,\"message\":\"unbound " + call.form.get("unbindType") + "\",\"value\":null}");
        backend.answer("/oauth/union/user/agreeStatus.do", call ->
                "{\"code\":200,\"message\":\"agreed\",\"value\":null}");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * The factory gets the reference so the job's callback can be a::set. The job is queued on the
     * JobManager singleton, and the loop polls every 20 ms, idling the main looper so callbacks
     * posted there run, until the result is set or 15 seconds pass.
     */
    static Result run(java.util.function.Function<AtomicReference<Result>, AbsMeizuPayJob<Result>> make)
            throws Exception {
        AtomicReference<Result> answer = new AtomicReference<>();
        JobManager.getInstance().addJob(make.apply(answer));
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here rather than spinning.
                fail("job did not report");
            }
            Thread.sleep(20);
        }
        return answer.get();
    }

    /**
     * Adds an account with a basic auth token; without it the unbind job fails.
     */
    private void signIn() {
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
    }

    @Test
    public void bindPhoneSucceedsOnlyOn0000AndPassesOnTheRebindCode() throws Exception {
        Result bound = run(a -> new UnionUserBindPNJob("13800000000", a::set));
        assertTrue(bound.isSuccess());
        assertEquals(IMEI, backend.lastCall.form.get("imei"));

        Result rebind = run(a -> new UnionUserBindPNJob("13800000005", a::set));
        assertFalse(rebind.isSuccess());
        // The outer code is 200, but resultCode 3005 becomes the error code, so a caller can tell
        // that the number is bound elsewhere.
        assertEquals("3005", rebind.getErrCode());
    }

    @Test
    public void realNameTakesTheUnionMessageOverTheServerMessage() throws Exception {
        Result ok = run(a -> new UnionUserAuthRealNameJob("Zhang San", "110101199001011234", a::set));
        assertTrue(ok.isSuccess());
        // On success the outer message ok is kept.
        assertEquals("ok", ok.getMessage());

        Result wrong = run(a -> new UnionUserAuthRealNameJob("Li Si", "110101199001011234", a::set));
        assertFalse(wrong.isSuccess());
        // On refusal, resultMsg replaces the outer ok.
        assertEquals("name does not match 110101199001011234", wrong.getMessage());
    }

    @Test
    public void unbindNeedsTheAccountAndClearsTheRealNameFlag() throws Exception {
        // The flag is set first so that the signed-out case can show a failed unbind leaves it
        // alone.
        ReaderStateUtil.setRealNameAuthed(true);
        Result signedOut = run(a -> new UnionUserUnbindJob("13800000000", "123456", a::set));
        assertFalse(signedOut.isSuccess());
        assertTrue(ReaderStateUtil.isRealNameAuthed());

        signIn();
        Result unbound = run(a -> new UnionUserUnbindJob("13800000000", "123456", a::set)
                .setType(UnionUserUnbindJob.TYPE_DEVICE));
        assertTrue(unbound.isSuccess());
        assertEquals("unbound 00", unbound.getMessage());
        // The SMS code passed to the constructor is sent as smsCode.
        assertEquals("123456", backend.lastCall.form.get("smsCode"));
        assertFalse(ReaderStateUtil.isRealNameAuthed());
    }

    @Test
    public void agreementStateIsAgreedOnCode200() throws Exception {
        signIn();
        // Success depends only on the outer code 200; the reply's value is null.
        Result agreed = run(a -> new UserMixAgreeStatusJob(a::set));
        assertTrue(agreed.isSuccess());
        assertEquals("200", agreed.getErrCode());
        assertEquals(IMEI, backend.lastCall.form.get("imei"));
    }

    @Test
    public void bindDeviceRefreshesTheUserStateAndTheRealNameFlag() throws Exception {
        // Cleared first, since the flag is process state that another test may have left set.
        ReaderStateUtil.setRealNameAuthed(false);
        Result bound = run(a -> new UnionUserBindDeviceJob("13800000000", a::set));
        assertTrue(bound.isSuccess());
        assertEquals("state", bound.getMessage());
        // The userState reply becomes the data, and its message replaces the bind's message.
        UnionUserMixResultModel state = bound.getData();
        assertEquals(200, state.userStatus);
        assertEquals("/oauth/union/user/userState.do", backend.lastCall.path);
        assertTrue(ReaderStateUtil.isRealNameAuthed());

        // a bind the union refuses stops before the state request
        ReaderStateUtil.setRealNameAuthed(false);
        Result refused = run(a -> new UnionUserBindDeviceJob("13800000005", a::set));
        assertFalse(refused.isSuccess());
        // The last request is still bindPhone: a refused bind never asks for the user state, so
        // the flag stays false.
        assertEquals("/oauth/union/user/bindPhone.do", backend.lastCall.path);
        assertFalse(ReaderStateUtil.isRealNameAuthed());
    }
}
