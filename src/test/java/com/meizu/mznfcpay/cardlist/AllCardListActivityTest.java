/*
 * Drives the card-list activities under Robolectric with one stored bank card. It covers the plain
 * list, the screen-off quick-pay variant started from the NFC-field intent, the path from a picked
 * card to its detail page, and card class 3, which hands off to the QR scanner. phoneWithBankCard
 * prepares the account, lock screen, sync flag, system packages, notice consent and card row.
 * awaitCardList idles the main looper until the list fragment is attached. taskView and
 * countTaskViews walk the view tree to find or count card views.
 */
package com.meizu.mznfcpay.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardDetailActivity;
import com.meizu.mznfcpay.carddetail.BaseCardDetailActivity;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.ui.EntranceCardDetailsActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.sync.SyncStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AllCardListActivityTest {

    @Test
    public void aCardInTheDatabaseIsShownInTheStack() throws Exception {
        Application app = phoneWithBankCard();
        Intent intent = new Intent(app, AllCardListActivity.class).putExtra("card_class", 0);
        ActivityController<AllCardListActivity> controller =
                Robolectric.buildActivity(AllCardListActivity.class, intent).setup();
        AllCardListFragment fragment = awaitCardList(controller.get());
        // Exactly one visible card view: the bank card stored by phoneWithBankCard.
        assertEquals(1, countTaskViews(fragment.getView()));
    }

    @Test
    public void withTheScreenOffTheNfcFieldShowsTheQuickPayCardListOverTheLockScreen() throws Exception {
        Application app = phoneWithBankCard();
        // Screen off and keyguard locked, the state in which the NFC field opens the list.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // as NfcFieldReceiver starts it: the NFC field mode, bank cards
        Intent intent = AllCardListActivity.createIntent(app, 2, true).putExtra("card_class", 0);
        // In this state createIntent targets ScreenOffQuickPayActivity rather than the plain list
        // activity.
        assertEquals(ScreenOffQuickPayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScreenOffQuickPayActivity> controller =
                Robolectric.buildActivity(ScreenOffQuickPayActivity.class, intent).setup();
        AllCardListFragment fragment = awaitCardList(controller.get());
        // The fragment learns through its arguments that it runs in quick-pay mode.
        assertTrue(fragment.getArguments().getBoolean("is_quick_pay"));
        assertEquals(1, countTaskViews(fragment.getView()));
        // Tears the activity down and resets the app-wide quick-pay mode, so it does not carry
        // into later tests.
        controller.pause().stop().destroy();
        MeizuPayApp.setQuickPayMode(0);
    }

    @Test
    public void aPickedCardsDetailEntryOpensItsOwnDetailPage() throws Exception {
        Application app = phoneWithBankCard();
        // door cards need a phone with NFC
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // A door card as a second row, with its own virtual card reference so its view can be
        // found.
        ContentValues door = new ContentValues();
        door.put("card_aid", "F0000000E1000002");
        door.put("card_name", "Door card");
        door.put("card_type", 4);
        door.put("card_status", 1);
        door.put("card_activate_status", 2);
        door.put("virtual_card_ref_id", "door-1");
        door.put("ext_data", "{\"flyme_uid\":10001}");   // the signed-in account's door card
        assertNotNull(app.getContentResolver().insert(Provider.cardUri, door));
        Intent intent = new Intent(app, AllCardListActivity.class).putExtra("card_class", 0);
        AllCardListFragment fragment = awaitCardList(
                Robolectric.buildActivity(AllCardListActivity.class, intent).setup().get());
        // Each pair is a card's virtual reference and the detail activity its entry must open.
        for (String[] expected : new String[][]{{"bank-1", BankCardDetailActivity.class.getName()},
                {"door-1", EntranceCardDetailsActivity.class.getName()}}) {
            // Picks the card's view, then idles the main looper so the detail entry is laid out
            // before it is checked.
            taskView(fragment.getView(), expected[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View entry = fragment.getView().findViewById(R.id.card_detail_tv);
            assertEquals(View.VISIBLE, entry.getVisibility());
            entry.performClick();
            // The detail entry starts the next activity. It must be the card's own detail type and
            // carry that same card as its parcelable extra.
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[1], detail.getComponent().getClassName());
            assertEquals(expected[0], ((BaseCardItem) detail.getParcelableExtra(
                    BaseCardDetailActivity.EXTRA_CARD_ITEM)).getVirtualCardRefId());
            // tapping the shown card goes back to the list
            fragment.getView().findViewById(R.id.card_with_status_view).performClick();
        }
    }

    /**
     * Depth-first search for the card view whose task holds the given virtual reference. Returns
     * the first match in child order, or null when none has it.
     */
    private static TaskView taskView(View view, String refId) {
        if (view instanceof TaskView && refId.equals(((TaskView) view).getTask().card.getVirtualCardRefId())) {
            return (TaskView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TaskView found = taskView(((ViewGroup) view).getChildAt(i), refId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Prepares the application as a signed-in phone with one activated bank card, bank-1, after
     * removing all other card rows. The three list tests start from here.
     */
    static Application phoneWithBankCard() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        // The phone has a screen lock, so cards that ask for verification can be shown.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        SyncStateStore.setCardSynced(app);
        // A phone with a secure element and the UnionPay TSM service.
        for (String pkg : new String[]{"com.android.se", "com.unionpay.tsmservice"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The user has agreed to the permission notice before (remembered).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // Clears rows left by earlier tests first, so the stack starts with exactly this card.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        ContentValues card = new ContentValues();
        card.put("card_aid", "A0000003330101");
        card.put("card_name", "Bank card");
        card.put("card_type", 0);
        card.put("card_status", 1);
        card.put("card_activate_status", 2);
        card.put("virtual_card_ref_id", "bank-1");
        assertNotNull(app.getContentResolver().insert(Provider.cardUri, card));
        return app;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper until the
     * fragment tagged AllCardListFragment is attached.
     */
    static AllCardListFragment awaitCardList(FragmentActivity activity) throws Exception {
        AllCardListFragment fragment = null;
        for (int i = 0; i < 100 && fragment == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (AllCardListFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("AllCardListFragment");
            if (fragment == null) Thread.sleep(50);
        }
        assertNotNull("the card list is shown", fragment);
        // Idles once more after the fragment is found, so work it posted on attach runs before the
        // caller inspects its views.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void cardClassThreeOpensTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = AllCardListActivity.createIntentWithParams(app,
                CardListInitParams.create().setCardClass(3));
        AllCardListActivity activity = Robolectric.buildActivity(AllCardListActivity.class, intent).setup().get();
        // Card class 3 shows no list: the activity finishes at once and starts the QR scanner.
        assertTrue(activity.isFinishing());
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());
    }

    /**
     * Counts visible card views in the tree. A hidden one counts zero, and the walk does not look
     * inside a card view's own children.
     */
    private static int countTaskViews(View view) {
        if (view == null) return 0;
        if (view instanceof TaskView) return view.getVisibility() == View.VISIBLE ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) n += countTaskViews(group.getChildAt(i));
        }
        return n;
    }
}
