package com.meizu.mznfcpay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The data providers as another app reaches them: through a ContentResolver and the URIs of
 * {@link Provider}, with the providers the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProvidersTest {
    /**
     * These authorities must match the registered providers that the first test resolves.
     */
    private static final Uri USAGE_URI = Uri.parse("content://com.meizu.mznfcpay.usage_data/usage_data");
    private static final Uri COMM_URI = Uri.parse("content://com.meizu.mznfcpay.comm_data/comm_data");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Clearing before each test as well covers rows left by other test classes.
        emptyTables();
    }

    /** Leaves no rows for the tests after this one (a pay account is listed as a card). */
    @After
    public void tearDown() {
        emptyTables();
    }

    private void emptyTables() {
        // The database helpers are process-wide singletons, so each test starts from empty tables.
        resolver.delete(Provider.cardUri, null, null);
        resolver.delete(Provider.tradeUri, null, null);
        resolver.delete(Provider.payAccountUri, null, null);
        resolver.delete(USAGE_URI, null, null);
        resolver.delete(COMM_URI, null, null);
    }

    @Test
    public void anotherAppInsertsAndQueriesCardsTradesAccountsAndSharedData() {
        for (String authority : new String[]{"com.meizu.mznfcpay.card", "com.meizu.mznfcpay.trade",
                "com.meizu.mznfcpay.pay_account", "com.meizu.mznfcpay.usage_data", "com.meizu.mznfcpay.comm_data"}) {
            // Each authority must resolve and be exported, because another app reaches the
            // providers only through them.
            ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(authority, 0);
            assertNotNull(authority, info);
            assertTrue(authority, info.exported);
        }

        ContentValues card = new ContentValues();
        card.put("card_aid", "A0000003330101");
        card.put("card_name", "Bank card");
        card.put("card_type", 0);
        card.put("virtual_card_ref_id", "ref-1");
        Uri cardRow = resolver.insert(Provider.cardUri, card);
        assertNotNull(cardRow);
        // virtualCardUri plus a ref id selects the card by virtual_card_ref_id.
        try (Cursor c = resolver.query(Uri.withAppendedPath(Provider.virtualCardUri, "ref-1"),
                new String[]{"card_aid", "card_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("A0000003330101", c.getString(0));
            assertEquals("Bank card", c.getString(1));
        }

        ContentValues trade = new ContentValues();
        trade.put("card_aid", "A0000003330101");
        trade.put("order_no", "NO-42");
        trade.put("trade_amount", 350);
        assertNotNull(resolver.insert(Provider.tradeUri, trade));
        // tradeOrderNoUri plus an order number selects the trade by order_no.
        try (Cursor c = resolver.query(Uri.withAppendedPath(Provider.tradeOrderNoUri, "NO-42"),
                new String[]{"trade_amount"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(350, c.getInt(0));
        }

        ContentValues account = new ContentValues();
        account.put("account_type", Provider.PayAccountType.ALIBUS.getValue());
        account.put("user_id", "user-7");
        assertNotNull(resolver.insert(Provider.payAccountUri, account));
        // payAccountTypeUri plus a numeric type value selects the accounts of that type.
        Uri alibus = ContentUris.withAppendedId(Provider.payAccountTypeUri, Provider.PayAccountType.ALIBUS.getValue());
        try (Cursor c = resolver.query(alibus, new String[]{"user_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("user-7", c.getString(0));
        }

        ContentValues usage = new ContentValues();
        usage.put("card_aid", "A0000003330101");
        usage.put("usage_count", 3);
        Uri usageRow = resolver.insert(USAGE_URI, usage);
        // An insert returns the collection URI with the new row id appended.
        assertEquals(USAGE_URI, ContentUris.removeId(usageRow));
        try (Cursor c = resolver.query(USAGE_URI, new String[]{"usage_count"}, "card_aid=?", new String[]{"A0000003330101"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
        }

        ContentValues comm = new ContentValues();
        comm.put("data_key", "theme");
        comm.put("data_value", "dark");
        assertNotNull(resolver.insert(COMM_URI, comm));
        try (Cursor c = resolver.query(COMM_URI, new String[]{"data_value"}, "data_key=?", new String[]{"theme"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("dark", c.getString(0));
        }
    }

    @Test
    public void payAccountProviderRejectsUnknownUrisAndWritesThroughTypeUris() {
        Uri unknown = Uri.parse("content://com.meizu.mznfcpay.pay_account/nothing");
        // An unknown path throws IllegalArgumentException for all four operations.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));

        Uri alipay = ContentUris.withAppendedId(Provider.payAccountTypeUri, Provider.PayAccountType.ALIPAY.getValue());
        ContentValues account = new ContentValues();
        account.put("user_id", "u");
        // Insert and update through a type URI throw. Query and delete through it work.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(alipay, account));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(alipay, account, null, null));
        // A non-numeric type does not match account/type/#.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.withAppendedPath(Provider.payAccountTypeUri, "x"), null, null, null, null));
    }

    @Test
    public void payAccountDeleteByTypeIgnoresSelectionAndLeavesOtherTypes() {
        for (Provider.PayAccountType type : Provider.PayAccountType.values()) {
            ContentValues account = new ContentValues();
            account.put("account_type", type.getValue());
            account.put("user_id", "user-" + type.getValue());
            resolver.insert(Provider.payAccountUri, account);
        }
        Uri alipay = ContentUris.withAppendedId(Provider.payAccountTypeUri, Provider.PayAccountType.ALIPAY.getValue());
        // Deleting by type removes the ALIPAY row even though the selection matches nobody. The
        // selection is ignored, and other types stay.
        assertEquals(1, resolver.delete(alipay, "user_id=?", new String[]{"nobody"}));
        try (Cursor c = resolver.query(Provider.payAccountUri, new String[]{"account_type"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(Provider.PayAccountType.ALIBUS, Provider.PayAccountType.fromValue(c.getInt(0)));
        }
        // fromValue throws for a value that no type has, such as 9.
        assertThrows(IllegalArgumentException.class, () -> Provider.PayAccountType.fromValue(9));
    }

    @Test
    public void keyedCardAndTradeUrisStayWithinTheirKey() {
        insertCard("AID-1", "ref-1", 1);
        insertCard("AID-2", "ref-2", 1);
        ContentValues locked = new ContentValues();
        locked.put("lock", 1);
        // The caller's OR is wrapped in parentheses, so it cannot reach beyond card_aid AID-1.
        assertEquals(1, resolver.update(Uri.withAppendedPath(Provider.cardUri, "AID-1"), locked,
                "card_type=? OR 1=1", new String[]{"1"}));
        // A key holding a quote is escaped, not taken as SQL.
        assertEquals(0, resolver.update(Uri.withAppendedPath(Provider.cardUri, "x' OR '1'='1"), locked, null, null));
        // Only AID-1 was locked. The OR and the quoted key reached no other row.
        try (Cursor c = resolver.query(Provider.cardUri, new String[]{"card_aid"}, "lock=1", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("AID-1", c.getString(0));
        }
        // Only the collection URI deletes cards.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(Provider.cardUri, "AID-1"), null, null));
        // The collection URI deletes both cards.
        assertEquals(2, resolver.delete(Provider.cardUri, null, null));

        for (String aid : new String[]{"AID-1", "AID-1", "AID-2"}) {
            ContentValues trade = new ContentValues();
            trade.put("card_aid", aid);
            resolver.insert(Provider.tradeUri, trade);
        }
        // Deleting by aid removes both AID-1 trades and leaves AID-2.
        assertEquals(2, resolver.delete(Uri.withAppendedPath(Provider.tradeAidUri, "AID-1"), null, null));
        try (Cursor c = resolver.query(Provider.tradeUri, new String[]{"card_aid"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("AID-2", c.getString(0));
        }
    }

    @Test
    public void usageDataAnswersOnlyItsOwnPath() {
        Uri other = Uri.parse("content://com.meizu.mznfcpay.usage_data/other");
        ContentValues usage = new ContentValues();
        usage.put("card_aid", "AID-1");
        resolver.insert(USAGE_URI, usage);
        // Unlike the pay account provider, an unknown path here returns null or 0 and does not
        // throw.
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals(0, resolver.delete(other, null, null));
        assertEquals(0, resolver.update(other, usage, null, null));
        try (Cursor c = resolver.query(USAGE_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void changesAreNotifiedToObserversOfTheAuthority() {
        List<Uri> cardChanges = new ArrayList<>();
        List<Uri> usageChanges = new ArrayList<>();
        Handler main = new Handler(Looper.getMainLooper());
        // Descendant notification is on, so changes to row URIs under the authority also reach the
        // observer.
        resolver.registerContentObserver(Provider.cardAuthorityUri, true, recorder(main, cardChanges));
        resolver.registerContentObserver(UsageDataProvider.contentUri, true, recorder(main, usageChanges));

        Uri row = insertCard("AID-1", "ref-1", 1);
        // An update notifies even when no row matched.
        ContentValues locked = new ContentValues();
        locked.put("lock", 1);
        assertEquals(0, resolver.update(Uri.withAppendedPath(Provider.cardUri, "AID-9"), locked, null, null));
        // A failed delete (no rows) is not notified.
        resolver.delete(Provider.cardUri, "card_aid=?", new String[]{"AID-9"});
        // Observers run on the main handler, so changes arrive only once the looper is idled.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The insert notifies with the row URI and the unmatched update with the authority URI.
        // The empty delete adds nothing, giving 2.
        assertEquals(2, cardChanges.size());
        assertEquals(row, cardChanges.get(0));
        assertEquals(Provider.cardAuthorityUri, cardChanges.get(1));

        ContentValues usage = new ContentValues();
        usage.put("card_aid", "AID-1");
        resolver.insert(USAGE_URI, usage);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, usageChanges.size());
        // A usage insert reaches only the usage observer, so the card changes stay at 2.
        assertEquals(2, cardChanges.size());
    }

    /**
     * Returns the row URI from the provider. The notification test expects the first card change
     * to carry exactly this URI.
     */
    private Uri insertCard(String aid, String refId, int type) {
        ContentValues card = new ContentValues();
        card.put("card_aid", aid);
        card.put("virtual_card_ref_id", refId);
        card.put("card_type", type);
        return resolver.insert(Provider.cardUri, card);
    }

    private static ContentObserver recorder(Handler handler, List<Uri> changes) {
        return new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
    }
}
