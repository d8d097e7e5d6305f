/*
 * Runs the add-a-bank-card screens end to end under Robolectric against the TSM held in tsm, with
 * a WalletConnection opened in setUp and left in tearDown. Each test opens
 * BankCardInfoInputActivity, types or reads a card number, and waits with WalletConnection.waitFor
 * for the asynchronous answers. It then checks the fragments shown, the activities started, the
 * forms the TSM received and the rows BankCardDao holds. The debit path lives in
 * applyForDebitCard, so the SMS activation test can continue from the intent it returns.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.elterix.smartAC.SmartAccessCard;
import com.elterix.smartAC.common.bean.MifareCard;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardCreatedFinishActivity;
import com.meizu.mznfcpay.bankcard.ui.activity.SmsVerificationActivity;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.bankcard.ui.activity.UserAgreementActivity;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberInputFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberReaderFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.CreditCardInfoInputFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.DebitCardInfoInputFragment;
import com.meizu.textinputlayout.TextInputLayout;
import com.unionpay.tsmservice.widget.UPSaftyKeyboard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Adding a bank card: number check with the TSM, debit details, apply, SMS activation, finish page. */
@RunWith(RobolectricTestRunner.class)
public class BankCardAddTest {
    private Application app;
    /**
     * The TSM the screens talk to; tests read its recorded calls by operation with lastCall and
     * the card reference IDs it issued from cards.
     */
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with one account holding a basic auth token, set before the TSM and the
        // connection are created.
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        // The TSM is created before WalletConnection.connect, and tearDown closes it before
        // leaving the connection.
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.leave(app);
    }

    /**
     * Builds and sets up the input activity, then leaves the card-reader fragment for the
     * typed-number fragment by tapping its introduction button, so callers get an activity already
     * on the number input.
     */
    private BankCardInfoInputActivity open() {
        ActivityController<BankCardInfoInputActivity> c = Robolectric.buildActivity(BankCardInfoInputActivity.class,
                new Intent(app, BankCardInfoInputActivity.class)).setup();
        BankCardInfoInputActivity activity = c.get();
        // With NFC on the flow starts on the card reader; the user chooses to type the number.
        Fragment reader = fragment(activity, BankCardNumberReaderFragment.class);
        assertNotNull(reader);
        tap(reader.getView().findViewById(R.id.btn_introduction));
        // Idling the main looper runs the pending work, so the fragment switch the tap caused is
        // done before callers look up fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** A tap, a moment after the one before it (the screens ignore taps in quick succession). */
    private static void tap(android.view.View view) {
        // Advances the clock by two seconds before each click, so consecutive taps in a test are
        // never treated as quick succession.
        android.os.SystemClock.sleep(2000);
        view.performClick();
    }

    /**
     * Fragments are looked up by a tag equal to the fragment class's full name, and null means
     * that screen is not shown.
     */
    private static Fragment fragment(BankCardInfoInputActivity a, Class<?> type) {
        return a.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * Reads a private field by reflection, but only one declared on the object's own class; an
     * inherited field throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void debitCardIsCheckedAppliedForAndGoesOnToSmsActivation() throws Exception {
        BankCardInfoInputActivity activity = open();
        // All the checks of the debit path sit in applyForDebitCard, and this test only runs them
        // on a fresh activity.
        applyForDebitCard(activity, "6222021234567890");
    }

    /** Types the number and the debit details and applies; returns the SMS activation it opens. */
    private Intent applyForDebitCard(BankCardInfoInputActivity activity, String cardNumber) throws Exception {
        Fragment input = fragment(activity, BankCardNumberInputFragment.class);
        assertNotNull(input);
        ((EditText) input.getView().findViewById(R.id.card_number_et)).setText(cardNumber);
        // The enabled main button shows that the typed number passed the screen's own check before
        // any TSM call.
        assertTrue(input.getView().findViewById(R.id.main_button).isEnabled());
        tap(input.getView().findViewById(R.id.main_button));

        // The debit details fragment appearing is the sign that the TSM's answer classed the
        // number as a debit card.
        WalletConnection.waitFor(() -> fragment(activity, DebitCardInfoInputFragment.class) != null,
                "the TSM checks the number as a debit card");
        // The checked number travels as the cardReferenceID form field of applyCardPrepare.
        assertEquals(cardNumber, tsm.lastCall("applyCardPrepare").form.get("cardReferenceID"));

        Fragment debit = fragment(activity, DebitCardInfoInputFragment.class);
        // The card password goes in through the UPSaftyKeyboard held by the fragment's
        // passwordHelper, reached with two reflective reads, and each digit is fed with one input
        // call.
        UPSaftyKeyboard keyboard = (UPSaftyKeyboard) field(field(debit, "passwordHelper"), "keyboard");
        for (char d : "123456".toCharArray()) keyboard.input(d);
        ((EditText) debit.getView().findViewById(R.id.phone_number_input)).setText("13800138000");
        // Password and phone are filled but the agreement box is still unchecked, so the button
        // must stay off.
        assertFalse("the agreement must be accepted first", debit.getView().findViewById(R.id.main_button).isEnabled());
        // The issuer's terms open from the TSM's address for them.
        tap(debit.getView().findViewById(R.id.user_agreement_tv));
        // A one-element array lets the lambda keep the intent it took off the shadow, because
        // getNextStartedActivity removes the intent it returns.
        final Intent[] terms = new Intent[1];
        WalletConnection.waitFor(() -> (terms[0] = shadowOf(activity).getNextStartedActivity()) != null,
                "the user agreement opens");
        assertEquals(UserAgreementActivity.class.getName(), terms[0].getComponent().getClassName());
        // The terms address ends in issuer- plus the first six digits of the number, so for
        // 6222021234567890 the suffix is issuer-622202.
        assertEquals("http://127.0.0.1/terms/issuer-" + cardNumber.substring(0, 6), terms[0].getStringExtra("url"));
        ((CheckBox) debit.getView().findViewById(R.id.check_box)).setChecked(true);
        // Checking the box is the last condition, and only now does the button turn on.
        assertTrue(debit.getView().findViewById(R.id.main_button).isEnabled());
        tap(debit.getView().findViewById(R.id.main_button));

        final Intent[] next = new Intent[1];
        WalletConnection.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null,
                "the card is applied for and the SMS activation opens");
        // The apply finishing is seen as the SMS verification activity being started.
        assertEquals(SmsVerificationActivity.class.getName(), next[0].getComponent().getClassName());

        // The apply carried the number and the card password in its transaction elements.
        JSONArray elements = new JSONArray(tsm.lastCall("applyCard").form.get("appTransElements"));
        // The element at index 0 is expected to be the card number, with element ID 8.
        JSONObject number = elements.getJSONObject(0);
        assertEquals(8, number.getInt("transElementID"));
        assertEquals(cardNumber, number.getString("transElementValue"));
        // bankCardType is DEBIT on this path, matching the fragment the check led to.
        assertEquals("DEBIT", tsm.lastCall("applyCard").form.get("bankCardType"));

        // The new virtual card is stored, opened, waiting for activation, bound to the phone.
        String refId = tsm.cards.keySet().iterator().next();
        // The row can appear after the SMS page starts, so the test waits for it with card status
        // 1 before reading it.
        WalletConnection.waitFor(() -> BankCardDao.queryByRefId(app, refId) != null
                && BankCardDao.queryByRefId(app, refId).getCardStatus() == 1, "the opened card is stored");
        BankCardItem card = BankCardDao.queryByRefId(app, refId);
        // Activate status 0 is the state before the SMS step; the next test expects 5 after a
        // wrong code and 2 after the right one.
        assertEquals(0, card.getActivateStatus());
        // hasCard finds the card by its plain number, not by the reference ID.
        assertTrue(BankCardDao.hasCard(app, cardNumber));
        return next[0];
    }

    @Test
    public void smsCodeActivatesTheCardAndTheFinishPageFollows() throws Exception {
        BankCardInfoInputActivity input = open();
        // Continues from the intent applyForDebitCard returned, so the SMS page gets exactly the
        // extras the add flow set.
        Intent smsIntent = applyForDebitCard(input, "6222031234567891");
        String refId = tsm.cards.keySet().iterator().next();
        // The backend is closed by try-with-resources before the finish page part, which needs no
        // backend calls.
        try (BackendStandIn backend = new BackendStandIn()) {
            // getOTPRequest always succeeds, while checkOTP succeeds only for the form value
            // 123456 and otherwise answers httpCode 400 with resultCode 3612, which drives the
            // wrong-code branch below.
            backend.answer("/bank/getOTPRequest.do", call -> "{\"code\":200,\"message\":\"\",\"value\":"
                    + "{\"httpCode\":200,\"expirationDate\":\"2099-01-01 00:00:00\"}}");
            backend.answer("/bank/checkOTP.do", call -> "123456".equals(call.form.get("otpValue"))
                    ? "{\"code\":200,\"message\":\"\",\"value\":{\"httpCode\":200,\"verifyResult\":\"ok\"}}"
                    : "{\"code\":200,\"message\":\"\",\"value\":{\"httpCode\":400,\"resultCode\":\"3612\"}}");
            SmsVerificationActivity sms = Robolectric.buildActivity(SmsVerificationActivity.class, smsIntent)
                    .setup().get();
            // The code is sent for the new virtual card as soon as the page opens.
            WalletConnection.waitFor(() -> backend.lastCall != null, "the SMS code is requested");
            assertEquals("/bank/getOTPRequest.do", backend.lastCall.path);
            // The request names the card by the reference ID the TSM issued, and the phone field
            // shows the number typed on the debit screen.
            assertEquals(refId, backend.lastCall.form.get("virtualCardRefId"));
            assertEquals("13800138000", ((EditText) sms.findViewById(R.id.et_phone_number)).getText().toString());

            EditText code = sms.findViewById(R.id.identify_code_et);
            TextInputLayout codeLayout = sms.findViewById(R.id.text_input_layout_sms_code);
            // A wrong code is refused by the bank and the card is marked failed.
            code.setText("654321");
            // A wrong code is sent first, so the refused path is checked before the accepted one
            // on the same page.
            tap(sms.findViewById(R.id.main_button));
            WalletConnection.waitFor(() -> codeLayout.getError() != null && codeLayout.getError().length() > 0,
                    "the wrong code is refused");
            // The error under the code field is the screen's message for a refused code.
            assertEquals("验证码输入有误，请重新输入", codeLayout.getError().toString());
            // Activate status 5 marks the failed attempt on the stored card.
            assertEquals(5, BankCardDao.queryByRefId(app, refId).getActivateStatus());

            code.setText("123456");
            assertTrue(sms.findViewById(R.id.main_button).isEnabled());
            tap(sms.findViewById(R.id.main_button));
            // The page finishing with RESULT_OK is the sign that the right code activated the
            // card.
            WalletConnection.waitFor(sms::isFinishing, "the card is activated");
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(sms).getResultCode());
            // Status 2 is the activated state.
            assertEquals(2, BankCardDao.queryByRefId(app, refId).getActivateStatus());
            boolean announced = false;
            // Scans every broadcast the app sent for the activation action carrying this card's
            // reference ID, and the |= keeps any earlier match.
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                announced |= "com.meizu.mznfcpay.action.BANK_CARD_ACTIVATED".equals(b.getAction())
                        && refId.equals(b.getStringExtra("virtual_card_ref_id"));
            }
            assertTrue("the activation is announced", announced);
            // The activated card becomes the default card on the secure element.
            String aid = TsmStandIn.appletAid(refId);
            WalletConnection.waitFor(() -> org.simalliance.openmobileapi.SecureElement.getDefault().isActivated(aid),
                    "the card is set as the default");
        }
        // Back on the add-card flow the finish page shows the new card.
        shadowOf(input).receiveResult(smsIntent, android.app.Activity.RESULT_OK, null);
        Intent finish = shadowOf(input).getNextStartedActivity();
        assertEquals(BankCardCreatedFinishActivity.class.getName(), finish.getComponent().getClassName());
        BankCardCreatedFinishActivity page = Robolectric.buildActivity(BankCardCreatedFinishActivity.class, finish)
                .setup().get();
        // The card name shown is expected to hold the bank name and the card type.
        assertTrue(((android.widget.TextView) page.findViewById(R.id.card_name_tv)).getText().toString()
                .contains("Test Bank DEBIT"));
    }

    @Test
    public void theFinishPageWithoutACardClosesAtOnce() {
        // Built with no extras, the finish page has no card and is already finishing once setup
        // returns.
        BankCardCreatedFinishActivity page = Robolectric.buildActivity(BankCardCreatedFinishActivity.class,
                new Intent(app, BankCardCreatedFinishActivity.class)).setup().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void creditCardApplyCarriesThePhoneAndNotTheCvv() throws Exception {
        BankCardInfoInputActivity activity = open();
        Fragment input = fragment(activity, BankCardNumberInputFragment.class);
        ((EditText) input.getView().findViewById(R.id.card_number_et)).setText("5212345678901234");
        tap(input.getView().findViewById(R.id.main_button));
        // The credit fragment appearing means the TSM classed the number as a credit card.
        WalletConnection.waitFor(() -> fragment(activity, CreditCardInfoInputFragment.class) != null,
                "the TSM checks the number as a credit card");

        Fragment credit = fragment(activity, CreditCardInfoInputFragment.class);
        ((EditText) credit.getView().findViewById(R.id.expiry_date_month_et)).setText("07");
        ((EditText) credit.getView().findViewById(R.id.expiry_date_year_et)).setText("29");
        // The CVV goes through the keyboard held by safeCodeHelper, reached by reflection like the
        // debit password.
        UPSaftyKeyboard keyboard = (UPSaftyKeyboard) field(field(credit, "safeCodeHelper"), "keyboard");
        for (char d : "735".toCharArray()) keyboard.input(d);
        ((EditText) credit.getView().findViewById(R.id.phone_number_input)).setText("13800138000");
        ((CheckBox) credit.getView().findViewById(R.id.check_box)).setChecked(true);
        tap(credit.getView().findViewById(R.id.main_button));
        // No page is awaited here, because the applyCard call reaching the TSM is all the test
        // needs.
        WalletConnection.waitFor(() -> tsm.lastCall("applyCard") != null, "the card is applied for");

        // The phone element (11) carries the typed phone; no element carries the CVV.
        JSONArray elements = new JSONArray(tsm.lastCall("applyCard").form.get("appTransElements"));
        // Every element is checked: an element with ID 11 must hold the typed phone, and no
        // element's value may contain the CVV digits.
        for (int i = 0; i < elements.length(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if (e.getInt("transElementID") == 11) assertEquals("13800138000", e.getString("transElementValue"));
            assertFalse(e.optString("transElementValue").contains("735"));
        }
    }

    @Test
    public void aBankCardHeldToTheReaderFillsTheNumber() throws Exception {
        // This test stays on the reader fragment that opens first and feeds it cards through
        // SmartAccessCard.getDefault().deliverCard.
        ActivityController<BankCardInfoInputActivity> c = Robolectric.buildActivity(BankCardInfoInputActivity.class,
                new Intent(app, BankCardInfoInputActivity.class)).setup();
        BankCardInfoInputActivity activity = c.get();
        // A door card carries no bank card number.
        SmartAccessCard.getDefault().deliverCard(new MifareCard(MifareCard.TYPE_NON_ENCRYPTED, 16,
                new MifareCardData("a1b2c3d4", new byte[]{0x0A, 0x1F})));
        // Idling lets the delivered card be handled on the main looper before the latest dialog is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is expected to show the reader's number-failure string, since this card
        // yields no bank card number.
        assertEquals(app.getString(R.string.bank_card_number_reader_number_failure),
                shadowOf(dialog).getMessage().toString());
        // The dialog is dismissed before the bank card is delivered.
        dialog.dismiss();

        // A contactless bank card: its record holds the application PAN (tag 5A, BCD).
        byte[] record = {0x70, 0x0A, 0x5A, 0x08, 0x62, 0x22, 0x02, 0x12, 0x34, 0x56, 0x78, (byte) 0x90};
        SmartAccessCard.getDefault().deliverCard(new MifareCard(MifareCard.TYPE_NON_MIFARE, 0,
                new MifareCardData("08a1b2c3", record)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the bank card is read, the flow is expected to have switched to the number input.
        Fragment input = fragment(activity, BankCardNumberInputFragment.class);
        assertNotNull(input);
        // Spaces are stripped so that only the digits are compared with the expected number.
        assertEquals("6222021234567890", ((EditText) input.getView().findViewById(R.id.card_number_et))
                .getText().toString().replace(" ", ""));
        c.pause().stop().destroy();                                  // the reader leaves the event bus
    }

    @Test
    public void unsupportedNumbersStopAtTheCheck() throws Exception {
        BankCardInfoInputActivity activity = open();
        Fragment input = fragment(activity, BankCardNumberInputFragment.class);
        EditText number = input.getView().findViewById(R.id.card_number_et);
        TextInputLayout layout = input.getView().findViewById(R.id.text_input_layout_card_number);

        // Shorter than 15 digits: the check cannot start.
        number.setText("6222 0212 3456");
        // Twelve digits, spaces aside, keep the button off.
        assertFalse(input.getView().findViewById(R.id.main_button).isEnabled());

        // The TSM does not support the card: the reason is shown under the number.
        number.setText("4000 1234 5678 9010");
        tap(input.getView().findViewById(R.id.main_button));
        WalletConnection.waitFor(() -> layout.getError() != null && layout.getError().length() > 0,
                "the TSM refuses the card");
        // The TSM's refusal text is shown as the number layout's error.
        assertEquals("暂不支持此卡，请联系发卡银行获取帮助", layout.getError().toString());
        // No debit details fragment means the flow did not move past the check.
        assertNull(fragment(activity, DebitCardInfoInputFragment.class));
    }
}
