/*
 * Checks the trade list screen against two kinds of stored card. One test stores a bank card with
 * two trades saved under its AID, opens the screen with the intent built for that card, and
 * expects both rows newest first, then a single row after a month is picked from the date filter.
 * The other test stores a DCEP wallet and expects the screen to finish during setup. Setup and
 * teardown both clear the shared card store, so each test starts with no cards and leaves none
 * behind.
 */
package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.dcep.ui.DcepTradeListActivity;
import com.meizu.mznfcpay.trade.TradeListScreens;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.trade.model.TradeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The trade list screen: DcepTradeListActivity is, as written, a list of a bank
 * card's trades: it lists the stored card's trades with the month filter, and it refuses a DCEP
 * wallet (the wallet's trades are listed by the shared list its detail page opens).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeListDcepTest {
    /**
     * The card and every saved trade get this same AID, which ties the trades to the card the
     * screen is opened for.
     */
    private static final String AID = "A0000003330101020063020000000303";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing before each test, as well as after it, keeps a card left by another test in the
        // same process from showing up.
        TradeListScreens.clear(app);
    }

    @After
    public void tearDown() {
        TradeListScreens.clear(app);
    }

    @Test
    public void theStoredCardsTradesAreListedAndFilteredByMonth() throws Exception {
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId("vc-dcep-list");
        card.setCardAid(AID);
        TradeListScreens.store(app, card);
        // The two trades fall in different months, so the month filter has exactly one row to
        // drop.
        new TradeDao(app).saveTrades(Arrays.asList(
                new TradeItem("2026-03-01 10:00", "Cafe", 800, "2", "d-1", "0000", AID),
                new TradeItem("2026-02-20 09:00", "Shop", 300, "2", "d-2", "0000", AID)), "01");

        // The intent is built from the card read back from CardDatabase by AID, not from the local
        // object, so the test also covers storing and reading it back.
        DcepTradeListActivity screen = Robolectric.buildActivity(DcepTradeListActivity.class,
                TradeListScreens.intent(app, DcepTradeListActivity.class, CardDatabase.getCardByAid(AID))).setup().get();
        // rows waits until the predicate holds, here until two rows show, because the list may
        // fill in after setup returns.
        assertEquals(Arrays.asList("2026-03-01 10:00", "2026-02-20 09:00"), TradeListScreens.rows(screen, r -> r.size() == 2));

        screen.findViewById(R.id.trade_date_filter).performClick();
        // Month argument 1 yields the date text ending in "-02" checked below, so pickMonth takes
        // a zero-based month, as Calendar does.
        TradeListScreens.pickMonth(2026, 1);

        assertEquals(Arrays.asList("2026-02-20 09:00"), TradeListScreens.rows(screen, r -> r.size() == 1));
        assertEquals("2026-02", ((TextView) screen.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void aDcepWalletIsRefused() {
        DcepCardItem wallet = new DcepCardItem();
        wallet.setCardAid(DcepPowerStateTest.WALLET_AID);
        wallet.setWalletIdWithMask("0081****6066");
        TradeListScreens.store(app, wallet);
        // The store must hand the wallet back as a DcepCardItem; otherwise the refusal below could
        // come from a different card type.
        assertTrue(CardDatabase.getCardByAid(DcepPowerStateTest.WALLET_AID) instanceof DcepCardItem);
        DcepTradeListActivity screen = Robolectric.buildActivity(DcepTradeListActivity.class,
                TradeListScreens.intent(app, DcepTradeListActivity.class,
                        CardDatabase.getCardByAid(DcepPowerStateTest.WALLET_AID))).setup().get();
        // The screen refuses the wallet by finishing itself during setup.
        assertTrue(screen.isFinishing());
    }
}
