/*
 * Builds BankCardDetailActivity from a card that exists in three places: the TSM server's card
 * map, an applet on the secure element and the local card table. It then deletes the card through
 * the menu and its confirm dialog, and checks that each place lost it and that the page closed.
 * setUp starts a TsmStandIn, which points TsmConnection at its local HTTP server, and then
 * connects WalletConnection; tearDown closes and leaves them in that same order.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simalliance.openmobileapi.SecureElement;

/** A bank card's detail page: deleting the card through the card network's TSM. */
@RunWith(RobolectricTestRunner.class)
public class BankCardDetailTest {
    private Application app;
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Created for each test so its card map and call list start empty, since the assertions
        // read both.
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.leave(app);
    }

    /**
     * Seeds the card on all three sides the delete is checked against, and returns the card as
     * BankCardDao reads it back, because the page's intent is built from that.
     */
    private BankCardItem issuedCard(String refId) {
        String aid = TsmStandIn.appletAid(refId);
        SecureElement.getDefault().installApplet(aid);
        tsm.cards.put(refId, "activated");
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(refId);
        card.setCardAid(aid);
        card.setCardName("Test Bank DEBIT");
        card.setCardNumber("6222********7890");
        card.setServiceNumber("95500");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        BankCardDao.saveCard(card);
        return BankCardDao.queryByRefId(app, refId);
    }

    @Test
    public void deletingTheCardRemovesItFromTheTsmTheSeAndTheWallet() throws Exception {
        // appletAid parses every character after the first three as an int, so the ref id needs a
        // three-character prefix and a numeric tail; a remainder of 1234 gives "vc-91234", whose
        // applet id ends in 00091234.
        String refId = "vc-9" + (System.nanoTime() % 100000);
        BankCardItem card = issuedCard(refId);
        BankCardDetailActivity page = Robolectric.buildActivity(BankCardDetailActivity.class,
                BankCardDetailActivity.createIntent(app, card)).setup().get();
        assertFalse(page.isFinishing());

        assertTrue(shadowOf(page).clickMenuItem(R.id.delete_item));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the delete is confirmed first", confirm);
        // The delete does not finish within the click, so the checks below wait for the card row
        // to disappear instead of asserting at once.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        WalletConnection.waitFor(() -> BankCardDao.queryByRefId(app, refId) == null, "the card is deleted");
        // The TSM server accepts the card's id as either virtualCardAliasPan or virtualCardRefId;
        // this check pins the page to sending the ref id under virtualCardAliasPan.
        assertEquals(refId, tsm.lastCall("appDelete").form.get("virtualCardAliasPan"));
        assertFalse(tsm.cards.containsKey(refId));
        assertFalse(SecureElement.getDefault().isInstalled(TsmStandIn.appletAid(refId)));
        // The provider announces the change on the card authority; Android hands that to observers of
        // the card table below it, Robolectric does not, so the test passes it on.
        app.getContentResolver().notifyChange(com.meizu.mznfcpay.db.Provider.cardUri, null);
        WalletConnection.waitFor(page::isFinishing, "the page closes once the card is gone");
    }
}
