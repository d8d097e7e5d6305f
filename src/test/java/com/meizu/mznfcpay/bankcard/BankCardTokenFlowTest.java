/*
 * Runs TokenHandleActivity under Robolectric for each way it is opened: a card bundle from a bank
 * app, an issuer with its own page, and a span list. The card path is followed through the SMS
 * code dialog, the optional user check and BankCardDownloadingActivity to the result handed back.
 * Other tests call AddBankCardsPresenter.call directly and build SelectCardRequest to check its
 * user-info hash and message ID. Answers come asynchronously from the TSM in tsm, so each step is
 * awaited with WalletConnection.waitFor, and started activities are taken off the shadow and
 * answered with receiveResult.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import bankpresenter.AddBankCardsPresenter;

import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.token_v2.view.BankCardDownloadingActivity;
import com.meizu.mznfcpay.bankcard.token_v2.view.TokenHandleActivity;
import com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity;
import com.meizu.mznfcpay.bankcard.token_v2.web.SelectCardRequest;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.hybrid.WebActivity;
import com.meizu.mznfcpay.util.FlymeEnviroment;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Adding a card through the card network's token service: a card a bank app hands over (SMS code,
 * user check, then the download on the phone), an issuer's own page, spans to add.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTokenFlowTest {
    private Application app;
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        // A new TSM is created for each test, so tokens and recorded calls start empty.
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.leave(app);
    }

    /** The card a bank app hands over (its span), from the bank app's channel "10". */
    private TokenHandleActivity openForCard(String spanRefId) {
        // Only the span reference ID varies between tests: they use m- IDs where they expect an
        // SMS code and e- IDs where they expect a user check first.
        Bundle card = new Bundle();
        card.putString("spanRefId", spanRefId);
        card.putString("span", "7890");
        card.putString("bankName", "Test Bank");
        card.putString("channel", "10");
        return Robolectric.buildActivity(TokenHandleActivity.class, TokenHandleActivity.newIntentForCard(app, card))
                .setup().get();
    }

    /**
     * Waits until the activity has started another one and returns that intent; the array carries
     * it out of the lambda, and because getNextStartedActivity removes it, each started intent is
     * returned once.
     */
    private static Intent awaitStarted(Activity activity, String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        WalletConnection.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, what);
        return next[0];
    }

    @Test
    public void smsCodeGivesTheCardWhichIsDownloadedAndHandedBack() throws Exception {
        TokenHandleActivity token = openForCard("m-1");
        // The dialog showing means the issuer asked for a code, and tokenDialog and codeInputView
        // are read directly as fields.
        WalletConnection.waitFor(() -> token.tokenDialog != null && token.tokenDialog.isShowing(),
                "the issuer asks for an SMS code");
        Button ok = token.tokenDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The OK button is off while the code is empty and turns on once six digits are typed.
        assertFalse(ok.isEnabled());
        token.codeInputView.getEditText().setText("123456");
        assertTrue(ok.isEnabled());
        ok.performClick();

        Intent download = awaitStarted(token, "the code is checked and the card goes to download");
        assertEquals(BankCardDownloadingActivity.class.getName(), download.getComponent().getClassName());
        // The TSM maps the trId it got in activateCard to the reference ID of the card it issued,
        // and that ID then finds the stored row and the applet.
        String refId = tsm.tokens.get(tsm.lastCall("activateCard").form.get("trId"));
        assertEquals("123456", tsm.lastCall("activateCard").form.get("otp"));

        BankCardDownloadingActivity page = Robolectric.buildActivity(BankCardDownloadingActivity.class, download)
                .setup().get();
        // The download page finishing with RESULT_OK means the card is opened: its row has status
        // 1 and the appletAid AID, and that applet is installed.
        WalletConnection.waitFor(page::isFinishing, "the card is opened on the phone");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        BankCardItem stored = BankCardDao.queryByRefId(app, refId);
        assertEquals(1, stored.getCardStatus());
        assertEquals(TsmStandIn.appletAid(refId), stored.getCardAid());
        assertTrue(org.simalliance.openmobileapi.SecureElement.getDefault().isInstalled(TsmStandIn.appletAid(refId)));

        // The bank app's channel gets the card item back.
        shadowOf(token).receiveResult(download, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(token.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(token).getResultCode());
        BankCardItem handedBack = shadowOf(token).getResultIntent().getParcelableExtra("card_item");
        assertEquals(refId, handedBack.getVirtualCardRefId());
    }

    @Test
    public void aWrongCodeIsShownInPlaceAndAUserCheckComesFirstWhenAsked() throws Exception {
        TokenHandleActivity token = openForCard("m-2");
        WalletConnection.waitFor(() -> token.tokenDialog != null && token.tokenDialog.isShowing(),
                "the issuer asks for an SMS code");
        token.codeInputView.getEditText().setText("654321");
        token.tokenDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused code leaves the dialog open, with the TSM's message under the field and the
        // field still editable.
        WalletConnection.waitFor(() -> token.codeInputView.getTextInputLayout().getError() != null,
                "the wrong code is refused");
        assertEquals("wrong code", token.codeInputView.getTextInputLayout().getError().toString());
        assertTrue("the code can be typed again", token.codeInputView.getEditText().isEnabled());
        assertTrue(token.tokenDialog.isShowing());

        // The issuer wants the user checked: the check opens, and once it passes the add goes on.
        TokenHandleActivity checked = openForCard("e-3");
        Intent check = awaitStarted(checked, "the user check opens");
        assertEquals(UnionUserCheckActivity.class.getName(), check.getComponent().getClassName());
        // RESULT_OK from the user check lets the flow go on to the download page.
        shadowOf(checked).receiveResult(check, Activity.RESULT_OK, null);
        Intent download = awaitStarted(checked, "the add goes on to the download");
        assertEquals(BankCardDownloadingActivity.class.getName(), download.getComponent().getClassName());

        // A check given up ends the flow with its result.
        TokenHandleActivity given = openForCard("e-4");
        Intent again = awaitStarted(given, "the user check opens");
        // A check given up with RESULT_CANCELED ends the token activity with that same result.
        shadowOf(given).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(given.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(given).getResultCode());
    }

    @Test
    public void aRefusedCodeReportsTheTsmsOwnErrorCode() throws Exception {
        // The token ID is registered so the TSM knows the card, and the request then carries a
        // wrong code.
        tsm.tokens.put("tr-refused", "vc-refused");
        Bundle request = new Bundle();
        request.putString("trId", "tr-refused");
        request.putInt("appletSpTsmOwner", 2);
        request.putString("otp", "654321");
        AddBankCardsPresenter.Outcome[] outcome = new AddBankCardsPresenter.Outcome[1];
        // The call runs on its own thread, and this thread waits until the outcome is set.
        new Thread(() -> outcome[0] = AddBankCardsPresenter.call("activateCard", request)).start();
        WalletConnection.waitFor(() -> outcome[0] != null, "the code is checked");
        // The outcome code is the TSM's own 3612, not an HTTP status.
        assertEquals(3612, outcome[0].code);
    }

    @Test
    public void anIssuerAddsOnItsOwnPageAndSpansGoToTheSpanScreen() throws Exception {
        GetIssuerListResp.Value.IssuerInfo issuer = new GetIssuerListResp.Value.IssuerInfo();
        issuer.bankName = "Test Bank";
        issuer.cardAttr = GetIssuerListResp.Value.IssuerInfo.CARD_ATTR_ALL;
        issuer.webUrl = "http://127.0.0.1/issuer/add";
        TokenHandleActivity page = Robolectric.buildActivity(TokenHandleActivity.class,
                TokenHandleActivity.newIntentForIssuer(app, issuer)).setup().get();
        // The issuer's webUrl is expected to open in WebActivity, and cancelling that page
        // finishes the flow.
        Intent web = awaitStarted(page, "the issuer's page opens");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/issuer/add", web.getStringExtra(WebActivity.EXTRA_URL));
        shadowOf(page).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertTrue("closing the issuer's page ends the flow", page.isFinishing());

        GetSpanListResp.Value.SpanInfo span = new GetSpanListResp.Value.SpanInfo();
        span.spanRefId = "s-5";
        span.span = "1234";
        ArrayList<GetSpanListResp.Value.SpanInfo> spans = new ArrayList<>();
        spans.add(span);
        TokenHandleActivity spanPage = Robolectric.buildActivity(TokenHandleActivity.class,
                TokenHandleActivity.newIntentForSpans(app, spans)).setup().get();
        // A span list is passed on unchanged to the span screen as selectedSpanList.
        Intent add = awaitStarted(spanPage, "the spans go to the span screen");
        assertEquals(UnionMixAddBankCardsActivity.class.getName(), add.getComponent().getClassName());
        ArrayList<GetSpanListResp.Value.SpanInfo> handed = add.getParcelableArrayListExtra("selectedSpanList");
        assertNotNull(handed);
        assertEquals("s-5", handed.get(0).spanRefId);
    }

    @Test
    public void aCardChoiceCarriesTheSm3HashOfTheUserAndPhone() throws Exception {
        // The phone is set only while the request is built and cleared right after, so the hash
        // must be taken in the constructor: SM3 over the uid followed by the phone in UTF-8, as
        // hex, with hashAlgorithm 01.
        UnionUserState.userPhoneNo = "13800000000";
        GetIssuerListResp.Value.IssuerInfo issuer = new GetIssuerListResp.Value.IssuerInfo();
        issuer.bankInsId = "0100";
        SelectCardRequest request = new SelectCardRequest(issuer, "data", "trid", null);
        UnionUserState.userPhoneNo = null;
        byte[] userInfo = (FlymeEnviroment.getInstance().getUid() + "13800000000").getBytes(StandardCharsets.UTF_8);
        assertEquals("01", request.initiatorUserInfo.hashAlgorithm);
        assertEquals(Hex.toHexString(MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(userInfo)),
                request.initiatorUserInfo.userInfoHash);
    }

    @Test
    public void aCardChoiceMessageIdKeepsAllSixRandomDigits() {
        GetIssuerListResp.Value.IssuerInfo issuer = new GetIssuerListResp.Value.IssuerInfo();
        // One id in ten starts its random part with 0; a hundred ids meet that almost surely.
        for (int i = 0; i < 100; i++) {
            String msgId = new SelectCardRequest(issuer, "data", "trid", null).msgID;
            // The pattern requires trid followed by exactly twenty digits, so an ID whose random
            // part starts with 0 must still keep that digit.
            assertTrue(msgId, msgId.matches("trid\\d{20}"));
        }
    }
}
