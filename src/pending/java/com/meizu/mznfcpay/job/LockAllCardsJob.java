package com.meizu.mznfcpay.job;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDatabase;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.Provider;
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
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (BaseCardItem item : cardList) {
                if (item != null && item.isSecure()) {
                    // with a security guard locked cards get unlocked, without one unlocked cards get locked
                    if (!((mHasSecurityGuard && item.isSecurityLock()) || (!mHasSecurityGuard && !item.isSecurityLock()))) {
                        Logger2.debug("LockAllCardsJob", "skip " + item.getCardName() + " isLock=" + item.isSecurityLock());
                    } else if (item.isNfcCard() || item.getCardType() == 53) {
                        ContentProviderOperation op = ContentProviderOperation.newUpdate(Uri.parse(Provider.cardUri + "/" + item.getCardAid()))
                                .withValue("security_lock", mHasSecurityGuard ? 0 : 1).build();
                        ops.add(op);
                    } else if (item instanceof AliCardItem) {
                        PayAccountInfo accountInfo = ((AliCardItem) item).getPayAccountInfo();
                        if (accountInfo != null) {
                            accountInfo.setSecurityLock(!mHasSecurityGuard);
                            PayAccountDatabase accountDb = new PayAccountDatabase(mContext);
                            accountDb.updateAccount(accountInfo);
                        }
                    }
                }
            }
            // An empty batch is skipped; a failed batch is only printed, so no card changes and
            // the job still finishes normally.
            if (!CollectionUtils.isEmpty(ops)) {
                try {
                    mContext.getContentResolver().applyBatch("com.meizu.mznfcpay.card", ops);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getTag() {
        return "LockAllCardsJob";
    }
}
