/*
 * Drives FactoryResetService through its bound remote interface with three request actions, each
 * named in a Bundle under request_action: loading the account, verifying a password and deleting
 * the cards. BackendStandIn answers the account and password endpoints, so the assertions check
 * how backend replies map onto fields of the output bundle and onto callback results. The delete
 * action goes through DeleteAllCardsActivity, which the service starts and Robolectric then
 * builds, and its outcome arrives as the third callback result. Each test sets the app, binding
 * and backend fields, and tearDown releases them.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.ui.DeleteAllCardsActivity;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Factory-reset checks for the system's reset screen: FactoryResetService loads the account with
 * its recover password, checks the account password with the backend, and wipes the cards in
 * DeleteAllCardsActivity, each answer going to the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetServiceTest {
    /**
     * Set by each test and released in tearDown; binding and backend stay null if a test fails
     * before creating them, which is why tearDown checks them for null.
     */
    private Application app;
    private ExportBinding binding;
    private BackendStandIn backend;

    @After
    public void tearDown() {
        if (binding != null) {
            binding.unbind();
        }
        if (backend != null) {
            backend.close();
        }
        // SessionManager is reached through getInstance, so its callback lives outside the test
        // instance and is reset to null here so that a later test does not inherit it.
        SessionManager.getInstance().setCallback(null);
        EntranceStandIns.leave(app);
    }

    /** A signed-in phone with NFC, the app signed as installed (signed requests carry its digest). */
    private static Application phone() {
        Application app = EntranceStandIns.phone(true);
        ExportBinding.signAsInstalled(app);
        return app;
    }

    /**
     * Every request names its operation under the request_action key; inputs such as recover-pwd
     * are added by the caller on the same bundle.
     */
    private static Bundle request(String action) {
        Bundle in = new Bundle();
        in.putString("request_action", action);
        return in;
    }

    @Test
    public void theResetScreenLoadsTheAccountChecksThePasswordAndWipesTheCards() throws Exception {
        app = phone();
        backend = new BackendStandIn();
        // The account endpoint echoes the form's from field into the recover password, so the
        // reply shows what the service sent: a from of app yields rp-app, which the assertions
        // below expect.
        backend.answer("/account/getRecoverPwdAccount.do", call ->
                "{\"code\":200,\"message\":\"\",\"value\":{\"account\":\"flyme-user\",\"recover_pwd\":\"rp-" + call.form.get("from") + "\"}}");
        // Result is true only when pwd equals right-1. Here code arrives as a JSON string, while
        // the account reply carries it as a number.
        backend.answer(EntranceStandIns.PASSWORD, call -> "{\"code\":\"200\",\"message\":\"\",\"value\":{\"result\":"
                + "right-1".equals(call.form.get("pwd")) + "}}");
        binding = ExportBinding.bind(app, FactoryResetService.class);
        // One Results object collects every callback answer across the three requests, so its size
        // counts them: 2 after the password check, 3 after the wipe.
        ExportBinding.Results callback = new ExportBinding.Results();

        Bundle account = new Bundle();
        // The output bundle is passed in and filled by the service, which is why it is read after
        // the call returns.
        ExportBinding.offMain(() -> binding.remote.handleRequestWithCallback(request("check_factory_load_account"), account, callback));
        assertEquals("flyme-user", account.getString("account_name"));
        assertEquals("rp-app", account.getString("recover-pwd"));

        Bundle pwd = request("check_factory_pwd");
        pwd.putString("recover-pwd", "right-1");
        Bundle verified = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequestWithCallback(pwd, verified, callback));
        assertEquals(1, verified.getInt("ret_verify_pwd"));
        // Both earlier requests reported to the callback, one result each.
        assertEquals(2, callback.results.size());

        Bundle delete = request("check_factory_delete_cards");
        // The delete request is not wrapped in offMain. The test then advances the main looper 600
        // ms before reading the started intent, so a delayed start has run by then.
        binding.remote.handleRequestWithCallback(delete, new Bundle(), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent wipe = shadowOf(app).getNextStartedActivity();
        assertEquals(DeleteAllCardsActivity.class.getName(), wipe.getComponent().getClassName());
        // The wipe screen receives the recover password loaded in the first step, rp-app, not the
        // right-1 that the password step verified.
        assertEquals("rp-app", wipe.getStringExtra("recover-pwd"));
        DeleteAllCardsActivity screen = Robolectric.buildActivity(DeleteAllCardsActivity.class, wipe).setup().get();
        // The wipe completes outside the looper's control, so real time must pass: up to 15 s,
        // each round running main-looper tasks 10 ms ahead and sleeping 20 ms, until a third
        // callback result exists.
        long end = System.currentTimeMillis() + 15000;
        while (callback.results.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // A final idle runs any task posted after the loop's last round, such as the screen
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle wiped = callback.results.get(2);
        assertEquals("check_factory_delete_cards", wiped.getString("request_action"));
        assertEquals(1, wiped.getInt("ret_delete_cards"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAccountPasswordIsPostedInTheFormBody() throws Exception {
        app = phone();
        backend = new BackendStandIn();
        backend.answer(EntranceStandIns.PASSWORD, call -> "{\"code\":\"200\",\"message\":\"\",\"value\":{\"result\":"
                + "right-1!".equals(call.form.get("pwd")) + "}}");
        binding = ExportBinding.bind(app, FactoryResetService.class);
        Bundle pwd = request("check_factory_pwd");
        pwd.putString("recover-pwd", "right-1!");
        Bundle verified = new Bundle();
        // handleRequest without a callback still fills the output bundle.
        ExportBinding.offMain(() -> binding.remote.handleRequest(pwd, verified));
        assertEquals(1, verified.getInt("ret_verify_pwd"));
        assertEquals("POST", backend.lastCall.method);
        // The password must be sent as a POST form field; because the value contains !, the form
        // encoding has to keep it intact, or the backend's comparison with right-1! fails and
        // ret_verify_pwd becomes -1.
        assertTrue(backend.lastCall.body.contains("pwd="));
    }

    @Test
    public void aWrongPasswordAndAMissingAccountAreAnsweredAsFailures() throws Exception {
        app = phone();
        backend = new BackendStandIn();
        // The reply has code 200 but result false, so a successful call alone does not count as
        // verification; the service answers -1.
        backend.answer(EntranceStandIns.PASSWORD, call -> "{\"code\":\"200\",\"message\":\"4 more attempts\",\"value\":{\"result\":false}}");
        backend.answer("/account/getRecoverPwdAccount.do", call -> "{\"code\":500,\"message\":\"no account\",\"value\":null}");
        binding = ExportBinding.bind(app, FactoryResetService.class);
        Bundle pwd = request("check_factory_pwd");
        pwd.putString("recover-pwd", "wrong");
        Bundle verified = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequest(pwd, verified));
        assertEquals(-1, verified.getInt("ret_verify_pwd"));

        Bundle account = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequest(request("check_factory_load_account"), account));
        // A failed account lookup gives empty strings rather than absent keys; getString on a
        // missing key would return null and fail these assertions.
        assertEquals("", account.getString("account_name"));
        assertEquals("", account.getString("recover-pwd"));
    }
}
