/*
 * Opens AddCardListActivity and AddCardActivity under Robolectric, with NFC on, a secure keyguard
 * and a signed-in account set up in setUp, then clicks list rows and reads the next activity
 * started. Picker rows are found by cardType rather than by position: 0 is the bank card kind and
 * 4 the door kind, as the assertion messages say. The RecyclerView is measured and laid out by
 * hand so its view holders exist to be clicked. tearDown removes the SE applet and responder that
 * one test installs and calls EntranceStandIns.leave. waitForStartedActivity polls, because the
 * next screen opens only after checks that finish later.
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.BankCardInfoInputActivity;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.RootActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.SeMemoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import java.time.Duration;
import java.util.ArrayList;

/** The add-a-card picker, opened the way the card list opens it, and the kind-to-screen rule. */
@RunWith(RobolectricTestRunner.class)
public class AddCardListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // Adds an account with an auth token of type "basic", so code that asks AccountManager for
        // it gets one.
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
    }

    @After
    public void tearDown() {
        SecureElement.getDefault().setResponder(CarKeyStandIns.MEMORY_SD_AID, null);
        SecureElement.getDefault().deleteApplet(CarKeyStandIns.MEMORY_SD_AID);
        EntranceStandIns.leave(app);
    }

    @Test
    public void pickingBankCardOpensTheBankCardInput() throws Exception {
        // The secure element's free space as the last query recorded it: room for a bank card.
        AppPrefs.setSeFreeSpace(app, 300000);
        AddCardListActivity activity = Robolectric.buildActivity(AddCardListActivity.class,
                AddCardListActivity.createIntent(app, new ArrayList<>(), 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AddCardAdapter adapter = (AddCardAdapter) list.getAdapter();
        int bank = -1;
        // If several rows had type 0 the last one would be kept; the assertion only needs one to
        // exist.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AddCardItem item = adapter.getItem(i);
            if (item != null && item.cardType == 0) bank = i;
        }
        assertTrue("the bank card kind is listed", bank >= 0);
        // Without an explicit measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Opening the list only checks NFC: it is still on when the user picks the bank card.
        assertTrue(NfcAdapter.getDefaultAdapter(app).isEnabled());
        // The click starts the checks that lead to the next screen, which may open later, so the
        // test waits for it below.
        list.findViewHolderForAdapterPosition(bank).itemView.performClick();

        Intent next = waitForStartedActivity();
        assertNotNull("a screen is opened", next);
        assertEquals(BankCardInfoInputActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void holdingTheMostDoorCardsMarksTheDoorKindFull() {
        ArrayList<BaseCardItem> cards = new ArrayList<>();
        // Exactly the maximum number of door cards, which is what marks the door kind as full.
        for (int i = 0; i < EntranceCardUtil.getMaxCardCount(); i++) {
            cards.add(new EntranceCardItem());
        }
        AddCardListActivity activity = Robolectric.buildActivity(AddCardListActivity.class,
                AddCardListActivity.createIntent(app, cards, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AddCardAdapter adapter = (AddCardAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        AddCardItem door = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AddCardItem item = adapter.getItem(i);
            if (item != null && item.cardType == 4) door = item;
        }
        assertNotNull("the door card kind is listed", door);
        assertTrue(door.disabled);
        assertEquals(R.string.add_card_entrance_full, door.subtitle);
    }

    @Test
    public void aKnownKindOpensItsAddScreenWithItsExtras() {
        // AddCardActivity only forwards: for kind 4 it starts RootActivity with the card id under
        // "card_id" and finishes itself.
        AddCardActivity hop = Robolectric.buildActivity(AddCardActivity.class,
                AddCardActivity.createIntent(app, 4, "door-7", "h5")).setup().get();
        Intent door = shadowOf(app).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), door.getComponent().getClassName());
        assertEquals("door-7", door.getStringExtra("card_id"));
        assertEquals(true, hop.isFinishing());

        // Kind 99 has no add screen, so nothing is started.
        Robolectric.buildActivity(AddCardActivity.class, AddCardActivity.createIntent(app, 99, null, "h5")).setup();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFirstPickRightAfterStartAsksTheSecureElementWhenTheRecordedSpaceIsTooSmall() throws Exception {
        // the last query recorded too little room for a bank card; the SE now has 1,000,000 bytes free
        AppPrefs.setSeFreeSpace(app, 1000);
        SecureElement.getDefault().installApplet(CarKeyStandIns.MEMORY_SD_AID);
        // The responder answers only commands whose second byte is 0xCA; every other command gets
        // null.
        SecureElement.getDefault().setResponder(CarKeyStandIns.MEMORY_SD_AID, cmd -> (cmd[1] & 0xFF) == 0xCA
                ? new byte[]{(byte) 0xFE, 0x09, (byte) 0xDF, 0x25, 0x06, 0x00, 0x04, 0x00, 0x0F, 0x42, 0x40, (byte) 0x90, 0x00} : null);
        // the app has just started: the memory manager is new
        ReflectionHelpers.setStaticField(SeMemoryManager.class, "instance", null);
        AddCardListActivity activity = Robolectric.buildActivity(AddCardListActivity.class,
                AddCardListActivity.createIntent(app, new ArrayList<>(), 0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AddCardAdapter adapter = (AddCardAdapter) list.getAdapter();
        // Clicks every bank-kind row in the list.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null && adapter.getItem(i).cardType == 0) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // Moves the main looper's clock forward three seconds so that delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = waitForStartedActivity();
        assertNotNull("a screen is opened", next);
        assertEquals(BankCardInfoInputActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Makes up to 200 passes 50 ms apart, about ten seconds in all, idling the main looper on each
     * pass. It returns the first started activity and removes it from the queue, or returns null
     * on timeout.
     */
    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }
}
