package com.meizu.mznfcpay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account-state receiver as the system reaches it: the accounts-changed broadcast, with the
 * receiver the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStatusReceiverTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        resolver.delete(Provider.cardUri, null, null);
    }

    @Test
    public void signOutWipesTheCardsAndSignInStartsTheCardSync() throws Exception {
        ContentValues card = new ContentValues();
        card.put("card_aid", "A000000632010105");
        card.put("card_name", "City bus card");
        card.put("card_type", 1);
        resolver.insert(Provider.cardUri, card);
        SyncStateStore.setCardSynced(app);

        // No Flyme account on the phone: the broadcast reads as a sign-out.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, SyncStateStore.isCardSynced(app));
        // The wipe runs on the job queue's own thread.
        long deadline = SystemClock.uptimeMillis() + 10_000;
        while (countCards() > 0 && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(0, countCards());

        // Signed in, the privacy terms accepted, the cards not yet synced: the sync service starts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CardSyncService.class.getName(), started.getComponent().getClassName());
    }

    private int countCards() {
        try (Cursor c = resolver.query(Provider.cardUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
