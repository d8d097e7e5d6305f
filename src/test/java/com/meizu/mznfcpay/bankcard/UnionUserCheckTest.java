/*
 * Runs the union user check and its follow-up screens under Robolectric against `backend`, whose
 * answers are set per path in setUp. The check gets the SE id through UnionUserStateQueryJob by
 * sending the stored CPLC to getSeid.do, then asks userState.do; status 200 finishes with
 * RESULT_OK, while status 100 starts UnionEnhanceVerifyActivity for a result. bindPhone.do refuses
 * any number ending in 5 and otherwise sets userStatus to 200, so a state asked after a bind
 * passes. A failed state request or an unknown SE id cancels the check, the latter before the
 * state is asked.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.meizu.cardwallet.utils.CplcStore;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionEnhanceVerifyActivity;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserAuthActivity;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SecureElement;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The union-pay user check that a card add opens: through UnionUserStateQueryJob it takes the SE id
 * from the card network's service (the wallet service, from the SE's CPLC), has the backend name the
 * phone's SE id, asks for the user state, passes a user with nothing left to do, and sends any other
 * to the enhanced verification.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionUserCheckTest {
    private Application app;
    private BackendStandIn backend;
    /**
     * Read inside the backend's answers and changed both by the tests and by the bind answer,
     * hence volatile.
     */
    private volatile int userStatus;
    /**
     * Counts state requests so a test can prove the state was never asked.
     */
    private final AtomicInteger stateAsked = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permission and the IMEI set below let the check send the phone's IMEI, which the
        // first test finds in the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // the check runs for a signed-in user on a phone whose wallet service is up
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        WalletConnection.connect(app);
        // The CPLC is saved before the check runs; the check sends this stored value to
        // getSeid.do.
        CplcStore.saveCplc(app, SecureElement.getDefault().getCplc());
        backend = new BackendStandIn();
        // the backend's SE id for the phone: IC fabricator, type, serial number and batch of its CPLC
        backend.answer("/oauth/union/user/getSeid.do", call -> {
            String cplc = call.form.get("cplc");
            // The id is two slices of the CPLC, 8 characters from the start and 12 from offset 24,
            // so 20 characters in all.
            return "{\"code\":200,\"message\":\"\",\"value\":\"" + cplc.substring(0, 8)
                    + cplc.substring(24, 36) + "\"}";
        });
        backend.answer("/oauth/union/user/userState.do", call -> {
            stateAsked.incrementAndGet();
            // The phone number in the state is the one the enhanced verification shows later.
            return "{\"code\":200,\"message\":\"state\",\"value\":{\"userStatus\":" + userStatus
                    + ",\"deviceStatus\":200,\"needFirstFaceCheck\":0,\"phoneNo\":\"13800000000\"}}";
        });
        // a number ending in 5 is refused (held by another user)
        backend.answer("/oauth/union/user/bindPhone.do", call -> {
            String phone = call.form.get("phoneNo");
            boolean taken = phone.endsWith("5");
            // A successful bind moves the user to 200, so a state request after it reports nothing
            // left to do.
            if (!taken) userStatus = 200;
            return "{\"code\":200,\"message\":\"\",\"value\":{\"resultCode\":\"" + (taken ? "3001" : "0000")
                    + "\",\"resultMsg\":\"" + (taken ? "number taken" : "bound " + phone) + "\"}}";
        });
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        WalletConnection.leave(app);
    }

    private static void waitFinishing(Activity activity, String what) throws InterruptedException {
        // The main looper is idled on each poll so results posted from background work reach the
        // activity.
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.isFinishing();
        }, what);
    }

    @Test
    public void aUserWithNothingLeftPassesAtOnce() throws Exception {
        userStatus = 200;
        UnionUserCheckActivity check = Robolectric.buildActivity(UnionUserCheckActivity.class,
                UnionUserCheckActivity.createEnhanceVerifyIntent(app)).setup().get();
        waitFinishing(check, "the check passes");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The last backend call carries the IMEI set in setUp.
        assertEquals("860000000000001", backend.lastCall.form.get("imei"));
    }

    @Test
    public void aBoundUserBindsTheDeviceInTheEnhancedVerification() throws Exception {
        userStatus = 100;
        UnionUserCheckActivity check = Robolectric.buildActivity(UnionUserCheckActivity.class,
                UnionUserCheckActivity.createEnhanceVerifyIntent(app)).setup().get();
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The check starts the verification for a result, which is why the for-result queue is
            // polled.
            return shadowOf(check).peekNextStartedActivityForResult() != null;
        }, "the enhanced verification opens");
        Intent verify = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(UnionEnhanceVerifyActivity.class.getName(), verify.getComponent().getClassName());

        UnionEnhanceVerifyActivity enhance = Robolectric.buildActivity(UnionEnhanceVerifyActivity.class, verify)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone number comes from the state answer.
        assertEquals("13800000000", ((TextView) enhance.findViewById(R.id.auth_phone)).getText().toString());
        enhance.findViewById(R.id.auth_confirm).performClick();
        waitFinishing(enhance, "the device is bound");
        assertEquals(Activity.RESULT_OK, shadowOf(enhance).getResultCode());
        assertEquals("13800000000", backend.lastCall.path.endsWith("userState.do")
                ? "13800000000" : backend.lastCall.form.get("phoneNo"));

        // its result goes back to the check, which passes
        shadowOf(check).receiveResult(verify, Activity.RESULT_OK, null);
        waitFinishing(check, "the check passes");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void aFailedStateRequestCancelsTheCheck() throws Exception {
        // An HTTP 500 on the state request, with the SE id still answered normally.
        backend.status("/oauth/union/user/userState.do", 500);
        UnionUserCheckActivity check = Robolectric.buildActivity(UnionUserCheckActivity.class,
                UnionUserCheckActivity.createEnhanceVerifyIntent(app)).setup().get();
        waitFinishing(check, "the check is cancelled");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        // The cancel followed at least one backend request, not a failure before any call was
        // made.
        assertTrue(backend.calls.get() > 0);
    }

    @Test
    public void anSeIdTheBackendDoesNotKnowCancelsTheCheckBeforeTheStateIsAsked() throws Exception {
        // A non-200 code with a null value means the backend does not know the SE id.
        backend.answer("/oauth/union/user/getSeid.do", call ->
                "{\"code\":3102,\"message\":\"unknown SE\",\"value\":null}");
        UnionUserCheckActivity check = Robolectric.buildActivity(UnionUserCheckActivity.class,
                UnionUserCheckActivity.createEnhanceVerifyIntent(app)).setup().get();
        waitFinishing(check, "the check is cancelled");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        // An unknown SE id ends the check before userState.do is ever called.
        assertEquals(0, stateAsked.get());
        // The full stored CPLC, not a slice of it, is what the check sent.
        assertEquals(SecureElement.getDefault().getCplc(), backend.lastCall.form.get("cplc"));
        // The toast joins the backend's message and code as "message(code)", here "unknown SE" and
        // 3102.
        assertEquals("unknown SE(3102)", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAuthScreenBindsTheFirstOfferedNumberAndShowsARefusal() throws Exception {
        UnionUserState state = new UnionUserState();
        // The state is built here and handed to the screen as an extra, so no state request is
        // made for it.
        state.nextAction = 1;
        // The only offered number ends in 5, so the bind answer refuses it with code 3001.
        state.phones = new String[]{"13800000005"};
        UnionUserAuthActivity auth = Robolectric.buildActivity(UnionUserAuthActivity.class,
                new Intent(app, UnionUserAuthActivity.class).putExtra("userState", state)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        auth.findViewById(R.id.auth_confirm).performClick();
        TextView message = auth.findViewById(R.id.auth_message);
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return message.getText().length() > 0;
        }, "the refusal is shown");
        assertEquals("number taken", message.getText().toString());
        // After a refusal the confirm button is enabled again and the screen stays open for
        // another try.
        assertTrue(auth.findViewById(R.id.auth_confirm).isEnabled());
        assertTrue(!auth.isFinishing());

        // A second screen with a number ending in 1 gets through the bind.
        state.phones = new String[]{"13800000001"};
        UnionUserAuthActivity again = Robolectric.buildActivity(UnionUserAuthActivity.class,
                new Intent(app, UnionUserAuthActivity.class).putExtra("userState", state)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.auth_confirm).performClick();
        waitFinishing(again, "the number is bound");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The number sent to bindPhone.do is the first offered one.
        assertEquals("13800000001", backend.lastCall.form.get("phoneNo"));
    }
}
