/*
 * Runs a bus card shift-out as a chain of asynchronous jobs, each started from the previous job's
 * callback: an upload job on JobManager, then a pay-order request, then ShiftOutJob on
 * SeJobManager. Every stage reports through notifyShiftOutResult, which first rewrites the local
 * card database for that status and then posts a ShiftOutEvent if anything subscribes. The order
 * number fetched in the second stage is kept in a field and reused later by the local failure
 * update and by the completion report sent to the server. On success the card is deleted locally
 * and completion is reported; on a pay-order or shift-out failure the card status is restored and
 * a clear job is queued.
 */
package com.meizu.mznfcpay.buscard.action;

import android.text.TextUtils;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.cardwallet.data.snbdata.SnbAccountInfo;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.account.AccountEntry;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.buscard.constant.ShiftCardConstants;
import com.meizu.mznfcpay.buscard.event.ShiftOutEvent;
import com.meizu.mznfcpay.buscard.job.GetPayOrderJob;
import com.meizu.mznfcpay.buscard.job.UpdateTransferDataJob;
import com.meizu.mznfcpay.buscard.job.UploadTransferDataJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.job.se.ShiftOutJob;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.PayOrderInfo;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.util.DefaultCardManager;
import com.meizu.mznfcpay.util.QuickPayManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 一键退卡动作
 * 1. 上传过渡数据；
 * 2. 获取订单号；
 * 3. 执行退卡任务
 */
public class ShiftOutBusCardAction {

    private static final String TAG = "ShiftOutBusCardAction";

    private BusCardItem busCard;
    private CardDaoImpl busCardDao;
    private TradeDao tradeRecordDao;
    private AuthTokenSource accountStore;
    /**
     * Filled from the pay-order response and null until then; read later by the failure update in
     * updateLocalCardStatus and by reportShiftOutComplete.
     */
    private String orderNo;

    /**
     * Private, so runs start through startShiftOut; each run gets its own instance, DAOs and token
     * source, so the order number is never shared between runs.
     */
    private ShiftOutBusCardAction(BusCardItem busCard) {
        this.busCard = busCard;
        accountStore = new AuthTokenProvider(MeizuPayApp.getInstance());
        busCardDao = new CardDaoImpl(MeizuPayApp.getInstance());
        tradeRecordDao = new TradeDao(MeizuPayApp.getInstance());
    }

    /**
     * Creates a fresh action and starts stage one, then returns at once; progress is reported
     * later through ShiftOutEvents and the card database.
     */
    public static void startShiftOut(BusCardItem card) {
        ShiftOutBusCardAction action = new ShiftOutBusCardAction(card);
        action.uploadTransferData();
    }

    // 1. 上传过渡数据；
    public void uploadTransferData () {
        // A null card ends the run silently: no event is posted, no status is written and no stats
        // are tracked.
        if (null == busCard) {
            return;
        }
        StatsTracker.getInstance().trackBusShiftOutStart();
        final String sztAid = "535A542E57414C4C45542E454E56";
        // Sent before the upload job is queued, so the local card row and any listeners switch to
        // the in-progress state before any job result arrives.
        notifyShiftOutResult(ShiftOutEvent.STATUS_SHIFTING_OUT);
        JobManager.getInstance().addJob(new UploadTransferDataJob(accountStore, sztAid, new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Logger.tag(TAG).debug("UploadTransferDataJob response:" + response);
                // Only a true result moves on to the pay-order stage; false ends the run as failed
                // but, unlike the later failures, queues no clear job.
                if (response) {
                    queryPayOrder();
                } else {
                    notifyShiftOutResult(ShiftOutEvent.STATUS_SHIFT_OUT_FAILED);
                    StatsTracker.getInstance().trackBusShiftOutFinish(busCard.getCardAid(), false,
                            ShiftCardConstants.ShitOutReason.UPLOAD_TRANSFER_FAIL.value());
                }
            }
        }));
    }

    // 2. 获取订单号；
    private void queryPayOrder() {
        Logger.tag(TAG).info("[1/2] start GetPayOrderJob...");
        AccountEntry account = AccountUtils.getAccountEntry(MeizuPayApp.getInstance());
        // Built even without a signed-in account; the user id and phone then stay unset, and this
        // info is still handed to ShiftOutJob.
        final SnbAccountInfo snbAccountInfo = new SnbAccountInfo();
        if (account != null) {
            snbAccountInfo.setOem_user_id(account.userId);
            snbAccountInfo.setMobile_num(account.phone);
        }
        GetPayOrderJob payOrderJob = GetPayOrderJob
                .ShiftOutSzt(new ResponseCallback<PayOrderInfo>() {
                    @Override
                    public void onResponse(PayOrderInfo response) {
                        // A missing order or an empty order number means nothing is running on
                        // the server side yet. The failure branch sends 2 and also queues the
                        // clear-operation update with status 4.
                        if (null != response) {
                            orderNo = response.getSnbOrderNo();
                        }
                        // The field is tested rather than the response, so a null response and a
                        // response with an empty number both take the failure path.
                        if (TextUtils.isEmpty(orderNo)) {
                            Logger.tag(TAG).error("order number retrieve error, end.");
                            notifyShiftOutResult(ShiftOutEvent.STATUS_SHIFT_OUT_FAILED);
                            clearShiftOutOperation();
                            StatsTracker.getInstance().trackBusShiftOutFinish(busCard.getCardAid(), false,
                                    ShiftCardConstants.ShitOutReason.GET_PAY_ORDER_FAIL.value());
                        } else {
                            // 3. 执行退卡任务
                            Logger.tag(TAG).info("order number retrieved: " + response.getSnbOrderNo());
                            Logger.tag(TAG).info("[2/2] start ShiftOutJob...");
                            // The final outcome is handled by the shiftOutCallback field, not in
                            // this method.
                            ShiftOutJob shiftOutJob = new ShiftOutJob(busCard.getCardAid(), orderNo, busCard.getAppCode(), snbAccountInfo, shiftOutCallback);
                            SeJobManager.getInstance().addJob(shiftOutJob);
                        }
                    }
                });

        // The job is only queued here; its callback runs later and may in turn queue the SE job.
        JobManager.getInstance().addJob(payOrderJob);
    }

    //shiftout complete
    private ResponseCallback<SnbResultModel> shiftOutCallback = new ResponseCallback<SnbResultModel>() {
        @Override
        public void onResponse(SnbResultModel response) {
            // On success the card is removed locally before the completion report is queued, and
            // that report's result is only logged, so it never changes the local outcome.
            if (response.isSuccess()) {
                Logger.tag(TAG).info("ShiftOutJob success");
                notifyShiftOutResult(ShiftOutEvent.STATUS_SHIFT_OUT_SUCCESS);
                reportShiftOutComplete();
                StatsTracker.getInstance().trackBusShiftOutFinish(busCard.getCardAid(), true, 0);
            } else {
                Logger.tag(TAG).error("ShiftOutJob failed, code = [ " + response.getResultCode()
                        + "], msg = ["
                        + response.getResultMsg() + "]");
                notifyShiftOutResult(ShiftOutEvent.STATUS_SHIFT_OUT_FAILED);
                clearShiftOutOperation();
                StatsTracker.getInstance().trackBusShiftOutFinish(busCard.getCardAid(), false,
                        ShiftCardConstants.ShitOutReason.SHIFT_OUT_FAIL.value());
            }
        }
    };

    // 根据退卡结果更新本地卡状态
    private void updateLocalCardStatus(int shiftOutResult) {
        // Runs inside notifyShiftOutResult before any event is posted, so subscribers that read
        // the database already see the new state.
        switch (shiftOutResult) {
            // 0-退卡中
            case ShiftOutEvent.STATUS_SHIFTING_OUT:
                // The row is kept while the run is in flight and only its status changes; the
                // failure case below writes back the status held by busCard.
                busCardDao.updateCardStatus(busCard.getCardAid(), 11, -1);
                break;
            // 1-退卡完成
            case ShiftOutEvent.STATUS_SHIFT_OUT_SUCCESS:
                // The row is removed, and default and quick-pay selections are cleared only when
                // this card held them, so neither keeps pointing at a deleted card.
                busCardDao.deleteCard(busCard.getCardAid());
                if (busCard.isDefaultCard()) {
                    DefaultCardManager.getInstance().clearDefaultCardAll();
                }
                if (busCard.isQuickPayCard()) {
                    QuickPayManager.clear();
                }
                break;
            // 2-退卡失败
            case ShiftOutEvent.STATUS_SHIFT_OUT_FAILED:
                // Writes back the status held by the in-memory BusCardItem, undoing the
                // in-progress status written to the database when the run started.
                int cardStatus = busCard.getCardStatus();
                busCardDao.updateCardStatus(busCard.getCardAid(), cardStatus, -1);
                tradeRecordDao.updateStatus(orderNo, "4", "1011");
                break;

            default:
                break;
        }
    }

    private void notifyShiftOutResult(int shiftOutResult) {
        updateLocalCardStatus(shiftOutResult);
        // Posting is skipped when nobody subscribes, but the database update above has already
        // happened, so screens opened later still read the current state.
        if (EventBus.getDefault().hasSubscriberForEvent(ShiftOutEvent.class)) {
            EventBus.getDefault().post(new ShiftOutEvent(shiftOutResult));
        }
    }

    // ----------------------------------------------------------------------
    // Report shift out status
    // ----------------------------------------------------------------------
    //update shift out complete to server
    private void reportShiftOutComplete() {
        final String sztAid = "535A542E57414C4C45542E454E56";
        // Reports completion with status 0 and the fetched order number; the callback only logs
        // the result.
        JobManager.getInstance().addJob(new UpdateTransferDataJob(accountStore, sztAid, 0, orderNo, new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Logger.tag(TAG).debug("Shift out complete, update to server:" + response);
            }
        }));
    }

    // 失败时清理退卡操作
    private void clearShiftOutOperation() {
        final String sztAid = "535A542E57414C4C45542E454E56";
        // Unlike the completion report, this passes status 4 and an empty order number; its result
        // is likewise only logged.
        JobManager.getInstance().addJob(new UpdateTransferDataJob(accountStore, sztAid, 4, "", new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Logger.tag(TAG).debug("Clear shift out operation:" + response);
            }
        }));
    }



}
