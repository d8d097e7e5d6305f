/*
 * Robolectric tests of SwipeCardActivity and GoToLoginActivity, with the CarKeyStandIns rule
 * supplying the app and its stores. The first test saves two keys and opens the page on one of
 * them, then checks card order, the title, the home card-list state and the add-card menu. The
 * second removes every account so the page starts the login screen, answers that screen's account
 * login with RESULT_CANCELED, and expects the swipe page to finish. The third hands
 * GoToLoginActivity an IpcCallback behind a forwarding Binder and checks that it answers the
 * callback after a cancelled login.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.AddCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.cardlist.SwipeCardActivity;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.settings.GoToLoginActivity;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The swipe-card page a new car key opens on when it was added from the home page or the add-card
 * list (SwipeCardActivity with the key's card ref id): the key comes first, the menu adds cards;
 * signed out, the page asks for login and closes when it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyCccSwipeCardTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    private Intent intentFor(String cardRefId) {
        // The activity is started with the card ref id of the key that should open first; the two
        // tests pass "vk-swipe-1" and "vk-none".
        Intent intent = SwipeCardActivity.createIntent(standIns.app, CardListInitParams.create().setCardRefId(cardRefId));
        // Checking resolution here gives a clear message if the intent names an undeclared page,
        // instead of a failure somewhere inside setup().
        assertNotNull("the manifest declares the swipe page", standIns.app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    @Test
    public void theNewKeyOpensFirstAndTheMenuAddsCards() {
        // The other key is saved first, with its own AID suffix and ref id. If the list simply
        // followed save order it would come first, so the index-0 check shows the ref id picked
        // the order.
        CarKeyItem other = CarKeyItem.forBrand(CarKeyStandIns.LYNKCO, 1);
        other.setCardAid(CardAids.DK_AID + "01");
        other.setVirtualCardRefId("vk-swipe-0");
        CarKeyUtils.saveCarKeyItem(other);
        CarKeyItem key = CarKeyItem.forBrand(CarKeyStandIns.LYNKCO, 1);
        key.setCardAid(CardAids.DK_AID);
        key.setVirtualCardRefId("vk-swipe-1");
        CarKeyUtils.saveCarKeyItem(key);

        ActivityController<SwipeCardActivity> controller =
                Robolectric.buildActivity(SwipeCardActivity.class, intentFor("vk-swipe-1")).setup();
        SwipeCardActivity activity = controller.get();
        assertEquals(standIns.app.getString(R.string.card_class_title_cards), activity.getTitle().toString());
        // Both saved keys are open on the page, with the requested "vk-swipe-1" at index 0.
        assertEquals(2, activity.cardFragment.getOpenedCards().size());
        assertEquals("vk-swipe-1", activity.cardFragment.getOpenedCards().get(0).getVirtualCardRefId());
        // the page only asks the home card bag to redraw; the bag's own state (which top-card
        // changes it takes) stays the home page's
        assertEquals(com.meizu.mznfcpay.homepage.newindex.CardListState.STATUS_HOME_PAGE,
                com.meizu.mznfcpay.homepage.newindex.CardListState.getInstance().getStatus());

        // clickMenuItem returns true only when the activity handled the menu item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.id_add_card));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCardListActivity.class.getName(), add.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void signedOutAFailedLoginClosesThePage() {
        // With no account left, the page is signed out and starts login from its setup path.
        shadowOf(AccountManager.get(standIns.app)).removeAllAccounts();
        ActivityController<SwipeCardActivity> controller =
                Robolectric.buildActivity(SwipeCardActivity.class, intentFor("vk-none")).setup();
        SwipeCardActivity activity = controller.get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoToLoginActivity.class.getName(), login.getComponent().getClassName());

        // the login screen comes back without an account
        ActivityController<GoToLoginActivity> loginController = Robolectric.buildActivity(GoToLoginActivity.class, login).setup();
        // The login screen starts the account login for a result. The test takes that intent and
        // answers it as cancelled with no data.
        Intent accountLogin = shadowOf(loginController.get()).getNextStartedActivityForResult().intent;
        shadowOf(loginController.get()).receiveResult(accountLogin, Activity.RESULT_CANCELED, null);
        // Whatever the cancelled login triggers on the swipe page is posted to the main looper, so
        // it has to drain before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        loginController.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void aLoginAskedFromAnotherProcessIsAnswered() {
        shadowOf(AccountManager.get(standIns.app)).removeAllAccounts();
        // The array lets the anonymous stub hand the bundle back to the test method.
        Bundle[] answer = new Bundle[1];
        IpcCallback.Stub asker = new IpcCallback.Stub() {
            @Override
            public void onCallback(Bundle bundle) {
                answer[0] = bundle;
            }
        };
        // In another process the asker's binder arrives as a proxy, which only passes transactions on.
        Bundle extras = new Bundle();
        // This Binder has no local interface attached, so reading it through an AIDL asInterface
        // yields a proxy. The stub is then reached only through transact and parcelling, as it
        // would be across processes.
        extras.putBinder("ipc_callback", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return asker.transact(code, data, reply, flags);
            }
        });
        ActivityController<GoToLoginActivity> loginController = Robolectric.buildActivity(GoToLoginActivity.class,
                new Intent(standIns.app, GoToLoginActivity.class).putExtras(extras)).setup();
        Intent accountLogin = shadowOf(loginController.get()).getNextStartedActivityForResult().intent;
        shadowOf(loginController.get()).receiveResult(accountLogin, Activity.RESULT_CANCELED, null);
        // Checked straight after receiveResult with no looper idle, so the answer has to be sent
        // while the result is handled.
        assertNotNull("the asker is answered", answer[0]);
        assertEquals("0001", answer[0].getString(GoToLoginActivity.KEY_LOGIN_RESULT));
        loginController.destroy();
    }
}
