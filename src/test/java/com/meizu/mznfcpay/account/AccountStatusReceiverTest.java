/*
 * Sends the system accounts-changed broadcast to the app and checks what the manifest-registered
 * receiver does in each account state. With no signed-in account it clears the card-synced flag,
 * deletes the card rows on another thread and logs the pay channel's stored user out. With an
 * account, it starts CardSyncService when IS_PERMISSION_GRANTED is true and the cards are not yet
 * synced. It starts nothing when that preference is missing or when both card lists are marked
 * synced. ChannelManager.createChannel returns null for a tag it does not know.
 */
package com.meizu.mznfcpay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.ixlelor.base.UserInfoStore;
import com.ixlelor.core.FqlPaySDK;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.spserver.ChannelManager;
import com.meizu.mznfcpay.spserver.PayChannel;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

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
        // Marking the cards synced beforehand shows the sign-out broadcast setting the flag back
        // to false.
        SyncStateStore.setCardSynced(app);

        // No Flyme account on the phone: the broadcast reads as a sign-out.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast to the receiver before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, SyncStateStore.isCardSynced(app));
        // The wipe runs on the job queue's own thread.
        long deadline = SystemClock.uptimeMillis() + 10_000;
        // Polls for up to 10 seconds of uptime because the deletion finishes on another thread,
        // and stops as soon as the table is empty.
        while (countCards() > 0 && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(0, countCards());

        // Signed in, the privacy terms accepted, the cards not yet synced: the sync service starts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        // commit, unlike apply, writes the preference before returning, so the next broadcast
        // already reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // Clearing the recorded services drops any started earlier, so the next started service is
        // the one this broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CardSyncService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void signOutLogsThePayChannelOut() throws Exception {
        // The instalment-pay channel set up as the pay flow does it, then signed in.
        PayChannel channel = ChannelManager.createChannel(app, "fqlpay");
        Map<String, Object> params = new HashMap<>();
        params.put("clientId", "test-client");
        // After init, the loop below polls for up to 10 seconds until FqlPaySDK.getContext() is
        // non-null, and only then is the user set.
        channel.init(params, true, null);
        long deadline = SystemClock.uptimeMillis() + 10_000;
        while (FqlPaySDK.getContext() == null && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20);
        }
        UserInfoStore.getInstance().setUid("pay-user");
        UserInfoStore.getInstance().setLoggedIn(true);

        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        // After the logout the uid reads as an empty string, not null.
        assertEquals("", UserInfoStore.getInstance().getUid());
    }

    @Test
    public void signedInTheSyncStartsOnlyWhenNotYetSyncedAndTheTermsAccepted() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("flyme-user", "com.meizu.account"));
        // IS_PERMISSION_GRANTED is never set before the first broadcast below, so that broadcast
        // finds the terms not accepted.
        shadowOf(app).clearStartedServices();

        // Terms not accepted: nothing starts.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Terms accepted but both card lists already synced: nothing starts either.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // The card list and the SE card list are both marked synced, so neither one can start the
        // sync.
        SyncStateStore.setCardSynced(app);
        SyncStateStore.setSeCardSynced(app);
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnknownChannelTagGivesNoChannel() {
        assertNull(ChannelManager.createChannel(app, "no-such-channel"));
    }

    private int countCards() {
        try (Cursor c = resolver.query(Provider.cardUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
