/*
 * Deletes a door card applet through the base applet-manage job with the "deletemifare" operation.
 * After the base run, it removes the card's local database row and records a stats event, but only
 * when the result reports success.
 */
package com.meizu.mznfcpay.entrancecard.job;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.AbsAppletManageJob;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.job.ResponseCallback;

/**
 * 删除卡片Job
 */
public class DeleteCardJob extends AbsAppletManageJob {
    public static final String TAG = "DeleteCardJob";
    private static final String CATEGORY_DELETE_APP = "deletemifare";

    public DeleteCardJob(String aid, ResponseCallback<SnbResultModel> listener) {
        super(aid, CATEGORY_DELETE_APP, listener);
    }

    @Override
    public SnbToken getSnbToken() {
        return null;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void doInBackground() throws Throwable {
        // The local row is kept when result is null or failed, so a failed SE delete leaves the
        // card listed.
        super.doInBackground();
        if (result != null && result.isSuccess()) {
            new CardDaoImpl(MeizuPayApp.getAppContext()).deleteCard(aid);
            StatsTracker.trackCustomEvent("entr_delete");
        }
    }
}
