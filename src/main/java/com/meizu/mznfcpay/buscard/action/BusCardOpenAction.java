/*
 * Opens a bus card on the secure element as a chain of asynchronous jobs: issue the card, top it
 * up, then queue a card query and set the card as default. Each job is queued on SeJobManager, and
 * the next step starts only from the previous job's success callback, so the callbacks fix the
 * order, not the caller. Progress is reported through OpenBusCardEvent posts and StatsTracker, and
 * any failed step ends the chain. One instance carries the four order and card values, which every
 * job built by it reads.
 */
package com.meizu.mznfcpay.buscard.action;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.event.OpenBusCardEvent;
import com.meizu.mznfcpay.buscard.job.se.CardQueryJob;
import com.meizu.mznfcpay.buscard.job.se.CardTopupJob;
import com.meizu.mznfcpay.buscard.job.se.IssueCardJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.event.NewCardEvent;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.DefaultCardManager;

/**
 * Short-lived holder for one open attempt; instances are created only by open and retry and are
 * not kept after the first job is queued.
 */
public class BusCardOpenAction {
    private String aid;
    private String cityCode;
    private String phoneNumber;
    private String snbOrderNumber;

    private BusCardOpenAction(String aid, String snbOrderNumber,
                              String cityCode, String phoneNumber) {
        this.aid = aid;
        this.cityCode = cityCode;
        this.phoneNumber = phoneNumber;
        this.snbOrderNumber = snbOrderNumber;

    }

    /**
     * Always starts from the issue step; the top-up follows only if issuing succeeds.
     */
    public static void open(String aid, String snbOrderNumber,
                            String cityCode, String phoneNumber) {
        Logger.log("open() called, aid = [" + aid + "], snbOrderNumber = [" + snbOrderNumber +
                "], cityCode = [" + cityCode + "], phoneNumber = [" + phoneNumber + "]");

        BusCardOpenAction action = new BusCardOpenAction(aid, snbOrderNumber,
                cityCode, phoneNumber);
        action.issueCard();
    }

    /**
     * Rebuilds the action from a stored card, using its app code as the city code. A card status
     * of 1 skips straight to the top-up; any other value runs issue and then top-up again.
     */
    public static void retry(BusCardItem busCardItem, String snbOrderNumber, String phoneNumber) {
        Logger.log("retry() called, busCardItem = [" + busCardItem + "], snbOrderNumber = ["
                + snbOrderNumber + "], phoneNumber = [" + phoneNumber + "]");
        BusCardOpenAction action = new BusCardOpenAction(busCardItem.getCardAid(),
                snbOrderNumber,
                busCardItem.getAppCode(),
                phoneNumber);

        int cardStatus = busCardItem.getCardStatus();
        if (cardStatus == 1) {
            // Issue card already done, will just topup
            action.topupCard();
        } else {
            // will continue issue card
            action.issueCard();
        }
    }

    private void issueCard() {
        Logger.log("IssueCardJob start");
        // The issue job runs asynchronously; this method returns as soon as the job is queued.
        IssueCardJob job = new IssueCardJob(aid,
                snbOrderNumber, cityCode,
                phoneNumber,
                new ResponseCallback<SnbResultModel>() {
                    @Override
                    public void onResponse(SnbResultModel result) {
                        // A null result is handled as a failure, like an unsuccessful one.
                        if (result != null && result.isSuccess()) {
                            Logger.log("IssueCardJob end, success");
                            StatsTracker.getInstance().onIssueCardResult(aid, true);
                            OpenBusCardEvent.post(OpenBusCardEvent.TYPE_ISSUE_SUCCESS);
                            // The top-up is chained only here, so a failed issue never tops up;
                            // the card stays in a state that retry can resume from.
                            topupCard();
                        } else {
                            OpenBusCardEvent.post(OpenBusCardEvent.TYPE_ISSUE_FAILED);
                            StatsTracker.getInstance().onIssueCardResult(aid, false);
                            if (result != null) {
                                Logger.log("IssueCardJob end, failed, code = [" + result.getResultCode()
                                        + "], msg = [" + result.getResultMsg() + "]");
                            } else {
                                Logger.log("IssueCardJob end, failed, response is null");
                            }
                        }
                    }
                });
        SeJobManager.getInstance().addJob(job);
    }

    private void topupCard() {
        Logger.log("CardTopupJob start");
        // Reuses the same order number as the issue step, so one order covers both jobs.
        CardTopupJob job = CardTopupJob.newOpenCardTopupJob(aid,
                snbOrderNumber,
                cityCode,
                phoneNumber,
                new ResponseCallback<SnbResultModel>() {
                    @Override
                    public void onResponse(SnbResultModel result) {
                        if (result != null && result.isSuccess()) {
                            Logger.log("CardTopupJob end, success");
                            StatsTracker.getInstance().onOpenCardSuccess(aid);
                            OpenBusCardEvent.post(OpenBusCardEvent.TYPE_RECHARGE_SUCCESS);
                            NewCardEvent.post(1, aid);
                            // The query runs later on SeJobManager, while the default card is set
                            // right away in this callback.
                            queryCard();
                            // Refresh all card list
                            refreshCardCache();
                        } else {
                            if (result != null) {
                                Logger.log("CardTopupJob end, failed, code = [" + result.getResultCode()
                                        + "], msg = [" + result.getResultMsg() + "]");
                            } else {
                                Logger.log("IssueCardJob end, failed, response is null");
                            }
                            // Unlike an issue failure, a top-up failure posts its event but
                            // records nothing with StatsTracker.
                            OpenBusCardEvent.post(OpenBusCardEvent.TYPE_RECHARGE_FAILED);
                        }
                    }
                });
        SeJobManager.getInstance().addJob(job);
    }

    private void refreshCardCache() {
        DefaultCardManager.getInstance().setDefaultCardAid(aid);
    }

    private void queryCard() {
        // No callback is passed, so the query's result is not read here.
        CardQueryJob cardQueryJob = new CardQueryJob(aid, null);
        SeJobManager.getInstance().addJob(cardQueryJob);
    }

}
