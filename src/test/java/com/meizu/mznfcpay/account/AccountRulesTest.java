/*
 * Tests two rules against the app's card content provider. Through AccountUtils, an account of
 * another type does not count as signed in, while the added account of type com.meizu.account
 * makes hasMeizuAccount and containsMeizuAccount true and is what getMeizuAccount returns. Running
 * WipeAllCardJob's background work with no such account on the phone deletes every card row. setUp
 * empties the card table before each test, so the counts start at zero.
 */
package com.meizu.mznfcpay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.WipeAllCardJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the account-state broadcast rests on: which account counts as the signed-in Flyme
 * account, and what the wipe that follows a sign-out removes from the card database.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // A null selection deletes every row in the card table.
        resolver.delete(Provider.cardUri, null, null);
    }

    @Test
    public void onlyAnAccountOfTheFlymeTypeCountsAsSignedIn() {
        AccountManager accountManager = AccountManager.get(context);
        assertFalse(AccountUtils.hasMeizuAccount(context));
        assertFalse(AccountUtils.containsMeizuAccount(accountManager.getAccounts()));

        // An account of another type is added first to show that the account type decides, not
        // merely whether some account exists.
        shadowOf(accountManager).addAccount(new Account("someone@example.org", "com.google"));
        assertFalse(AccountUtils.hasMeizuAccount(context));
        assertFalse(AccountUtils.containsMeizuAccount(accountManager.getAccounts()));

        shadowOf(accountManager).addAccount(new Account("flyme-user", "com.meizu.account"));
        assertTrue(AccountUtils.hasMeizuAccount(context));
        assertTrue(AccountUtils.containsMeizuAccount(accountManager.getAccounts()));
        assertEquals("flyme-user", AccountUtils.getMeizuAccount(context).name);
    }

    @Test
    public void wipeAfterSignOutDeletesTheLocalBusCards() throws Throwable {
        insertCard("A000000632010105", "City bus card", 1);
        insertCard("A000000632010106", "Metro card", 1);
        assertEquals(2, countCards());

        // Whatever reason a caller gives, with no Flyme account the wipe runs as a sign-out wipe.
        new WipeAllCardJob(0, false).doInBackground();

        // Both rows are gone, so arguments 0 and false did not keep the job from deleting them.
        assertEquals(0, countCards());
    }

    /**
     * Only the aid, name and type columns are set, and the other columns take whatever values the
     * provider gives missing ones.
     */
    private void insertCard(String aid, String name, int type) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("card_name", name);
        card.put("card_type", type);
        resolver.insert(Provider.cardUri, card);
    }

    private int countCards() {
        // A null projection and selection count every row, and try-with-resources closes the
        // cursor.
        try (Cursor c = resolver.query(Provider.cardUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
