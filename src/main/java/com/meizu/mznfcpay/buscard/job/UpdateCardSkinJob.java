/*
 * Refreshes a bus card's skin. It looks up the stored card by aid and fetches skin info from the
 * server only when the card supports custom skins. It then passes the card and the skin, which may
 * be null, to SmartCardCallback.updateCardSkin and delivers the skin. An aid with no stored card
 * delivers null without updating anything.
 */
package com.meizu.mznfcpay.buscard.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.network.MzServerManager;

import cardinfo.CardSkinInfo;

import com.meizu.mznfcpay.smartcard.SmartCardCallback;

import log.Logger2;

public class UpdateCardSkinJob extends AbsMeizuPayJob<CardSkinInfo> {
    private static final String TAG = "UpdateCardSkinJob";

    private final String aid;
    private final String cardNo;

    public UpdateCardSkinJob(String aid, String cardNo, JobCallback<CardSkinInfo> cb) {
        // Grouped by TAG so skin updates run one at a time; the server fetch needs the network.
        super(new Params(JobConfig.PRIORITY_DEFAULT)
                .groupBy(TAG)
                .setRequiresNetwork(true),
                cb);
        this.aid = aid;
        this.cardNo = cardNo;
    }

    @Override
    public void doInBackground() throws Throwable {
        Logger2.print(TAG, "doInBackground: aid = " + aid + ", cardNo = " + cardNo);

        BusCardItem cardItem = (BusCardItem) CardDatabase.getCardByAid(aid);
        if (cardItem == null) {
            Logger2.print(TAG, "doInBackground: getCardByAid card is null");
            t = null;
            deliverResponse();
            return;
        }
        CardSkinInfo skinInfo = null;
        // Without custom skin support, skinInfo stays null, but updateCardSkin is still called and
        // null is delivered.
        boolean isSupportSubCardSkin = cardItem.isSupportCustomSkin();
        if (isSupportSubCardSkin){
            skinInfo = MzServerManager.getCardSkinInfo(aid, cardNo);
        }
        SmartCardCallback.updateCardSkin(cardItem, skinInfo);

        t = skinInfo;
        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
