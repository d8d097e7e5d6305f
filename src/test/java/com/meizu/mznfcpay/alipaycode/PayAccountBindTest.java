/*
 * Runs the bind, refresh and delete flows under Robolectric against scripted partners. setUp
 * builds a phone with the partner package at versionCode 126 and a backend whose answers are
 * derived from each request. Each test scripts the partner engine in PayCodeStandIns.ENGINE before
 * starting the activity that calls it. Because the work runs off the main thread, every check goes
 * through waitFor, which turns the main looper until the condition holds. Results are read from
 * the account DAO, the models recorded in ASKED and the backend's lastCall. tearDown closes the
 * backend and calls leave, so the next test starts with empty scripts and no saved accounts.
 */
package com.meizu.mznfcpay.alipaycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.request.AuthRequestModel;
import com.alipay.android.phone.inside.api.result.code.AuthCode;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddPayAccountActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.AddPayAccountFinishActivity;
import com.meizu.mznfcpay.alipaycode.ui.activity.PayAccountDetailActivity;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Binding the pay partner's account: the partner app authorizes (auth code), the backend trades the
 * code for a token and the token for the user info, and the account is saved; its detail page
 * refreshes the user info, and deleting logs the account out at the partner and removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAccountBindTest {
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // phone also clears ENGINE, ASKED and any saved accounts, so each test starts with no
        // bound account.
        app = PayCodeStandIns.phone(126);
        // The default answers chain their values: TOKEN returns tok- plus the posted code, and
        // USER_INFO returns nick-of- plus the posted token.
        backend = PayCodeStandIns.backend();
    }

    @After
    public void tearDown() {
        backend.close();
        PayCodeStandIns.leave(app);
    }

    /**
     * Scripts a successful authorization whose raw result carries the given code. For example, AC1
     * gives auth_code=AC1, which the TOKEN answer turns into tok-AC1. Call it before building the
     * activity that authorizes.
     */
    private void partnerAuthorizes(String authCode) {
        PayCodeStandIns.ENGINE.put(AuthRequestModel.class, m -> PayCodeStandIns.result(AuthCode.SUCCESS,
                PayCodeStandIns.json("result", "success=true&auth_code=" + authCode + "&result_code=200")));
    }

    @Test
    public void bindingRefreshingAndDeletingThePayAccount() throws Exception {
        partnerAuthorizes("AC1");
        // setup() alone starts the binding, with no tap made; the work finishes in the background,
        // hence the wait below.
        AddPayAccountActivity add = Robolectric.buildActivity(AddPayAccountActivity.class).setup().get();
        PayAccountDao dao = new PayAccountDao(app);
        PayCodeStandIns.waitFor(() -> dao.getAlipayAccount() != null, "the account is saved");

        // the partner got the signed data the backend made
        AuthRequestModel auth = (AuthRequestModel) PayCodeStandIns.ASKED.get(0);
        // SIGN answers sign-for- plus the request nonce, so this prefix shows that the data handed
        // to the partner came from the backend.
        assertTrue(auth.getAuthBizData().startsWith("sign-for-"));
        PayAccountInfo account = dao.getAlipayAccount();
        assertEquals("tok-AC1", account.getAccessToken());
        assertEquals("2088001", account.getUserId());
        // nick-of-tok-AC1 proves the user info was fetched with the token that the code exchange
        // just returned.
        assertEquals("nick-of-tok-AC1", account.getNickName());
        // peek leaves the started intent in place, and the get on the next line then takes it.
        PayCodeStandIns.waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null, "the finish page opens");
        Intent finish = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(AddPayAccountFinishActivity.class.getName(), finish.getComponent().getClassName());

        // the detail page refreshes the user info with the stored token
        backend.answer(PayCodeStandIns.USER_INFO, call -> PayCodeStandIns.value(PayCodeStandIns.json(
                "user_id", "2088001", "nick_name", "renamed", "mobile", "139****1111")));
        // Replacing the USER_INFO answer with a fixed nickname makes the refresh visible as a
        // change in the saved account.
        PayAccountDetailActivity detail = Robolectric.buildActivity(PayAccountDetailActivity.class,
                PayAccountDetailActivity.createIntent(app, account)).setup().get();
        PayCodeStandIns.waitFor(() -> "renamed".equals(dao.getAlipayAccount().getNickName()), "the user info is refreshed");
        // lastCall holds the latest request, which is the refresh, and its token field must be the
        // stored tok-AC1.
        assertEquals("tok-AC1", backend.lastCall.form.get("token"));

        // delete: the account is logged out at the partner, then removed
        PayCodeStandIns.ENGINE.put(AccountLogoutModel.class, m -> PayCodeStandIns.result(AccountLogoutCode.SUCCESS, "{}"));
        // The logout answer is scripted first because confirming triggers the partner logout;
        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.delete_item));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the delete is confirmed first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayCodeStandIns.waitFor(detail::isFinishing, "the detail page closes");
        assertNull(dao.getAlipayAccount());
        assertTrue(PayCodeStandIns.ASKED.stream().anyMatch(m -> m instanceof AccountLogoutModel));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aCancelledAuthorizationOrAFailedTokenStepSavesNoAccount() throws Exception {
        PayCodeStandIns.ENGINE.put(AuthRequestModel.class, m -> PayCodeStandIns.result(AuthCode.CANCEL, ""));
        AddPayAccountActivity cancelled = Robolectric.buildActivity(AddPayAccountActivity.class).setup().get();
        PayCodeStandIns.waitFor(cancelled::isFinishing, "the page closes when the user cancels");
        assertNull(new PayAccountDao(app).getAlipayAccount());

        // the backend refuses the auth code: an error dialog, still no account
        partnerAuthorizes("AC2");
        // Only TOKEN fails, so signing and authorization still succeed and the failure lands on
        // the code exchange.
        backend.status(PayCodeStandIns.TOKEN, 500);
        AddPayAccountActivity failed = Robolectric.buildActivity(AddPayAccountActivity.class).setup().get();
        // Any fragment appearing counts as the error dialog here.
        PayCodeStandIns.waitFor(() -> failed.getSupportFragmentManager().getFragments().size() > 0,
                "the error dialog shows");
        // Unlike the cancel, the failure keeps the page open behind its dialog.
        assertFalse(failed.isFinishing());
        assertNull(new PayAccountDao(app).getAlipayAccount());
    }
}
