/*
 * Opens DefaultCardSettingsActivity through its settings action with two stored cards and a
 * signed-in account. It waits for the list, lays out the RecyclerView and clicks the second card's
 * row, then checks the callback, the applet's activation and the stored default aid. setUp and
 * tearDown follow DefaultCardRulesTest: NFC on, applets installed, card table emptied, SEManager
 * bound to this application, all undone afterwards. They also make the smart card service
 * unbindable, remove accounts and clear the SmartCardManager singleton. The second test checks
 * that refreshCardList moves from the empty state to the list once a card exists.
 */
package com.meizu.mznfcpay.settings.defaultcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.meizu.mznfcpay.common.util.NfcHelper;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The default-card screen, opened the way the settings open it (its action): it lists the stored
 * cards, and tapping one makes it the default card on the secure element.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCardSettingsActivityTest {
    private static final String FIRST_AID = "A0000003330101010000000000000011";
    /**
     * Both applets are installed, so either card can become the default.
     */
    private static final String SECOND_AID = "A0000003330101010000000000000012";

    private Application app;
    private boolean nfcWasEnabled;
    private final SecureElement se = SecureElement.getDefault();
    private final List<String> heard = new ArrayList<>();
    private final DefaultCardManager.CardChangeListener listener =
            (aid, success) -> heard.add(aid + "=" + success);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The system smart card service is not installed here: binding to it fails, as on a phone without it.
        shadowOf(app).declareActionUnbindable("com.alnovia.smartcard.action.SMART_CARD_SWITCH_SERVICE");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The cached adapter's NFC state before this test, restored in tearDown.
        nfcWasEnabled = NfcHelper.getNfcAdapter(app).isEnabled();
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(true);
        se.installApplet(FIRST_AID);
        se.installApplet(SECOND_AID);
        // Empties the card table so the list holds only the cards this test inserts.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        DefaultCardManager.getInstance().addListener(listener);
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A singleton left over with another application, or without reader 0, is cleaned and
        // created again.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        DefaultCardManager.getInstance().removeListener(listener);
        // Removes the account a test added, so later tests start signed out.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        // Clears the SmartCardManager singleton so it is not carried into the next test.
        com.meizu.mznfcpay.smartcard.SmartCardManager.instance = null;
        shadowOf(NfcHelper.getNfcAdapter(app)).setEnabled(nfcWasEnabled);
        // A forced binderDied makes NfcHelper drop its cached adapter, as in DefaultCardRulesTest.
        Object helper = ReflectionHelpers.getStaticField(NfcHelper.class, "INSTANCE");
        ((IBinder.DeathRecipient) ReflectionHelpers.getField(helper, "mDeathRecipient")).binderDied();
        app.getContentResolver().delete(Provider.cardUri, null, null);
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
        se.deleteApplet(FIRST_AID);
        se.deleteApplet(SECOND_AID);
    }

    /**
     * Unlike the insertCard in DefaultCardRulesTest, this also sets card_status to 1 and does not
     * read the row back.
     */
    private void insertCard(String aid, String name) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", 1);
        card.put("card_status", 1);
        app.getContentResolver().insert(Provider.cardUri, card);
    }

    /**
     * Idles the main looper until the condition holds or 10 s pass, without failing itself, so a
     * timeout is reported by the assert that follows.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void listsTheStoredCardsAndMakesThePickedOneTheDefault() {
        // The screen lists the cards of the signed-in user.
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        insertCard(FIRST_AID, "First card");
        insertCard(SECOND_AID, "Second card");

        // The intent is resolved first, so the test fails if the action no longer leads to this
        // activity.
        Intent intent = new Intent("com.meizu.mznfcpay.action.DEFAULT_CARD_SETTINGS").setPackage(app.getPackageName());
        assertEquals(DefaultCardSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<DefaultCardSettingsActivity> controller =
                Robolectric.buildActivity(DefaultCardSettingsActivity.class, intent).setup();
        DefaultCardSettingsActivity activity = controller.get();
        // The list loads asynchronously, and the explicit assert after the wait reports a load
        // that never finished.
        idleUntil(() -> activity.cardAdapter.getItemCount() == 2);
        assertEquals(2, activity.cardAdapter.getItemCount());

        // The RecyclerView has no window here, so it is measured and laid out at 1080 x 1920 by
        // hand. Without that, findViewByPosition finds no row.
        activity.cardRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.cardRecyclerView.layout(0, 0, 1080, 1920);
        // The adapter order is not assumed: the second card's position is looked up by aid, and it
        // stays -1 if the card is missing.
        int second = -1;
        for (int i = 0; i < activity.cardAdapter.getItemCount(); i++) {
            BaseCardItem card = activity.cardAdapter.getItem(i);
            if (SECOND_AID.equals(card.getCardAid())) {
                second = i;
            }
        }
        View item = activity.cardRecyclerView.getLayoutManager().findViewByPosition(second);
        // performClick returns true only when a click listener is set, so the row itself must be
        // clickable.
        assertTrue(item.performClick());
        idleUntil(() -> !heard.isEmpty());

        assertEquals("[" + SECOND_AID + "=true]", heard.toString());
        assertTrue(se.isActivated(SECOND_AID));
        // The default aid is read from the static getter straight after the callback arrives.
        assertEquals(SECOND_AID, DefaultCardManager.getDefaultCardAid());
        // Takes the activity through pause, stop and destroy so its lifecycle callbacks run before
        // tearDown removes the fixtures.
        controller.pause().stop().destroy();
    }

    @Test
    public void aCardStoredAfterAnEmptyFirstListIsShown() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        Intent intent = new Intent("com.meizu.mznfcpay.action.DEFAULT_CARD_SETTINGS").setPackage(app.getPackageName());
        ActivityController<DefaultCardSettingsActivity> controller =
                Robolectric.buildActivity(DefaultCardSettingsActivity.class, intent).setup();
        DefaultCardSettingsActivity activity = controller.get();
        // With no cards stored, the first refresh shows the empty text.
        activity.refreshCardList();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());

        insertCard(FIRST_AID, "First card");
        // A second refresh after the insert must switch from the empty state to the list.
        activity.refreshCardList();

        assertEquals(1, activity.cardAdapter.getItemCount());
        assertEquals(View.GONE, activity.emptyText.getVisibility());
        assertEquals(View.VISIBLE, activity.cardListCategory.getVisibility());
        // The list's parent view must be shown too, not only the list's category header.
        assertEquals(View.VISIBLE, ((View) activity.cardRecyclerView.getParent()).getVisibility());
        controller.pause().stop().destroy();
    }
}
