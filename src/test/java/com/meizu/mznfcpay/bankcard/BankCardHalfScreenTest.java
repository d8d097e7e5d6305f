/*
 * Exercises the card-details and SMS-code half-screen activities against a TsmStandIn that keeps a
 * per-refId state map and records calls by name. Each test starts with an account token in
 * AccountManager and an open WalletConnection. knownCard stores a card the TSM lists as "applied",
 * with status 2. openedCard also installs the card's applet on the SecureElement, marks the TSM
 * entry "opened", and stores status 1 with the aid. The details tests check when the button is
 * enabled, what form retryOpenCupCard receives, and how the card is stored afterwards. The SMS
 * tests give BackendStandIn routes for requesting and checking the code, and read the stored
 * activation status.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.SafeKeyboardHelper;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardInfoInputHalfScreenActivity;
import com.meizu.mznfcpay.bankcard.ui.activity.SmsVerificationHalfScreenActivity;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.unionpay.tsmservice.widget.UPSaftyKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The half-screen pages for a card the card network already knows: its details (debit password, or
 * credit expiry and CVV) open it on the phone, then the SMS code activates it.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardHalfScreenTest {
    /** Ref ids of their own, apart from the TSM stand-in's counter. */
    private static int next = 90000001;

    private Application app;
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account is added through Robolectric's AccountManager shadow and given a "basic"
        // auth token of "token-10001".
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        // Each test gets a new TsmStandIn, which is closed in tearDown before the WalletConnection
        // is left.
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.leave(app);
    }

    /** A card the issuer pushed: known to the TSM and stored, not yet opened on the phone. */
    private BankCardItem knownCard() {
        // The static counter keeps refIds unique across tests in one run: the first call gives
        // "vc-90000001", the next "vc-90000002".
        String refId = "vc-" + (next++);
        tsm.cards.put(refId, "applied");
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(refId);
        card.setCardName("Test Bank");
        // Status 2 is what a refused card must still have at the end of the credit test.
        card.setCardStatus(2);
        card.setActivateStatus(0);
        BankCardDao.saveCard(card);
        return card;
    }

    private BankCardInfoInputHalfScreenActivity openInput(BankCardItem card, int cardType) {
        // The type is 1 or 2; in the tests below, 1 reaches retryOpenCupCard as "DEBIT" and 2 as
        // "CREDIT". The masked number is shown in the card-number field.
        Intent intent = BankCardInfoInputHalfScreenActivity.createIntent(app)
                .putExtra(Intent.EXTRA_TITLE, "Test Bank")
                .putExtra("bankCardType", cardType)
                .putExtra("bank_card_no", "6222 **** **** 7890")
                .putExtra("virtual_card_refid", card.getVirtualCardRefId())
                .putExtra("bankcarditem", card);
        return Robolectric.buildActivity(BankCardInfoInputHalfScreenActivity.class, intent).setup().get();
    }

    private static void type(SafeKeyboardHelper helper, String digits) {
        // Reads the helper's private "keyboard" field by reflection and feeds one character at a
        // time, so typing "12345" and then "6" equals typing "123456".
        UPSaftyKeyboard keyboard = ReflectionHelpers.getField(helper, "keyboard");
        for (char d : digits.toCharArray()) keyboard.input(d);
    }

    /** A tap, a moment after the one before it (the pages ignore taps in quick succession). */
    private static void tap(View view) {
        // Lets two seconds of SystemClock time pass before each click, so consecutive taps are not
        // dropped.
        SystemClock.sleep(2000);
        view.performClick();
    }

    private static AlertDialog awaitAlert(String what) throws InterruptedException {
        // Polls until the latest dialog is an AlertDialog that is showing, then returns that
        // dialog.
        WalletConnection.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), what);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void debitPasswordOpensTheCardThenTheSmsCheckFinishesThePage() throws Exception {
        BankCardItem card = knownCard();
        BankCardInfoInputHalfScreenActivity input = openInput(card, 1);
        assertEquals("6222 **** **** 7890", input.cardNoEdit.getText().toString());
        // The known card's number is shown but cannot be edited.
        assertFalse(input.cardNoEdit.isEnabled());
        View next = input.findViewById(R.id.next_btn);
        assertFalse(next.isEnabled());
        type(input.pinInputHelper, "12345");
        // Five digits leave the button disabled; the sixth enables it.
        assertFalse("six digits are needed", next.isEnabled());
        type(input.pinInputHelper, "6");
        assertTrue(next.isEnabled());
        tap(next);

        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // intent the polling lambda found.
        Intent[] sms = new Intent[1];
        WalletConnection.waitFor(() -> (sms[0] = shadowOf(input).getNextStartedActivity()) != null,
                "the card is opened and the SMS check follows");
        assertEquals(SmsVerificationHalfScreenActivity.class.getName(), sms[0].getComponent().getClassName());
        TsmStandIn.Call call = tsm.lastCall("retryOpenCupCard");
        assertEquals(card.getVirtualCardRefId(), call.form.get("virtualCardRefId"));
        assertEquals("DEBIT", call.form.get("bankCardType"));
        // The form carries the refId, the card type, verifyType "01" and the typed pin.
        assertEquals("01", call.form.get("verifyType"));
        assertEquals("123456", call.form.get("pin"));
        // The card is open on the phone: its applet on the secure element, stored with its aid.
        BankCardItem stored = BankCardDao.queryByRefId(app, card.getVirtualCardRefId());
        // After opening, the stored card has status 1 and the aid from TsmStandIn.appletAid, and
        // that applet is installed.
        assertEquals(1, stored.getCardStatus());
        assertEquals(TsmStandIn.appletAid(card.getVirtualCardRefId()), stored.getCardAid());
        assertTrue(org.simalliance.openmobileapi.SecureElement.getDefault()
                .isInstalled(TsmStandIn.appletAid(card.getVirtualCardRefId())));

        // The SMS check succeeded: the page closes with OK.
        shadowOf(input).receiveResult(sms[0], Activity.RESULT_OK, null);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
    }

    @Test
    public void withoutCvvSupportADebitPasswordStillOpensTheCard() throws Exception {
        BankCardItem card = knownCard();
        BankCardInfoInputHalfScreenActivity input = openInput(card, 1);
        // Turned off after setup; the debit pin must still reach retryOpenCupCard unchanged.
        input.supportsCvv = false;
        type(input.pinInputHelper, "123456");
        tap(input.findViewById(R.id.next_btn));

        WalletConnection.waitFor(() -> shadowOf(input).getNextStartedActivity() != null,
                "the card is opened and the SMS check follows");
        assertEquals("123456", tsm.lastCall("retryOpenCupCard").form.get("pin"));
    }

    @Test
    public void creditNeedsExpiryAndCvvAndRefusedDetailsLeaveTheCardClosed() throws Exception {
        BankCardItem card = knownCard();
        BankCardInfoInputHalfScreenActivity input = openInput(card, 2);
        View next = input.findViewById(R.id.next_btn);
        type(input.cvvInputHelper, "123");
        // A three-digit CVV alone does not enable the button while the expiry is empty.
        assertFalse("the expiry date is still missing", next.isEnabled());
        ((EditText) input.findViewById(R.id.et_expiry_month)).setText("08");
        // Two month digits move the focus to the year field; the year "29" then enables the
        // button.
        assertTrue("two month digits move on to the year", input.findViewById(R.id.et_expiry_year).hasFocus());
        ((EditText) input.findViewById(R.id.et_expiry_year)).setText("29");
        assertTrue(next.isEnabled());
        tap(next);
        WalletConnection.waitFor(() -> shadowOf(input).getNextStartedActivity() != null, "the credit card is opened");
        TsmStandIn.Call call = tsm.lastCall("retryOpenCupCard");
        assertEquals("CREDIT", call.form.get("bankCardType"));
        // The credit form carries the CVV and the month and year exactly as typed.
        assertEquals("123", call.form.get("cvv"));
        assertEquals("08", call.form.get("expiryMonth"));
        assertEquals("29", call.form.get("expiryYear"));

        // A debit card whose password the bank refuses stays closed, and the page says why.
        BankCardItem other = knownCard();
        BankCardInfoInputHalfScreenActivity refused = openInput(other, 1);
        // With the pin "000000", the test expects a refusal from the open call.
        type(refused.pinInputHelper, "000000");
        tap(refused.findViewById(R.id.next_btn));
        AlertDialog dialog = awaitAlert("the refusal is shown");
        assertEquals(app.getString(R.string.apply_card_failed),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // On refusal no SMS page starts, the stored status stays 2 and the page stays open.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(2, BankCardDao.queryByRefId(app, other.getVirtualCardRefId()).getCardStatus());
        assertFalse(refused.isFinishing());
    }

    /** An opened card waiting for its SMS code. */
    private BankCardItem openedCard() {
        // Sets up an opened card both on the phone and in the TSM map, then stores status 1 with
        // its aid so the SMS page starts from that state.
        BankCardItem card = knownCard();
        String aid = TsmStandIn.appletAid(card.getVirtualCardRefId());
        org.simalliance.openmobileapi.SecureElement.getDefault().installApplet(aid);
        tsm.cards.put(card.getVirtualCardRefId(), "opened");
        card.setCardAid(aid);
        card.setCardStatus(1);
        BankCardDao.updateCardStatus(app, card.getVirtualCardRefId(), aid, 1);
        return card;
    }

    @Test
    public void smsCodeActivatesTheCardAndSetsItAsDefault() throws Exception {
        BankCardItem card = openedCard();
        String refId = card.getVirtualCardRefId();
        try (BackendStandIn backend = new BackendStandIn()) {
            // The request route always succeeds and gives an expiration date.
            backend.answer("/bank/getOTPRequest.do", c -> "{\"code\":200,\"message\":\"\",\"value\":"
                    + "{\"httpCode\":200,\"expirationDate\":\"2099-01-01 00:00:00\"}}");
            // The check route accepts only "123456"; any other value is answered with httpCode 400
            // and resultCode "3612".
            backend.answer("/bank/checkOTP.do", c -> "123456".equals(c.form.get("otpValue"))
                    ? "{\"code\":200,\"message\":\"\",\"value\":{\"httpCode\":200,\"verifyResult\":\"ok\"}}"
                    : "{\"code\":200,\"message\":\"\",\"value\":{\"httpCode\":400,\"resultCode\":\"3612\"}}");
            SmsVerificationHalfScreenActivity sms = Robolectric.buildActivity(SmsVerificationHalfScreenActivity.class,
                    SmsVerificationHalfScreenActivity.createIntent(app, card, "")).setup().get();
            // lastCall is set by the first request, which must be for the OTP and name this card's
            // refId.
            WalletConnection.waitFor(() -> backend.lastCall != null, "the SMS code is requested");
            assertEquals("/bank/getOTPRequest.do", backend.lastCall.path);
            assertEquals(refId, backend.lastCall.form.get("virtualCardRefId"));

            EditText code = sms.findViewById(R.id.sms_verification_code);
            View submit = sms.findViewById(R.id.bottom_button);
            code.setText("12345");
            // Five digits leave submit disabled, and six enable it.
            assertFalse(submit.isEnabled());
            // A wrong code: the bank refuses it, the page says so and the card is marked failed.
            code.setText("654321");
            assertTrue(submit.isEnabled());
            tap(submit);
            AlertDialog refused = awaitAlert("the wrong code is refused");
            // The exact message text the page must show for the refused code.
            assertEquals("验证码输入有误，请重新输入", message(refused));
            // After a refused code, the stored activation status is 5.
            assertEquals(5, BankCardDao.queryByRefId(app, refId).getActivateStatus());
            // Dismisses the alert with its positive button before the correct code is tried.
            refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            code.setText("123456");
            tap(submit);
            // The right code finishes the page with OK and stores activation status 2.
            WalletConnection.waitFor(sms::isFinishing, "the card is activated");
            assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
            assertEquals(2, BankCardDao.queryByRefId(app, refId).getActivateStatus());
            String aid = card.getCardAid();
            // The opened card's aid must become activated on the SecureElement; this is polled
            // because it happens after the page finishes.
            WalletConnection.waitFor(() -> org.simalliance.openmobileapi.SecureElement.getDefault().isActivated(aid),
                    "the card is set as the default");
        }
    }

    @Test
    public void leavingTheSmsCheckKeepsTheCardForLaterAndNoCardClosesThePage() throws Exception {
        BankCardItem card = openedCard();
        try (BackendStandIn backend = new BackendStandIn()) {
            backend.answer("/bank/getOTPRequest.do", c -> "{\"code\":200,\"message\":\"\",\"value\":"
                    + "{\"httpCode\":200,\"expirationDate\":\"2099-01-01 00:00:00\"}}");
            SmsVerificationHalfScreenActivity sms = Robolectric.buildActivity(SmsVerificationHalfScreenActivity.class,
                    SmsVerificationHalfScreenActivity.createIntent(app, card, "")).setup().get();
            WalletConnection.waitFor(() -> backend.lastCall != null, "the SMS code is requested");
            // Pressing back does not close the page at once but shows a quit_activate_bank_card
            // confirmation.
            sms.onBackPressed();
            AlertDialog quit = awaitAlert("leaving asks first");
            assertEquals(app.getString(R.string.quit_activate_bank_card), message(quit));
            // Confirming and then idling the main looper finishes the page with CANCELED and
            // stores activation status 7.
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(sms.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(sms).getResultCode());
            assertEquals(7, BankCardDao.queryByRefId(app, card.getVirtualCardRefId()).getActivateStatus());
        }

        // Opened without a card, the page closes at once.
        SmsVerificationHalfScreenActivity empty = Robolectric.buildActivity(SmsVerificationHalfScreenActivity.class,
                new Intent(app, SmsVerificationHalfScreenActivity.class)).setup().get();
        // An intent without card extras finishes the page during setup, and its presenter is never
        // created.
        assertTrue(empty.isFinishing());
        assertNull(empty.presenter);
    }
}
