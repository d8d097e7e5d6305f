package wallet;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.dcep.job.DcepCreateSSDJob;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import log.Logger2;

/**
 * Makes the wallet's DCEP cards for the hardware-wallet SDK: the card record of a hardware wallet
 * that a DCEP wallet app added, and the DCEP security domain (SSD) on the SE, which the app
 * needs before its wallet applet can be loaded.
 */
public class CardCreator {
    private static final String TAG = "CardCreator";
    /** The SE's create command is given this long before the SDK caller gets a failure. */
    private static final long SSD_TIMEOUT_SECONDS = 60;

    /** The stored form of the wallet the app added (contextId is the wallet id); balance in fen. */
    public static DcepCardItem buildDcepCard(String userId, String contextId, String cardAid, String cardNo,
                                             String issuerCode, String sign, String completeData, long balance,
                                             String payExtra) {
        // sign, completeData and payExtra are not stored on the card.
        DcepCardItem card = new DcepCardItem();
        card.setUserId(userId);
        card.setWalletId(contextId);
        card.setCardAid(cardAid);
        card.setCardNumber(cardNo);
        card.setIssuerId(issuerCode);
        // The cast to int wraps a balance above Integer.MAX_VALUE fen.
        card.setCardBalance((int) balance);
        return card;
    }

    /**
     * Creates the SSD on the SE (the wallet's own create command, see DcepCreateSSDJob) and waits
     * for it: 0 when it is there, 1 when the SE refused it or did not answer in time.
     */
    public static int createSsd(String aid, String version, String sign, String extraAid, String extraData) {
        // The one-slot array lets the callback hand the result back. countDown before await
        // returns makes the write visible to this thread.
        final SnbResultModel[] result = new SnbResultModel[1];
        final CountDownLatch done = new CountDownLatch(1);
        SeJobManager.getInstance().addJob(new DcepCreateSSDJob(aid, model -> {
            result[0] = model;
            done.countDown();
        }));
        try {
            // Blocks the caller for up to SSD_TIMEOUT_SECONDS. On a timeout, result stays empty
            // and the call gives 1.
            done.await(SSD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; what has arrived so far decides the result, so a
            // missing answer is a failure.
            Thread.currentThread().interrupt();
        }
        boolean success = result[0] != null && result[0].isSuccess();
        Logger2.info(TAG, "createSsd " + aid + ": " + success);
        // 1 covers a refusal, a timeout and an interrupt alike.
        return success ? 0 : 1;
    }
}
