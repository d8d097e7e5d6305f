package com.meizu.mznfcpay.carkey.edge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.NfcCarKeyQueryJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.ActivateNfcCarkeyReceiver;
import com.meizu.mznfcpay.carkey.ui.nfcCarKey.CardsUpdateListener;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Activation: the car's request to write its LCN data
 * (ACTION_PREPARE_WRITE_LCN_DATA) opens the blank key's write path, and only while a blank NFC
 * key is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCarKeyActivateTest {
    /**
     * The action is sent as an implicit broadcast, so it reaches whatever receiver the manifest
     * registers for it.
     */
    private static final String ACTION = "com.meizu.mznfcpay.intent.ACTION_PREPARE_WRITE_LCN_DATA";
    private Application app;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        CardsUpdateListener.refresh();
    }

    @After
    public void tearDown() {
        new CardDaoImpl(app).deleteCard(CardAids.CAR_KEY_LYNKCO_NFC);
        CardsUpdateListener.refresh();
        EntranceStandIns.leave(app);
    }

    /**
     * The same AID serves as both card AID and virtual card ref id, which is why tearDown can
     * delete the key by that AID alone. STATUS_BLANK is the state the write path requires.
     */
    private void storeBlankKey() {
        CarKeyItem key = new CarKeyItem(98);
        key.setCardAid(CardAids.CAR_KEY_LYNKCO_NFC);
        key.setVirtualCardRefId(CardAids.CAR_KEY_LYNKCO_NFC);
        key.setCardStatus(CardsUpdateListener.STATUS_BLANK);
        new BaseCardItemStore(app).save(key);
    }

    private void carAsks() {
        app.sendBroadcast(new Intent(ACTION));
        // sendBroadcast only queues delivery on the main looper; without this idle the receiver
        // would not have run yet when the assertions read its timestamp.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carRequestOpensTheWritePathOfTheBlankKey() {
        storeBlankKey();
        // The receive time is static and survives earlier tests, so the test compares against this
        // snapshot with a strict greater-than instead of checking a fixed value.
        long before = ActivateNfcCarkeyReceiver.getLastReceiveTime();
        carAsks();
        // shouldActivate may turn true off the main thread, so this polls instead of asserting
        // once.
        EntranceStandIns.await(() -> CardsUpdateListener.shouldActivate(false));
        assertTrue(ActivateNfcCarkeyReceiver.getLastReceiveTime() > before);
        assertTrue(CardsUpdateListener.getInstance().isPaused());
    }

    @Test
    public void requestWithoutBlankKeyIsIgnored() throws Exception {
        long before = ActivateNfcCarkeyReceiver.getLastReceiveTime();
        carAsks();
        // An absence cannot be awaited, so a fixed 200 ms gives any background reaction time to
        // show up before both checks.
        Thread.sleep(200);
        assertFalse(CardsUpdateListener.shouldActivate(false));
        assertTrue(ActivateNfcCarkeyReceiver.getLastReceiveTime() == before);
    }

    @Test
    public void queryOfTheStoredKeyAnswersSuccess() {
        storeBlankKey();
        Result[] answer = {null};
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals; await then polls until it has been filled.
        SeJobManager.getInstance().addJob(new NfcCarKeyQueryJob(CardAids.CAR_KEY_LYNKCO_NFC, r -> answer[0] = r));
        EntranceStandIns.await(() -> answer[0] != null);
        assertTrue(answer[0].isSuccess());
    }
}
