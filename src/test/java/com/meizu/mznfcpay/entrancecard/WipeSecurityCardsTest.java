/*
 * Checks that wiping removes door cards from both the SE and the card table. setUp installs two
 * applets and creates a stored card for each, keeping the items for the direct
 * WipeSecurityCardsAction test. WipeAllCardJob is queued on JobManager, and completion is detected
 * when the second card's row is gone. A pushed wipe must not change a bank card whose status is
 * already 7, and a TSM failure must stop the wipe at the first card.
 */
package com.meizu.mznfcpay.entrancecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.action.WipeSecurityCardsAction;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.OperationResult2;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Wiping the cards removes every door card from the SE and from the card list. */
@RunWith(RobolectricTestRunner.class)
public class WipeSecurityCardsTest {
    private static final String[] AIDS = {"F0000000E1000005", "F0000000E1000006"};
    private Application app;
    private BackendStandIn backend;
    /**
     * The created items are kept so the failure test can pass exactly these cards to wipe().
     */
    private EntranceCardItem[] cards = new EntranceCardItem[2];

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        for (int i = 0; i < AIDS.length; i++) {
            SecureElement.getDefault().installApplet(AIDS[i]);
            SnbSeCardInfo.ExtraInfo issued = new SnbSeCardInfo.ExtraInfo();
            issued.instanceID = AIDS[i];
            cards[i] = EntranceCardOpenHelper.createCard(app, issued);
        }
    }

    @After
    public void tearDown() {
        for (String aid : AIDS) {
            SecureElement.getDefault().deleteApplet(aid);
            new CardDaoImpl(app).deleteCard(aid);
        }
        backend.close();
        EntranceStandIns.leave(app);
    }

    @Test
    public void wipeAllCardsRemovesEveryDoorCard() {
        JobManager.getInstance().addJob(new WipeAllCardJob(false));
        // The test waits for the second card's row to vanish and then checks both cards on the SE
        // and in the table.
        EntranceStandIns.await(() -> new CardDaoImpl(app).getCard(AIDS[1]) == null);
        for (String aid : AIDS) {
            assertFalse(SecureElement.getDefault().isInstalled(aid));
            assertNull(new CardDaoImpl(app).getCard(aid));
        }
    }

    @Test
    public void pushedWipeLeavesABankCardThatIsAlreadyWipedAsItIs() {
        ContentValues bankCard = new ContentValues();
        bankCard.put("card_aid", "A0000003330101");
        bankCard.put("card_name", "Bank card");
        bankCard.put("card_type", 0);
        bankCard.put("virtual_card_ref_id", "ref-bank");
        app.getContentResolver().insert(Provider.cardUri, bankCard);
        // The second row copies the first and changes only the aid, the status, set to 7, and the
        // ref id, so the two rows differ only in whether they are already wiped.
        ContentValues wiped = new ContentValues(bankCard);
        wiped.put("card_aid", "A0000003330102");
        wiped.put("card_status", 7);
        wiped.put("virtual_card_ref_id", "ref-wiped");
        app.getContentResolver().insert(Provider.cardUri, wiped);

        // REASON_PUSH selects the pushed wipe; waiting on the door card shows the job has run
        // before the bank row is read.
        JobManager.getInstance().addJob(new WipeAllCardJob(WipeAllCardJob.REASON_PUSH, false));
        EntranceStandIns.await(() -> new CardDaoImpl(app).getCard(AIDS[1]) == null);
        // Status 7 is unchanged, so the pushed wipe did not touch a row already in that state.
        assertEquals(7, new CardDaoImpl(app).getCard("A0000003330102").getCardStatus());
    }

    @Test
    public void wipeStopsAtTheFirstCardTheTsmCannotDelete() {
        // Every script request fails, so the first card's delete cannot succeed.
        backend.status(EntranceStandIns.TSM_SCRIPT, 500);
        AtomicReference<OperationResult2> result = new AtomicReference<>();
        WipeSecurityCardsAction.wipe(Arrays.asList(cards), result::set);
        EntranceStandIns.await(() -> result.get() != null);
        assertFalse(result.get().isSuccess());
        assertTrue(SecureElement.getDefault().isInstalled(AIDS[0]));
        assertEquals(AIDS[0], new CardDaoImpl(app).getCard(AIDS[0]).getCardAid());
        // Exactly one backend call shows the second card was never attempted after the first
        // failed.
        assertEquals(1, backend.calls.get());
    }
}
