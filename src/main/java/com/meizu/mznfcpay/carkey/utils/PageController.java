package com.meizu.mznfcpay.carkey.utils;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.NfcDkInstallJob;
import com.meizu.mznfcpay.job.JobCallback;

/**
 * Issues the NFC digital key of a brand for another app: the brand's applet package is loaded and
 * its instance installed on the SE (NfcDkInstallJob); the callback hears the TSM's answer.
 */
public final class PageController {
    private PageController() {
    }

    /**
     * Each call queues a new install job for the brand; nothing here checks for an install already
     * pending.
     */
    public static void issueNfcDk(int brandId, JobCallback<SnbResultModel> callback) {
        SeJobManager.getInstance().addJob(new NfcDkInstallJob(brandId, callback));
    }
}
