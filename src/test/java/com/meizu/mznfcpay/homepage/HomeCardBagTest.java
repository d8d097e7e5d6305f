/*
 * Drives the app's launch path under Robolectric and checks the home page it lands on.
 * startHomeWithCard signs the user in and inserts one card row through the provider. It then
 * starts WakeUpHomeActivity and the HomeActivity that activity launches, tells the window it is
 * visible, and polls the main looper until the card bag has a front card. The card tests read that
 * CardBagView's fields, the config test answers the home-config request from a BackendStandIn and
 * waits for the page texts, and the last test calls AdConfigModel's change checks directly. setUp
 * empties the card table and tearDown clears the persisted config, so each test starts from the
 * same stored state.
 */
package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.ExportBinding;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.homepage.newindex.CardBagView;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The home page of a returning user: the card inserted through the card provider is loaded for the
 * signed-in user and shown as the front card of the card bag instead of the empty state, and the
 * tabs and service items come from the backend's home config.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardBagTest {
    /**
     * JUnit builds a new instance for every test method, so this field always holds the
     * application of the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The card table is emptied first so the only row is the one the test inserts, which is
        // the card the bag is expected to show.
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // no NFC or SE state from an earlier test (an NFC phone without the SE stack gets a dialog)
        EntranceStandIns.leave(app);
    }

    @After
    public void tearDown() {
        // no home config kept for the tests after this one
        app.getSharedPreferences("AppConfigPersist", Context.MODE_PRIVATE).edit().clear().commit();
        // the wipe a filtered bank card starts (it waits for the network, then fails here with
        // no backend) must not run in, or leave its wiping flag to, the tests after this one
        EntranceStandIns.leave(app);
    }

    @Test
    public void cardInsertedThroughTheProviderIsTheFrontCardOfTheBag() throws Exception {
        // The card_type value is passed straight into the row. The polling in startHomeWithCard
        // returns as soon as foreItem is set, so the assertions below see the loaded card.
        CardBagView cardBag = startHomeWithCard("A000000632010105", "City bus card", 1);

        assertNotNull(cardBag.foreItem);
        assertEquals("A000000632010105", cardBag.foreItem.getCardAid());
        // While a front card is shown, the empty state is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cardBag.emptyContainer.getVisibility());
        assertEquals(View.VISIBLE, cardBag.foreCardView.getVisibility());
    }

    @Test
    public void aBagDetachedAndAttachedAgainStillFollowsTheCardListState() throws Exception {
        CardBagView cardBag = startHomeWithCard("A000000632010105", "City bus card", 1);
        // Removing the bag and adding it back at the same index makes it go through a detach and a
        // reattach. The visibility dispatch afterwards repeats what the system would send, because
        // the bag only observes the card list while its window is visible.
        ViewGroup parent = (ViewGroup) cardBag.getParent();
        int index = parent.indexOfChild(cardBag);
        parent.removeView(cardBag);
        parent.addView(cardBag, index);
        cardBag.dispatchWindowVisibilityChanged(View.VISIBLE);

        // CardListState is a singleton that outlives this test, so its status is saved here and
        // put back in finally; otherwise later tests would start with the bag hidden.
        int status = CardListState.getInstance().getStatus();
        try {
            // 104: the swipe page has taken over, and the bag hides
            CardListState.getInstance().setStatus(104);
            // The status change reaches the bag through the main looper, so the looper is idled
            // before the visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.INVISIBLE, cardBag.getVisibility());
        } finally {
            CardListState.getInstance().setStatus(status);
            // Idling again lets the restored status reach the bag before the next test starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bankCardStaysOutOfTheBagWhileTheDeviceHasNoScreenLock() throws Exception {
        // a bank card needs a screen lock password; without one it is filtered out (and a wipe starts)
        CardBagView cardBag = startHomeWithCard("A0000003330101", "Bank card", 0);

        // No front card appears, so the loop in startHomeWithCard never breaks early and this test
        // waits out the full 10-second poll before these assertions run.
        assertNull(cardBag.foreItem);
        assertEquals(View.VISIBLE, cardBag.emptyContainer.getVisibility());
    }

    @Test
    public void returningUsersHomePageShowsTheTabsAndItemsOfTheBackendsConfig() throws Exception {
        // the phone the config is asked for (its IMEI goes with the request, signed as installed)
        ExportBinding.signAsInstalled(app);
        // The permission is granted and an IMEI is set so the request can carry it. The answer
        // below echoes the imei form field into the tab name, so finding that text proves the IMEI
        // reached the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        // try-with-resources closes the backend even when the wait below fails, so its answers
        // cannot carry over into later tests.
        try (BackendStandIn backend = new BackendStandIn()) {
            // The answer holds one tab, one card item and one service item. The tab name is built
            // from the request's own imei field.
            backend.answer("/unOauth/app/homeConfig.do", call -> "{\"code\":200,\"message\":\"\",\"value\":{"
                    + "\"tab\":{\"list\":[{\"name\":\"Tab of " + call.form.get("imei") + "\",\"order\":1,"
                    + "\"action\":\"activity://pay?card_class=1\"}]},"
                    + "\"cardlist\":{\"title\":\"Cards\",\"list\":[{\"name\":\"Card item\",\"action\":\"activity://card\"}]},"
                    + "\"spserver\":{\"title\":\"Services\",\"list\":[{\"name\":\"Service item\",\"action\":\"activity://sp\"}]}}}");
            // The account and the agreed terms are set before the launch, as in the card tests, so
            // startHome reaches HomeActivity as it does for a returning user.
            returningUser();
            View page = startHome().getWindow().getDecorView();
            // The config arrives asynchronously, so the test waits until both texts appear instead
            // of asserting once. hasText counts only TextViews that are shown.
            EntranceStandIns.await(() -> hasText(page, "Tab of 860000000000001") && hasText(page, "Service item"));
        }
    }

    @Test
    public void serverAdsWithoutABannerListAfterCachedBannersCountAsAChange() {
        // The cached model has a banner and a payment list, while the server model never has its
        // lists assigned. Both checks must report a change for this case.
        AdConfigModel cached = new AdConfigModel();
        cached.banner = new ArrayList<>(Collections.singletonList(new AdConfigModel.Item("Ad", "", "activity://ad", false)));
        // payment is a separate list holding the same item, so the two checks run on independent
        // lists.
        cached.payment = new ArrayList<>(cached.banner);
        AdConfigModel fromServer = new AdConfigModel();

        assertTrue(AdConfigModel.isBannerChange(cached, fromServer));
        assertTrue(AdConfigModel.isPaymentAdChange(cached, fromServer));
    }

    /**
     * Adds an account of the type the app looks for and sets IS_PERMISSION_GRANTED in the default
     * preferences, so the launch behaves like a later start.
     */
    private void returningUser() {
        // signed in, and agreed to the permission notice on an earlier start
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
    }

    /**
     * Starts the app the way the launcher does: the package's launch intent builds
     * WakeUpHomeActivity, and the intent that activity started is then used to build HomeActivity.
     */
    private HomeActivity startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WakeUpHomeActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idling runs the work the new activity posted to the main looper before callers inspect
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Returns the first CardBagView in the HomeActivity window once its front card has loaded.
     * After about 10 seconds it gives up waiting and returns the bag without a front card, and it
     * fails only if no bag exists at all.
     */
    private CardBagView startHomeWithCard(String aid, String name, int type) throws Exception {
        returningUser();
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", type);
        // The reference is derived from the AID, for example ref-A000000632010105, so each
        // inserted card gets its own value.
        card.put("virtual_card_ref_id", "ref-" + aid);
        // A null uri means the provider rejected the row. Failing here points at the insert rather
        // than at the later wait.
        assertNotNull(app.getContentResolver().insert(Provider.cardUri, card));

        HomeActivity home = startHome();
        // the system tells the views that the window is shown; Robolectric does not, and the card
        // bag observes the cards only from then on
        home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        // the cards load on the loader's background thread
        CardBagView cardBag = null;
        // Polls in 20 ms steps for up to 10 seconds. Each round idles the main looper so loader
        // results posted to it are delivered, then searches the view tree again because the bag
        // may be inflated late.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            cardBag = findCardBag(home.getWindow().getDecorView());
            if (cardBag != null && cardBag.foreItem != null) {
                break;
            }
            Thread.sleep(20);
        }
        // Only the bag's presence is required here; whether it has a front card is left for the
        // caller to assert.
        assertNotNull(cardBag);
        return cardBag;
    }

    /**
     * Depth-first search that matches a TextView only while it is shown, which means it is visible
     * with all its ancestors and attached. contentEquals compares the CharSequence, so styled text
     * matches too.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown()) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search in child order that returns the first CardBagView it meets, or null when
     * the tree holds none.
     */
    private static CardBagView findCardBag(View view) {
        if (view instanceof CardBagView) {
            return (CardBagView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CardBagView found = findCardBag(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
