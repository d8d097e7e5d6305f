/*
 * Receives the open-card job result and passes it, with the UID that was requested, to the
 * activity's handleOpenResult on the UI thread.
 */
package com.meizu.mznfcpay.tester;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.job.JobCallback;

class OpenCardCallback implements JobCallback<SnbResultModel> {

    private final AutoOpenCardsActivity activity;
    private final String cardUid;

    public OpenCardCallback(AutoOpenCardsActivity activity, String cardUid) {
        // 开卡回调
        this.activity = activity;
        this.cardUid = cardUid;
    }

    @Override
    public void onResponse(SnbResultModel model) {
        // Posted to the UI thread because handleOpenResult updates views and counters that the
        // main thread uses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.handleOpenResult(model, cardUid);
            }
        });
    }
}
