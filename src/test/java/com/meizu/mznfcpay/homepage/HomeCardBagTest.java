package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.homepage.newindex.CardBagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page's card bag with a card in the card database: the card inserted through the card
 * provider is loaded for the signed-in user and shown as the front card instead of the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardBagTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        app.getContentResolver().delete(Provider.cardUri, null, null);
        // no NFC or SE state from an earlier test (an NFC phone without the SE stack gets a dialog)
        EntranceStandIns.leave(app);
    }

    @After
    public void tearDown() {
        // the wipe a filtered bank card starts (it waits for the network, then fails here with
        // no backend) must not run in, or leave its wiping flag to, the tests after this one
        EntranceStandIns.leave(app);
    }

    @Test
    public void cardInsertedThroughTheProviderIsTheFrontCardOfTheBag() throws Exception {
        CardBagView cardBag = startHomeWithCard("A000000632010105", "City bus card", 1);

        assertNotNull(cardBag.foreItem);
        assertEquals("A000000632010105", cardBag.foreItem.getCardAid());
        assertEquals(View.INVISIBLE, cardBag.emptyContainer.getVisibility());
        assertEquals(View.VISIBLE, cardBag.foreCardView.getVisibility());
    }

    @Test
    public void bankCardStaysOutOfTheBagWhileTheDeviceHasNoScreenLock() throws Exception {
        // a bank card needs a screen lock password; without one it is filtered out (and a wipe starts)
        CardBagView cardBag = startHomeWithCard("A0000003330101", "Bank card", 0);

        assertNull(cardBag.foreItem);
        assertEquals(View.VISIBLE, cardBag.emptyContainer.getVisibility());
    }

    private CardBagView startHomeWithCard(String aid, String name, int type) throws Exception {
        // a returning user: signed in, and agreed to the permission notice on an earlier start
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", type);
        card.put("virtual_card_ref_id", "ref-" + aid);
        assertNotNull(app.getContentResolver().insert(Provider.cardUri, card));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WakeUpHomeActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the system tells the views that the window is shown; Robolectric does not, and the card
        // bag observes the cards only from then on
        home.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        // the cards load on the loader's background thread
        CardBagView cardBag = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            cardBag = findCardBag(home.getWindow().getDecorView());
            if (cardBag != null && cardBag.foreItem != null) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull(cardBag);
        return cardBag;
    }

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
