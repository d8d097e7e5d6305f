/*
 * Checks the order of backend calls made by the phone-number update job, by recording each path
 * and its key form field into asked as the backend answers. setUp signs the app, signs in an
 * account and answers three paths. The SMS check succeeds only for code 123456, unbind always
 * succeeds, and bindPhone returns resultCode 3005 for numbers ending in 5.
 */
package com.meizu.mznfcpay.bankcard.usermix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserPhoneNumberUpdateJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Changing the union-pay user's phone: the SMS code for the new number, unbind the old one, bind the new. */
@RunWith(RobolectricTestRunner.class)
public class BankCardUserPhoneUpdateTest {
    private BackendStandIn backend;
    /** The paths the backend was asked, in order. */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // the app as installed: signed, so its signed requests carry the certificate's digest
        try (java.io.InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            // Sets the package's signatures to the certificate bytes from the test resource, so
            // requests are signed as the installed app's would be.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new android.content.pm.Signature[]{new android.content.pm.Signature(cert.readAllBytes())};
        }
        // A signed-in account with a basic auth token, which the unbind step needs.
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        backend = new BackendStandIn();
        // the SMS code sent to the new number is 123456
        backend.answer("/oauth/sms/checkSms.do", call -> {
            asked.add(call.path + " " + call.form.get("type") + " " + call.form.get("phone"));
            // The outer code itself is 400 for a wrong SMS code, so the job fails right at this
            // step.
            return "{\"code\":" + ("123456".equals(call.form.get("code")) ? 200 : 400) + ",\"message\":\"sms\",\"value\":null}";
        });
        backend.answer("/oauth/union/user/unbind.do", call -> {
            asked.add(call.path + " " + call.form.get("unbindType"));
            return "{\"code\":200,\"message\":\"unbound\",\"value\":null}";
        });
        // a number ending in 5 is already bound elsewhere ("3005")
        backend.answer("/oauth/union/user/bindPhone.do", call -> {
            asked.add(call.path + " " + call.form.get("phoneNo"));
            // The refusal sits in value.resultCode while the outer code stays 200, so the job has
            // to read the inner code to fail.
            String code = call.form.get("phoneNo").endsWith("5") ? "3005" : "0000";
            return "{\"code\":200,\"message\":\"\",\"value\":{\"resultCode\":\"" + code + "\",\"resultMsg\":\"bind " + code + "\"}}";
        });
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void theCodeIsCheckedThenTheOldNumberUnboundAndTheNewOneBound() throws Exception {
        Result done = UnionUserJobsTest.run(a -> new UnionUserPhoneNumberUpdateJob("13800000000", "123456",
                "13900000000", a::set));
        assertTrue(done.isSuccess());
        // First the SMS check with type 5 for the new number, then unbind with type 01, then the
        // bind of the new number, in exactly this order.
        assertEquals(List.of("/oauth/sms/checkSms.do 5 13900000000", "/oauth/union/user/unbind.do 01",
                "/oauth/union/user/bindPhone.do 13900000000"), asked);
    }

    @Test
    public void aWrongCodeStopsBeforeTheUnbindAndARefusedBindPassesItsCodeOn() throws Exception {
        Result wrong = UnionUserJobsTest.run(a -> new UnionUserPhoneNumberUpdateJob("13800000000", "000000",
                "13900000000", a::set));
        assertFalse(wrong.isSuccess());
        // A wrong code is rejected at the SMS check, so neither unbind nor bind is asked.
        assertEquals(List.of("/oauth/sms/checkSms.do 5 13900000000"), asked);

        // no old number: nothing to unbind; the new number is bound elsewhere already
        asked.clear();
        // A null old number skips the unbind request.
        Result taken = UnionUserJobsTest.run(a -> new UnionUserPhoneNumberUpdateJob(null, "123456",
                "13900000005", a::set));
        assertFalse(taken.isSuccess());
        // The inner resultCode 3005 becomes the error code.
        assertEquals("3005", taken.getErrCode());
        assertEquals(List.of("/oauth/sms/checkSms.do 5 13900000005", "/oauth/union/user/bindPhone.do 13900000005"), asked);
    }
}
