/*
 * Holds the outcome of the latest entrance card opening in a lazily created singleton.
 * onOpenCardFinish builds and stores a card record on success or clears it on failure, then posts
 * the card, or null, through OpenEntranceCardEvent. getCard returns the same stored value, and
 * both methods are synchronized on the instance.
 */
package com.meizu.mznfcpay.entrancecard.helper;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.SnbSeCardInfo;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.entrancecard.eventbus.OpenEntranceCardEvent;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.mzpay.log.MzPayLog;

public class EntranceCardOpenHelper {
    private static EntranceCardOpenHelper instance;
    private EntranceCardItem cardItem;
    private Context context = MeizuPayApp.getContext();

    private EntranceCardOpenHelper() {
    }

    public synchronized void onOpenCardFinish(boolean success, String instanceID, String cardUID) {
        if (success) {
            SnbSeCardInfo.ExtraInfo ei = new SnbSeCardInfo.ExtraInfo();
            ei.instanceID = instanceID;
            ei.cardUID = cardUID;
            try {
                // A null or empty account UID is stored as 0, and a UID that is not a number skips
                // the assignment, leaving flymeID as ExtraInfo sets it.
                String uid = FlymeEnviroment.getInstance().getUid();
                if (uid == null || uid.length() == 0) {
                    uid = "0";
                }
                ei.flymeID = Integer.parseInt(uid);
            } catch (NumberFormatException e) {
            }
            ei.cardType = 1;
            // createCard returns null when entrance cards are not supported, so even a successful
            // open can post a null card.
            this.cardItem = createCard(this.context, ei);
            CardLog.log("EntranceCardOpenHelper", "onOpenCardFinish(success)");
        } else {
            CardLog.log("EntranceCardOpenHelper", "onOpenCardFinish(failed)");
            this.cardItem = null;
        }
        OpenEntranceCardEvent.postResult(this.cardItem);
    }

    /**
     * Builds an EntranceCardItem from the open result, using the instance ID as both AID and
     * virtual card reference, then inserts it into the card database and returns it; returns null
     * without inserting when the feature is unsupported.
     */
    public static EntranceCardItem createCard(Context context, SnbSeCardInfo.ExtraInfo ei) {
        EntranceCardItem card = null;
        if (EntranceCardUtil.isEntranceCardSupported()) {
            card = new EntranceCardItem();
            String cardLabel = ei.cardLabel;
            // Falls back to the localized default name when the open result carries no label.
            if (TextUtils.isEmpty(cardLabel)) {
                cardLabel = context.getString(R.string.entranceCard);
            }
            MzPayLog.log("createAndActivateCard " + ei);
            card.setCardName(cardLabel);
            card.setType(ei.cardType);
            card.setCardAid(ei.instanceID);
            card.setCardUid(ei.cardUID);
            card.setFlymeId(ei.flymeID);
            card.setVirtualCardRefId(ei.instanceID);
            // A card whose stored account matches the signed-in account gets activate status 2 and
            // card status 1; otherwise it gets 1 and 5.
            if (card.matchFlymeUid()) {
                card.setActivateStatus(2);
                card.setCardStatus(1);
            } else {
                card.setActivateStatus(1);
                card.setCardStatus(5);
            }
            card.setSecurityMode(EntranceCardItem.SECURITY_MODE_NO_VERIFY);
            new CardDaoImpl(context).insert(card);
        }
        return card;
    }

    public synchronized EntranceCardItem getCard() {
        return this.cardItem;
    }

    public static EntranceCardOpenHelper getInstance() {
        if (instance == null) {
            synchronized (EntranceCardOpenHelper.class) {
                if (instance == null) {
                    instance = new EntranceCardOpenHelper();
                }
            }
        }
        return instance;
    }
}
