/*
 * Deletes a Dcep wallet card. It asks the server to delete the wallet, treats a local-only card as
 * deleted whatever the server answers, and on success clears the card's trades, its stored record
 * and any default or quick-pay role it held. It then sends an analytics result tagged with
 * fromWhere and delivers t. Runs as a foreground, network-requiring job grouped with other delete
 * jobs, so the job queue runs them one at a time.
 */
package com.meizu.mznfcpay.dcep.job;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.AbsMeizuPayJob;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.util.CardEventNotifier;
import com.meizu.mznfcpay.util.DefaultCardManager;

import analytics.Analytics;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.db.BaseCardItemStore;
import com.meizu.mznfcpay.util.CardUtils;
import log.Logger2;

public class DcepDeleteJob extends AbsMeizuPayJob<Result> {
    public static final String TAG = "DcepDeleteJob";

    private String walletId;
    private String aid;
    private String fromWhere;

    public DcepDeleteJob(String walletId, String aid, String fromWhere, JobCallback<Result> callback) {
        super(new Params(JobConfig.PRIORITY_FOREGROUND).groupBy("DcepDeleteJob").setRequiresNetwork(true), callback);
        this.walletId = walletId;
        this.aid = aid;
        this.fromWhere = fromWhere;
    }

    @Override
    public void doInBackground() throws Throwable {
        // The card is read before deletion so its local, default and quick-pay flags are still
        // known after its store entry is removed.
        BaseCardItem card = CardUtils.getCard(aid, walletId);
        Logger2.debug(TAG, "delete " + card);

        // ret is handed to deleteDcepWallet to write into; on a false return ret itself becomes
        // the result.
        Result ret = Result.newFailure();
        if (MzServerManager.deleteDcepWallet(walletId, aid, ret)) {
            t = Result.newSuccess();
        } else {
            t = ret;    // pass the error msg
        }
        // A local card overrides a server failure: if the server call returns false but
        // isLocalCard() is true, t becomes success and the cleanup below still runs.
        if (card != null && card.isLocalCard()) {
            Logger2.debug(TAG, "delete local card OK");
            t = Result.newSuccess();
        }

        if (t.isSuccess()) {
            // Trades are removed by aid even when no card record was found.
            new TradeDao(MeizuPayApp.getContext()).removeTrades(aid);
            if (card != null) {
                new BaseCardItemStore(MeizuPayApp.getContext()).removeCard(aid);

                // Default and quick-pay state are reset only when the deleted card held that role.
                if (card.isDefaultCard()) {
                    DefaultCardManager.getInstance().clearDefaultCardAll();
                }
                if (card.isQuickPayCard()) {
                    CardEventNotifier.setQuickPayCard(null);
                }
            }
        } else {
            Logger2.debug(TAG, "delete failed, aid: " + aid);
        }

        Analytics.getInstance()
                .trackResult(t.isSuccess(), t.getMessage(), fromWhere)
                .send();

        deliverResponse();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
