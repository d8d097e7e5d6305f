/*
 * Makes one card the temporary default on the SE for a single payment by passing its AID and type
 * to TmpDefaultCardHelper. The outcome arrives later through a callback that only logs it.
 */
package com.meizu.mznfcpay.quickpay;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;

import log.Logger2;

/**
 * Launches a card for one payment: it becomes the temporary default card on the SE.
 */
public class QuickPayHelper {

    public static boolean launchCard(Context context, BaseCardItem card, boolean entranceCardAutoTrigger) {
        // A null context or card, or a card with an empty AID, is refused with false before any
        // request is made.
        if (context == null || card == null || TextUtils.isEmpty(card.getCardAid())) {
            return false;
        }
        final String aid = card.getCardAid();
        TmpDefaultCardHelper.getInstance().setTmpDefaultCard(aid, card.getCardType(),
                new TmpDefaultCardHelper.TmpCardCallback() {
                    @Override
                    public void onSuccess() {
                        Logger2.info("QuickPayHelper", "launched " + aid);
                    }

                    @Override
                    public void onFailure() {
                        Logger2.warn("QuickPayHelper", "launch failed " + aid);
                    }
                });
        // True means the request was handed over, not that the card was launched; a later failure
        // shows only in the log.
        return true;
    }
}
