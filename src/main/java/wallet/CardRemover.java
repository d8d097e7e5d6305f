package wallet;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.dcep.job.DcepDeleteSSDJob;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import log.Logger2;

/** Removes the DCEP security domain (SSD) from the SE for the hardware-wallet SDK. */
public class CardRemover {
    private static final String TAG = "CardRemover";
    private static final long SSD_TIMEOUT_SECONDS = 60;

    /**
     * Deletes the SSD (see DcepDeleteSSDJob) and waits for it: 0 when it is gone, 1 when the SE
     * refused or did not answer in time.
     */
    public static int removeSsd(String aid, String version, String sign, String extraAid, String extraData) {
        final SnbResultModel[] result = new SnbResultModel[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Marks the job as coming from SeSdkService.
        SeJobManager.getInstance().addJob(new DcepDeleteSSDJob(model -> {
            result[0] = model;
            done.countDown();
        }).from("SeSdkService"));
        try {
            // Waits up to 60 seconds; an answer that comes later is not seen and counts as a
            // failure.
            done.await(SSD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean success = result[0] != null && result[0].isSuccess();
        Logger2.info(TAG, "removeSsd " + aid + ": " + success);
        // 1 covers a refusal, a timeout and an interrupt alike.
        return success ? 0 : 1;
    }
}
