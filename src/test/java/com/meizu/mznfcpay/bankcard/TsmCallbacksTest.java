package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.ui.activity.RemotePayVerifyActivity;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** What the card network's TSM tells the wallet: card status changes and its vendor-service requests. */
@RunWith(RobolectricTestRunner.class)
public class TsmCallbacksTest {
    /**
     * Shared counter for reference ids; joined with nanoTime so each card saved in the same JVM
     * gets a distinct id.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing here as well as in tearDown means a test that failed earlier cannot leave rows
        // behind.
        WalletConnection.clearCards(app);
    }

    @After
    public void tearDown() {
        WalletConnection.clearCards(app);
    }

    /**
     * Saves a card that counts as activated and returns its generated reference id, which callers
     * use to look the card up again. Activate status 2 is the value that
     * downloadedCardIsActivatedForNfcPay waits for; that test resets it to 0 to get a card that is
     * not yet activated.
     */
    private String addCard(String aid) {
        // For example, the first call in a run yields "cb-1-" followed by the current nanoTime.
        String refId = "cb-" + NEXT.getAndIncrement() + "-" + System.nanoTime();
        BankCardItem card = new BankCardItem();
        card.setVirtualCardRefId(refId);
        card.setCardAid(aid);
        card.setCardName("Test Bank");
        card.setCardStatus(1);
        card.setActivateStatus(2);
        BankCardDao.saveCard(card);
        return refId;
    }

    /** Delivers a broadcast the way the system does and runs the service the receiver started. */
    private <T extends Service> T deliver(Intent broadcast, Class<T> serviceClass) {
        app.sendBroadcast(broadcast);
        // sendBroadcast only queues the intent. Idling the main looper runs the receiver, which
        // must by then have started exactly the expected service class.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts its service", started);
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        // The captured start intent is given to a real service instance through create and
        // startCommand, so the service's own code handles it.
        return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
    }

    /**
     * One status entry, keyed by the card's reference id under "virtualCardAliasPan". The test
     * passes several of these together in a Parcelable array under "result".
     */
    private static Bundle status(String refId, String cardStatus) {
        Bundle b = new Bundle();
        b.putString("virtualCardAliasPan", refId);
        b.putString("cardStatus", cardStatus);
        return b;
    }

    @Test
    public void cardStatusChangesLockUnlockAndDeleteCards() throws Exception {
        // One card for each reported status; the ACTIVE one is the control and must stay unlocked.
        String suspended = addCard("A0000003330101010000000000000101");
        String deleted = addCard("A0000003330101010000000000000102");
        String active = addCard("A0000003330101010000000000000103");
        BankCardDao.queryByRefId(app, active);

        Bundle cardStatus = new Bundle();
        cardStatus.putParcelableArray("result", new Parcelable[]{
                status(suspended, "SUSPENDED"), status(deleted, "DELETED"), status(active, "ACTIVE")});
        deliver(new Intent("com.meizu.mznfcpay.ACTION_CARD_STATUS_CHANGED").setPackage(app.getPackageName())
                .putExtra("cardStatus", cardStatus), CardStatusChangedService.class);

        // The effects can arrive after startCommand returns, so these checks poll with waitFor
        // instead of asserting at once.
        WalletConnection.waitFor(() -> BankCardDao.queryByRefId(app, deleted) == null, "the deleted card is removed");
        WalletConnection.waitFor(() -> BankCardDao.queryByRefId(app, suspended).isLock(), "the suspended card is locked");
        assertFalse(BankCardDao.queryByRefId(app, active).isLock());
        boolean announced = false;
        // Scans every broadcast sent during the test, because the deletion notice need not be the
        // last one. It must carry the deleted card's reference id.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.meizu.mznfcpay.action.BANK_CARD_DELETED".equals(b.getAction())
                    && deleted.equals(b.getStringExtra("virtual_card_ref_id"));
        }
        assertTrue("the deletion is announced", announced);
    }

    @Test
    public void downloadedCardIsActivatedForNfcPay() throws Exception {
        try (TsmStandIn tsm = new TsmStandIn()) {
            String refId = addCard("A0000003330101010000000000000401");
            BankCardItem card = BankCardDao.queryByRefId(app, refId);
            // Resetting the activate status to 0 makes the stored card look not yet activated.
            BankCardDao.updateActivateStatus(app, refId, 0);
            tsm.cards.put(refId, "opened");

            // the card network reports the card's download under way
            deliver(new Intent().setClass(app, UnionNFCPayActivateReceiver.class)
                    .putExtra("VIRTUAL_CARD_REFID", refId)
                    .putExtra("EVENT_NAME", "DOWNLOAD")
                    .putExtra("NFC_ACTIVATE_PROGRESS", 40), UnionNFCPayActivateService.class);
            WalletConnection.waitFor(() -> "activated".equals(tsm.cards.get(refId))
                    && BankCardDao.queryByRefId(app, refId).getActivateStatus() == 2, "the card is activated");
            // lastCall returns the form of the most recent activateNfcPay request, which has to
            // name this card.
            assertEquals(refId, tsm.lastCall("activateNfcPay").form.get("virtualCardRefId"));
        }

        // an activated card is left alone
        String done = addCard("A0000003330101010000000000000402");
        // A card saved by addCard already has activate status 2. For such a card the receiver must
        // not start any service, which the null check below confirms.
        app.sendBroadcast(new Intent().setClass(app, UnionNFCPayActivateReceiver.class)
                .putExtra("VIRTUAL_CARD_REFID", done));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The TSM's callback: records the one reply the wallet gives. */
    private static final class Reply extends IVendorTsmCallback.Stub {
        /**
         * volatile because the binder stub may be called on a thread other than the one polling in
         * waitFor.
         */
        volatile Bundle result;
        volatile String errorCode;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onError(String errorCode, String errorDesc) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Puts a fresh Reply under "callback" and, when a request is given, puts it under "result". It
     * then runs UpayTsmActionService and blocks until either callback fires, so the returned Reply
     * holds a result or an errorCode.
     */
    private Reply ask(String action, Bundle request) throws Exception {
        Reply reply = new Reply();
        Bundle extras = new Bundle();
        extras.putBinder("callback", reply);
        if (request != null) extras.putBundle("result", request);
        deliver(new Intent(action).setPackage(app.getPackageName()).putExtras(extras), UpayTsmActionService.class);
        WalletConnection.waitFor(() -> reply.result != null || reply.errorCode != null, "the wallet answers " + action);
        return reply;
    }

    @Test
    public void vendorServiceAnswersStatusAndPayVerify() throws Exception {
        String aid = "A0000003330101010000000000000201";
        addCard(aid);
        Reply status = ask("com.meizu.mznfcpay.UPAY_TSM_GET_STATUS", null);
        assertEquals("0000", status.result.getString("resultCode"));
        // The card added just above must be counted; setUp cleared every other row.
        assertTrue(status.result.getInt("cardNumber") >= 1);
        assertFalse(status.result.getBoolean("maxCardNumReached"));

        Bundle pay = new Bundle();
        pay.putString("orderNumber", "order-1");

        // A card that is not in the wallet, or no order, is refused.
        pay.putString("appAid", "A0000003330101010000000000009999");
        assertEquals("0007", ask("com.meizu.mznfcpay.UPAY_TSM_PAY_VERIFY", pay).errorCode);
        // An empty bundle carries neither appAid nor orderNumber, and it gets the same refusal
        // code as an unknown card.
        assertEquals("0007", ask("com.meizu.mznfcpay.UPAY_TSM_PAY_VERIFY", new Bundle()).errorCode);
        // Adding a card through the vendor service is not offered.
        assertEquals("9999", ask("com.meizu.mznfcpay.UPAY_TSM_ADD_CARD", null).errorCode);
    }

    @Test
    public void payVerifyIsAnsweredOnceTheUserConfirms() throws Exception {
        String aid = "A0000003330101010000000000000202";
        String refId = addCard(aid);
        // The request is built by hand instead of through ask. ask would wait for an answer, and
        // that answer only comes after the verify screen has run.
        Reply reply = new Reply();
        Bundle pay = new Bundle();
        pay.putString("orderNumber", "order-1");
        pay.putString("appAid", aid);
        Bundle extras = new Bundle();
        extras.putBinder("callback", reply);
        extras.putBundle("result", pay);
        deliver(new Intent("com.meizu.mznfcpay.UPAY_TSM_PAY_VERIFY").setPackage(app.getPackageName())
                .putExtras(extras), UpayTsmActionService.class);

        // The wallet asks the user first; with no secure lock screen the verify screen passes.
        WalletConnection.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, "the verify screen opens");
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(RemotePayVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The verify screen receives the card's reference id under EXTRA_AID, not the AID sent in
        // the request.
        assertEquals(refId, verify.getStringExtra(RemotePayVerifyActivity.EXTRA_AID));
        assertNull(reply.result);
        // Creating the verify activity is what lets the wallet send its answer. A null errorCode
        // afterwards means the wallet replied through onResult.
        Robolectric.buildActivity(RemotePayVerifyActivity.class, verify).create();
        WalletConnection.waitFor(() -> reply.result != null || reply.errorCode != null, "the wallet answers");
        assertNull(reply.errorCode);
    }
}
