/*
 * Drives PaymentSdkPayActivity under Robolectric the way another app starts it, with a calling
 * package and string extras, and checks what it starts, which dialogs it shows and the single
 * result broadcast it sends back. Each test seeds cards with bankCard and sets the keyguard's
 * secure flag, builds the screen with start, waits on the main looper with waitFor, answers
 * dialogs with click, then feeds activity results back through receiveResult. setUp and tearDown
 * empty the card table and set and clear the device lock, so no test sees another's cards.
 */
package com.meizu.mznfcpay.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.common.constant.PaymentSdkConstants;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The payment SDK screen, started by another app with a trade number (paid by a bank card on the
 * UnionPay pay page) or with a scanned code; the outcome goes back to the calling app.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkPayTest {
    /**
     * Sent as the "pkg" extra; assertOneResult expects the result broadcast to be addressed to
     * this package only.
     */
    private static final String CALLER = "com.example.shop";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Leftover cards would change which dialog appears, so every test starts from an empty
        // card table.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // Tests run with a secure keyguard unless they clear it, as the device-lock test does.
        deviceLock(true);
    }

    @After
    public void tearDown() {
        app.getContentResolver().delete(Provider.cardUri, null, null);
        deviceLock(false);
    }

    private void deviceLock(boolean set) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(set);
    }

    /** A bank card in the wallet: loanType 1 debit, 2 credit. */
    private void bankCard(String refId, int loanType) {
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(refId);
        // Example: loanType 1 gives an AID ending in "0101"; the same type is also stored in
        // AppPrefs under refId.
        card.setCardAid("A00000033301010" + loanType);
        card.setCardName("Test Bank");
        card.setCardNumber("6222********7890");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        BankCardDao.saveCard(card);
        AppPrefs.setBankCardType(app, refId, loanType);
    }

    /** The intent another app sends: the exported screen by name, with the SDK's extras. */
    private PaymentSdkPayActivity start(String... extras) {
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(),
                PaymentSdkPayActivity.class.getName())).putExtra("pkg", CALLER);
        for (int i = 0; i < extras.length; i += 2) {
            // Extras are read as name, value pairs: start("tn", "1") puts tn=1 next to pkg.
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, so whatever the screen does at once has already
        // happened when this returns.
        return Robolectric.buildActivity(PaymentSdkPayActivity.class, intent).setup().get();
    }

    private List<Intent> resultsToCaller() {
        // Only broadcasts with the SDK's result action count; other broadcasts the app sends are
        // ignored.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> PaymentSdkServiceProxy.ACTION_RESULT.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private void assertOneResult(String code, String msg) {
        List<Intent> results = resultsToCaller();
        // Exactly one, so a screen that answered the caller twice fails here.
        assertEquals(1, results.size());
        Intent result = results.get(0);
        assertEquals("only the calling app hears it", CALLER, result.getPackage());
        assertEquals(code, result.getStringExtra(PaymentSdkConstants.Results.KEY_resultCode));
        assertEquals(msg, result.getStringExtra(PaymentSdkConstants.Results.KEY_resultMsg));
    }

    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper each round so posted callbacks run,
        // and throws with the awaited step's name on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the most recent dialog is an AlertDialog still showing, so an offer
        // already dismissed does not count.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tradeNumberIsPaidOnTheUnionPayPageAndTheResultGoesBackToTheCaller() throws Exception {
        bankCard("vc-debit", 1);
        // The only card is debit and the call asks for debit, so no dialog comes and the pay page
        // opens.
        PaymentSdkPayActivity page = start("tn", "201812250001", "cardAttr", PaymentSdkConstants.CardAttr.DEBIT);
        ShadowActivity shadow = shadowOf(page);

        waitFor(() -> shadow.peekNextStartedActivityForResult() != null, "the pay page opens");
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        // The pay app is started by its package, with the trade number as the tn query parameter
        // of the data URI.
        assertEquals("com.unionpay", pay.intent.getPackage());
        assertEquals("201812250001", pay.intent.getData().getQueryParameter("tn"));
        // Nothing reaches the caller until the pay page answers.
        assertTrue(resultsToCaller().isEmpty());

        // pay_result "success" gives resultCode "0" with an empty message, and the screen
        // finishes.
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertOneResult("0", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutACardOfTheAskedKindTheUserIsOfferedToAddOneAndPaysWithIt() throws Exception {
        // Only a credit card (loanType 2) exists while the call asks for debit, so the add-card
        // offer appears instead of the pay page.
        bankCard("vc-credit", 2);
        PaymentSdkPayActivity page = start("tn", "201812250002", "cardAttr", PaymentSdkConstants.CardAttr.DEBIT);
        ShadowActivity shadow = shadowOf(page);

        waitFor(() -> latestDialog() != null, "the add-card offer");
        AlertDialog offer = latestDialog();
        assertEquals("本次支付仅支持储蓄卡，当前无可用储蓄卡，是否绑定？", message(offer));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(BankCardInfoInputActivity.class.getName(), add.intent.getComponent().getClassName());
        // receiveResult later matches this start by its intent, so the request code 6 seen here is
        // the one the answer carries.
        assertEquals(6, add.requestCode);

        // the add-card screen added a debit card and answers OK: the cards are checked again
        bankCard("vc-debit", 1);
        // RESULT_OK with no data makes the screen check the cards again, and the debit card seeded
        // just above is found.
        shadow.receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null, "the pay page opens");
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals("201812250002", pay.intent.getData().getQueryParameter("tn"));

        // pay_result "fail" gives resultCode "1" with the failure message.
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertOneResult("1", "支付失败");
    }

    @Test
    public void turningDownTheAddCardOfferTellsTheCallerItWasCancelled() throws Exception {
        // No cards at all and no cardAttr, so the offer shows the general message rather than the
        // debit-only one.
        PaymentSdkPayActivity page = start("tn", "201812250003");

        waitFor(() -> latestDialog() != null, "the add-card offer");
        AlertDialog offer = latestDialog();
        assertEquals("无可用银行卡，是否添加？", message(offer));
        // Turning the offer down sends resultCode "2" with an empty message, finishes the screen
        // and starts nothing.
        click(offer, DialogInterface.BUTTON_NEGATIVE);

        assertOneResult("2", "");
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void withoutADeviceLockTheUserIsSentToSetOneAndStillNoneEndsThePay() throws Exception {
        // Cleared after setUp set it, so the screen asks for a device lock even though a debit
        // card exists.
        deviceLock(false);
        bankCard("vc-debit", 1);
        PaymentSdkPayActivity page = start("tn", "201812250004");
        ShadowActivity shadow = shadowOf(page);

        waitFor(() -> latestDialog() != null, "the device lock prompt");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult setLock = shadow.getNextStartedActivityForResult();
        // The positive button starts the system set-password action for result, with request code
        // 106.
        assertEquals("android.app.action.SET_NEW_PASSWORD", setLock.intent.getAction());
        assertEquals(106, setLock.requestCode);

        // Cancelled, the keyguard is still insecure, so the pay ends with resultCode "2" and its
        // message.
        shadow.receiveResult(setLock.intent, Activity.RESULT_CANCELED, null);
        assertOneResult("2", "未设置手机密码");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aScannedCodeOfAnotherWalletIsNotPaidHere() throws Exception {
        // A code for another channel is refused with a dialog; confirming it finishes the screen
        // and no result broadcast is sent.
        PaymentSdkPayActivity page = start("qrUrl", "https://qr.alipay.com/bax01234", "targetChannel", "alipay",
                "atCodeType", "1");
        // Idled once so anything posted during setup runs before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog told = latestDialog();
        assertNotNull(told);
        assertEquals("暂不支持此二维码，请用支付宝扫码", message(told));
        assertFalse("the screen waits for the user", page.isFinishing());
        click(told, DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        assertTrue(resultsToCaller().isEmpty());
    }

    @Test
    public void aScannedUnionPayCodeIsHandedToTheUnionPayApp() {
        PaymentSdkPayActivity page = start("qrUrl", "https://qr.95516.com/00010000/0123", "targetChannel", "unionpay",
                "atCodeType", "1");

        // A plain start, not for result, so getNextStartedActivity sees it; the code URL goes on
        // as the intent data and the screen finishes at once.
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals("com.unionpay", pay.getPackage());
        assertEquals("https://qr.95516.com/00010000/0123", pay.getDataString());
        assertTrue(page.isFinishing());
    }
}
