/*
 * Opens BankCardTradeListActivity under Robolectric on a card stored through TradeListScreens and
 * checks which stored trades it lists and how the month picker narrows them. Trades are saved with
 * TradeDao under the card's AID and the list is read back through TradeListScreens.rows. Both the
 * date button and a tap on the pinned month header open the picker dialog, and its date listener
 * sets the shown month. A card that is not a bank card makes the screen finish at once.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardTradeListActivity;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.CardDatabase;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The bank card's trade list shows the stored card's trades grouped by
 * month; the date button or a month header opens the picker, and the picked month narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeListBankCardTest {
    /**
     * AID of the stored card; trades saved under another AID must not show in its list.
     */
    private static final String AID = "A0000003330101020063020000000302";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before and after each test so a card or trade stored by one test cannot appear
        // in another.
        TradeListScreens.clear(app);
    }

    @After
    public void tearDown() {
        TradeListScreens.clear(app);
    }

    private void storeCard() {
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId("vc-trade-list");
        card.setCardAid(AID);
        card.setCardName("Test Bank DEBIT");
        TradeListScreens.store(app, card);
    }

    private BankCardTradeListActivity openStoredCardsList() {
        // The card is read back from CardDatabase by its AID, so the screen gets the stored card
        // rather than the item built in storeCard.
        return Robolectric.buildActivity(BankCardTradeListActivity.class,
                TradeListScreens.intent(app, BankCardTradeListActivity.class, CardDatabase.getCardByAid(AID))).setup().get();
    }

    @Test
    public void theCardsTradesAreListedAndThePickedMonthNarrowsThem() throws Exception {
        storeCard();
        new TradeDao(app).saveTrades(Arrays.asList(
                new TradeItem("2026-02-03 10:00", "Cafe", 1250, "2", "o-1", "0000", AID),
                new TradeItem("2026-01-10 09:00", "Shop", 300, "2", "o-2", "0000", AID),
                new TradeItem("2026-01-12 09:00", "Bus", 200, "2", "o-3", "0000", "A0000006320101")), "01");

        BankCardTradeListActivity screen = openStoredCardsList();

        // The trade under another AID is left out, leaving two rows, newest first.
        assertEquals(Arrays.asList("2026-02-03 10:00", "2026-01-10 09:00"), TradeListScreens.rows(screen, r -> r.size() == 2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.trade_list_top_bar).getVisibility());

        // a tap on the pinned month header opens the picker, as the date button does
        RecyclerView list = screen.findViewById(android.R.id.list);
        // The tap falls near the top of the list, where the pinned month header is drawn.
        TradeListScreens.tap(list, 100, 5);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.trade_date_filter).performClick();
        // Months are zero-based here as in Calendar, so month 0 is January and only the "Shop"
        // trade is left.
        TradeListScreens.pickMonth(2026, 0);

        assertEquals(Arrays.asList("2026-01-10 09:00"), TradeListScreens.rows(screen, r -> r.size() == 1));
        // The date label shows the picked month as year and two-digit month.
        assertEquals("2026-01", ((TextView) screen.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void aDayBeyondThePickedMonthKeepsThatMonth() throws Exception {
        storeCard();
        new TradeDao(app).saveTrades(Arrays.asList(
                new TradeItem("2026-03-03 10:00", "Cafe", 1250, "2", "o-1", "0000", AID),
                new TradeItem("2026-02-10 09:00", "Shop", 300, "2", "o-2", "0000", AID)), "01");
        BankCardTradeListActivity screen = openStoredCardsList();
        TradeListScreens.rows(screen, r -> r.size() == 2);

        // the picker keeps the day of the month shown before, here 31, when February is picked
        screen.new DatePickerListener().onDateSet(null, 2026, 1, 31);

        // February has no 31st; the list still narrows to February's one trade instead of moving
        // on to March, whose "Cafe" trade would show instead.
        assertEquals(Arrays.asList("2026-02-10 09:00"), TradeListScreens.rows(screen, r -> r.size() == 1));
    }

    @Test
    public void aCardThatIsNoBankCardClosesTheList() {
        BusCardItem card = new BusCardItem();
        // A bus card under a bus card AID, not a BankCardItem, is handed to the bank card list.
        card.setCardAid("A0000006320101");
        BankCardTradeListActivity screen = Robolectric.buildActivity(BankCardTradeListActivity.class,
                TradeListScreens.intent(app, BankCardTradeListActivity.class, card)).setup().get();
        assertTrue(screen.isFinishing());
        // The screen finishes before its top bar is shown.
        assertFalse(screen.findViewById(R.id.trade_list_top_bar).getVisibility() == View.VISIBLE);
    }
}
