/*
 * Opens an entrance card on the secure element by queueing an OpenCardJob with the configured AID
 * and key plus the UID and label of any copied card. If a wipe of all cards is running, start
 * subscribes the action to EventBus and defers the open until a WipeAllCardEvent with status 1
 * arrives on the main thread. When the job answers, the callback records stats and resolves the
 * instance ID and card UID from the response. It then hands these to EntranceCardOpenHelper and
 * makes a non-empty instance ID the default card.
 */
package com.meizu.mznfcpay.entrancecard.action;

import android.text.TextUtils;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.CardStateController;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardOpenHelper;
import com.meizu.mznfcpay.entrancecard.job.OpenCardJob;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardConfig;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;
import com.meizu.mznfcpay.event.WipeAllCardEvent;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.util.DefaultCardManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenCardAction {
    /**
     * The AID and key are read from EntranceCardConfig when the action is created, not when the
     * job runs.
     */
    private String cardAid = EntranceCardConfig.getInstance().getCardAid();
    private String cardKey = EntranceCardConfig.getInstance().getCardKey();
    private String cardUid;
    private String cardLabel;
    private int source;

    private OpenCardAction(int source) {
        // Without copied card data, the UID and label fall back to empty strings; an empty UID may
        // later be replaced by the one returned with the opened card.
        CopyCardUtil.CardInfo copiedCard = CopyCardHelper.getInstance().getCardInfo();
        this.cardUid = copiedCard != null ? copiedCard.uid : "";
        this.cardLabel = copiedCard != null ? copiedCard.data : "";
        this.source = source;
        Logger.info("OpenCardAction() " + copiedCard);
    }

    public static void start(int source) {
        OpenCardAction action = new OpenCardAction(source);
        if (CardStateController.isWiping()) {
            // Open the card once the running wipe reports completion.
            EventBus.getDefault().register(action);
        } else {
            action.openCard();
        }
    }

    /**
     * Only status 1 triggers the open and the unregistering; any other status leaves the
     * subscription in place, so the action keeps waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWipeAllCardStatusChanged(WipeAllCardEvent event) {
        Logger.info("OpenCardAction.onWipeAllCardStatusChanged()..." + event.status);
        switch (event.status) {
            case 1:
                openCard();
                EventBus.getDefault().unregister(this);
                return;
            default:
                return;
        }
    }

    private void openCard() {
        Logger.info("OpenCardAction.openCard()...");
        OpenCardJob openCardJob = new OpenCardJob(this.cardAid, this.cardKey, this.cardUid, this.cardLabel, new ResponseCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel response) {
                boolean result;
                // A null response counts as a failure, the same as a response that reports no
                // success.
                if (response == null || !response.isSuccess()) {
                    result = false;
                } else {
                    result = true;
                }
                if (result) {
                    StatsTracker.trackEntranceOpenOk(OpenCardAction.this.source);
                    Logger.info("OpenCardAction end, success");
                } else {
                    StatsTracker.trackEntranceOpenFail(OpenCardAction.this.source);
                    if (response != null) {
                        Logger.info("OpenCardAction end, failed, code = [" + response.getResultCode() + "], msg = [" + response.getResultMsg() + "]");
                    } else {
                        Logger.info("OpenCardAction end, failed, response is null");
                    }
                }
                AppInfo appInfo = null;
                if (response != null) {
                    // The response's extra data carries the AppInfo with the instance ID and card
                    // UID of the opened card.
                    appInfo = (AppInfo) response.getExtData();
                }
                String instanceID = "";
                if (appInfo != null) {
                    instanceID = appInfo.instanceID;
                    // A UID from the copied card takes precedence, and the UID returned by the job
                    // is used only when none was copied.
                    if (TextUtils.isEmpty(OpenCardAction.this.cardUid) && !TextUtils.isEmpty(appInfo.cardUID)) {
                        OpenCardAction.this.cardUid = appInfo.cardUID;
                    }
                }
                // The helper is called on failure as well; it then clears its stored card and
                // posts a null result.
                EntranceCardOpenHelper.getInstance().onOpenCardFinish(result, instanceID, OpenCardAction.this.cardUid);
                // The default card is set whenever the response carried an instance ID, without
                // checking result.
                if (!TextUtils.isEmpty(instanceID)) {
                    DefaultCardManager.getInstance().setDefaultCardAid(instanceID);
                }
            }
        });
        SeJobManager.getInstance().addJob(openCardJob);
    }
}
