/*
 * Queues jobs on JobManager that upload entrance card details, and after a successful upload marks
 * each card as uploaded in its local record. uploadCardInfo sends one card, and uploadPendingCards
 * collects the stored cards not yet marked. Both paths use the callback from buildUploadCallback,
 * which holds the same list that was given to the job.
 */
package com.meizu.mznfcpay.entrancecard.action;

import android.content.ContentValues;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.entrancecard.job.UploadCardInfoJob;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.Iterator;

public class CardInfoUploadAction {
    public static void uploadCardInfo(EntranceCardItem card) {
        ArrayList<EntranceCardItem> cards = new ArrayList();
        cards.add(card);
        JobManager.getInstance().addJob(new UploadCardInfoJob(cards, buildUploadCallback(cards)));
    }

    /**
     * The callback acts only on a non-null true result; on false or null nothing is stored, so
     * uploadPendingCards can pick those cards up again later. On success it sets each card's
     * uploaded flag, rebuilds the ext_data column from the card and writes it to the row matched
     * by the card's AID.
     */
    private static ResponseCallback<Boolean> buildUploadCallback(final ArrayList<EntranceCardItem> cards) {
        return new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean uploadResult) {
                if (uploadResult != null && uploadResult.booleanValue()) {
                    Iterator<EntranceCardItem> iterator = cards.iterator();
                    while (iterator.hasNext()) {
                        EntranceCardItem card = iterator.next();
                        card.setInfoUploaded(true);
                        ContentValues cv = new ContentValues();
                        cv.put("ext_data", card.buildExtraData());
                        new CardDaoImpl(MeizuPayApp.getContext()).updateCardByAid(card.getCardAid(), cv);
                    }
                }
            }
        };
    }

    public static void uploadPendingCards() {
        // Reads cards stored under type 4; only EntranceCardItem instances whose uploaded flag is
        // false are queued, and no job is added when none remain.
        ArrayList<BaseCardItem> itemList = CardStore.getCardsByTypes(new int[]{4});
        if (itemList != null && !itemList.isEmpty()) {
            ArrayList<EntranceCardItem> pendingCards = new ArrayList();
            Iterator<BaseCardItem> iterator = itemList.iterator();
            while (iterator.hasNext()) {
                BaseCardItem item = iterator.next();
                if (item instanceof EntranceCardItem) {
                    EntranceCardItem card = (EntranceCardItem) item;
                    if (!card.isInfoUploaded()) {
                        pendingCards.add(card);
                    }
                }
            }
            if (!pendingCards.isEmpty()) {
                JobManager.getInstance().addJob(new UploadCardInfoJob(pendingCards, buildUploadCallback(pendingCards)));
            }
        }
    }
}
