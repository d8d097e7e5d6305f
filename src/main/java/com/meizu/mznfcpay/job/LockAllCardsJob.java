package com.meizu.mznfcpay.job;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

import log.Logger2;

/**
 * Flips the security lock on every secure card of the fetched types: with a security guard present
 * cards are unlocked, without one they are locked.
 */
public class LockAllCardsJob extends AbsMeizuPayJob {

    public static final String TAG = "LockAllCardsJob";
    private Context mContext;
    private boolean mHasSecurityGuard;

    public LockAllCardsJob(boolean hasSecurityGuard) {
        super(new Params(JobConfig.PRIORITY_LOCAL).groupBy("LockAllCardsJob").setRequiresNetwork(false));
        mHasSecurityGuard = hasSecurityGuard;
        mContext = MeizuPayApp.getInstance();
    }

    @Override
    public void doInBackground() throws Throwable {
        if (isCanceledByUser()) {
            Logger2.debug("LockAllCardsJob", "cancel by user!");
            return;
        }
        // Only these card types are touched; a type missing from this list is never locked or
        // unlocked here.
        ArrayList<BaseCardItem> cardList = CardDatabase.getCardsByTypes(0, 3, 4, 41, 60, 53, 51);
        if (cardList != null) {
            // The card table has no per-card lock column: the app keeps one lock for all secure
            // cards (CardDatabase's security_lock setting, read by BaseCardItem.isSecurityLock()),
            // so a card that needs the flip flips that one lock, once, after the loop.
            boolean flipLock = false;
            for (BaseCardItem item : cardList) {
                if (item != null && item.isSecure()) {
                    // with a security guard locked cards get unlocked, without one unlocked cards get locked
                    if (!((mHasSecurityGuard && item.isSecurityLock()) || (!mHasSecurityGuard && !item.isSecurityLock()))) {
                        Logger2.debug("LockAllCardsJob", "skip " + item.getCardName() + " isLock=" + item.isSecurityLock());
                    } else if (item.isNfcCard() || item.getCardType() == 53) {
                        flipLock = true;
                    } else if (item instanceof AliCardItem) {
                        if (((AliCardItem) item).getPayAccountInfo() != null) {
                            flipLock = true;
                        }
                    }
                }
            }
            if (flipLock) {
                CardDatabase.updateSecurityLock(mHasSecurityGuard);
            }
        }
    }

    @Override
    public String getTag() {
        return "LockAllCardsJob";
    }
}
