/*
 * Wipes entrance cards from the secure element by collecting their AIDs into one
 * WipeSecurityCardsJob queued on SeJobManager, then logs the result and passes it on to the
 * caller's callback.
 */
package com.meizu.mznfcpay.entrancecard.action;

import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.entrancecard.job.WipeSecurityCardsJob;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.model.OperationResult2;
import com.meizu.mznfcpay.job.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class WipeSecurityCardsAction {
    public static void wipe(List<EntranceCardItem> cardList, final ResponseCallback<OperationResult2> callback) {
        List<String> aids = new ArrayList();
        for (EntranceCardItem card : cardList) {
            aids.add(card.getCardAid());
        }
        // With an empty card list no job is queued and the callback is never invoked, so a caller
        // waiting on it gets no answer.
        if (!aids.isEmpty()) {
            WipeSecurityCardsJob job = new WipeSecurityCardsJob(aids, new ResponseCallback<OperationResult2>() {
                @Override
                public void onResponse(OperationResult2 response) {
                    Logger.withTag("WipeSecurityCardsAction").debug("onResponse() wipe result:" + response);
                    // The callback may be null, in which case the result is only logged.
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }
            });
            SeJobManager.getInstance().addJob(job);
        }
    }
}
