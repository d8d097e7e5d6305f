/*
 * Moves ("shifts in") a bus card onto this device through a chain of asynchronous jobs. The chain
 * finds the card's shift-out order, locks the transfer on the server, fetches a pay order, creates
 * the AMSD, shifts the card in and reports completion, then runs a compensating top-up, makes the
 * card default, switches it and queries it. Server jobs go on JobManager and secure-element jobs
 * on SeJobManager, and each step is queued only from the previous step's success callback. Each
 * failure branch writes a status through cardDao, posts STATUS_SHIFT_IN_FAILED and reports to
 * StatsTracker; failures between a successful lock and a successful shift in also queue an unlock.
 * The shift-out order id found in the first step is kept in a field for the later server calls.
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
import com.meizu.mznfcpay.buscard.event.ShiftInEvent;
import com.meizu.mznfcpay.buscard.job.GetPayOrderJob;
import com.meizu.mznfcpay.buscard.job.GetShiftCardListJob;
import com.meizu.mznfcpay.buscard.job.UpdateTransferDataJob;
import com.meizu.mznfcpay.buscard.job.se.CardQueryJob;
import com.meizu.mznfcpay.buscard.job.se.CardSwitchJob;
import com.meizu.mznfcpay.buscard.job.se.CompTopupJob;
import com.meizu.mznfcpay.buscard.job.se.CreateAMSDJob;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.buscard.job.se.ShiftInJob;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.buscard.model.PayOrderInfo;
import com.meizu.mznfcpay.buscard.model.ShiftCardInfo;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.trade.dao.TradeDao;
import com.meizu.mznfcpay.util.DefaultCardManager;

import java.util.List;

/**
 * Business logic of shift in bus card, start from app list, or retry on card list
 */
public class ShiftInBusCardAction {

    private static final String TAG = "ShiftInBusCardAction";

    /** Used for startShiftIn, not null from app list */
    private GetAppListModel.App app;
    /** Used for shift operation, while retry the action, should get it from card list */
    private BaseCardItem cardItem;
    /** Whether start by app list instead of retry on card list */
    private boolean fromAppList;
    /** Lock and unlock the shift in operation on server */
    private AuthTokenSource accountStore;
    /** Owner information */
    private SnbAccountInfo accountInfo = new SnbAccountInfo();
    /**
     * Records the pay order's outcome by order number: "5" with "1012" after a successful shift
     * in, "5" with "1013" when AMSD creation or the shift in fails.
     */
    private TradeDao tradeRecorder;
    /**
     * Holds the card row whose status values retryShiftIn later reads to decide where to resume.
     */
    private CardDaoImpl cardDao;
    /** Memory cache for shift out order id */
    private String shiftOutOrderId;

    /**
     * If no account entry is available, accountInfo stays an empty SnbAccountInfo and is still
     * passed to the shift in and top-up jobs. fromAppList decides whether startShiftIn inserts a
     * new card row or updates an existing one.
     */
    private ShiftInBusCardAction(GetAppListModel.App app, BaseCardItem baseCardItem, boolean fromAppList) {
        this.app = app;
        this.cardItem = baseCardItem;
        AccountEntry accountEntry = AccountUtils.getAccountEntry(MeizuPayApp.getContext());
        if (accountEntry != null) {
            accountInfo.setOem_user_id(accountEntry.userId);
            accountInfo.setMobile_num(accountEntry.phone);
        }
        this.accountStore = new AuthTokenProvider(MeizuPayApp.getContext());
        this.cardDao = new CardDaoImpl(MeizuPayApp.getContext());
        this.tradeRecorder = new TradeDao(MeizuPayApp.getContext());
        this.fromAppList = fromAppList;
    }

    /**
     * A null app is ignored with no event posted.
     */
    public static void shiftInByApp(GetAppListModel.App app) {
        if (null != app) {
            ShiftInBusCardAction instance = new ShiftInBusCardAction(app, null, true);
            instance.startShiftIn();
        }
    }

    /**
     * A null card is ignored; otherwise the card's stored status picks the resume point, and other
     * statuses do nothing.
     */
    public static void shiftInByCard(BusCardItem busCardItem) {
        if (null != busCardItem) {
            ShiftInBusCardAction instance = new ShiftInBusCardAction(null, busCardItem, false);
            instance.retryShiftIn();
        }
    }

    /**
     * With an empty card aid nothing happens: no row is written and no event is posted.
     */
    private void startShiftIn() {
        if (!TextUtils.isEmpty(getCardAid())) {
            if (fromAppList) { // If not from AppList, the row data already exist
                // A new row is created only when starting from the app list, with status 14 and 1,
                // since a retried card already has its row.
                BusCardItem busCardItem = new BusCardItem(getCardAid(), 14,
                        1, "", 0, app);
                cardDao.insert(busCardItem);
            } else {
                cardDao.updateCardStatus(getCardAid(), 14,
                        1);
            }
            ShiftInEvent.post(ShiftInEvent.STATUS_SHIFTING_IN);
            StatsTracker.getInstance().trackBusShiftInStart();
            // Get shift card id by job
            GetShiftCardListJob shiftCardListJob = new GetShiftCardListJob(new ResponseCallback<List<ShiftCardInfo>>() {
                @Override
                public void onResponse(List<ShiftCardInfo> shiftCardInfoList) {
                    // A null list and a list with no matching order end the same way: the row gets
                    // 16 and -1, and the reason is GET_SHIFT_LIST_FAIL.
                    if (shiftCardInfoList != null) {
                        shiftOutOrderId = findShiftOutOrderId(shiftCardInfoList, getCardAid());
                        if (!TextUtils.isEmpty(shiftOutOrderId)) {
                            // Should first lock the shift in operation on server first
                            lockShiftIn();
                        } else {
                            Logger.withTag(TAG).debug("get shift out order fail, have you did it before?");
                            cardDao.updateCardStatus(getCardAid(), 16,
                                    -1);
                            ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                            StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                                    ShiftCardConstants.ShitInReason.GET_SHIFT_LIST_FAIL.value());
                        }
                    } else {
                        Logger.withTag(TAG).debug("Get shift card list is empty.");
                        cardDao.updateCardStatus(getCardAid(), 16,
                                -1);
                        ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                        StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                                ShiftCardConstants.ShitInReason.GET_SHIFT_LIST_FAIL.value());
                    }
                }
            });
            JobManager.getInstance().addJob(shiftCardListJob);
        }
    }

    /**
     * Returns the order id of the first entry whose non-empty aid equals cardAid, skipping null
     * entries, and returns null when none match. If the matching entry's own order id is empty,
     * the caller still treats it as a failure.
     */
    private String findShiftOutOrderId(List<ShiftCardInfo> shiftCardInfoList, String cardAid) {
        for (ShiftCardInfo info : shiftCardInfoList) {
            if (null != info && !TextUtils.isEmpty(info.aid) && TextUtils.equals(info.aid, cardAid)) {
                return info.orderId;
            }
        }
        return null;
    }

    private void lockShiftIn() {
        Logger.withTag(TAG).info("0. Try lock shift in.");
        // Operation code 1 with the card aid; only a true response continues to the pay order
        // step.
        UpdateTransferDataJob lockJob = new UpdateTransferDataJob(accountStore,
                getCardAid(), 1, shiftOutOrderId,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        Logger.withTag(TAG).debug("Card shift in lock:" + aBoolean);
                        if (aBoolean) {
                            fetchPayOrder();
                        } else {
                            // No unlock is queued here, because the lock was not obtained.
                            cardDao.updateCardStatus(getCardAid(),
                                    16,
                                    -1);
                            ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                            StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                                    ShiftCardConstants.ShitInReason.SHIFT_IN_LOCK_FAIL.value());
                        }
                    }
                });
        JobManager.getInstance().addJob(lockJob);
    }

    /**
     * The activate status is checked first, so a card with activate status 10 resumes at the
     * compensating top-up whatever its card status. A card status of 16 restarts the whole flow,
     * and any other combination leaves the card untouched.
     */
    private void retryShiftIn() {
        if (null != cardItem) {
            int status = cardItem.getCardStatus();
            int activateStatus = cardItem.getActivateStatus();
            Logger.withTag(TAG).info("retry, cardStatus = [" + status + "], activateStatus = [" + activateStatus + "]");

            if (activateStatus == 10) {
                // Topup card compensate job
                compensateTopup();
            } else if (status == 16) {
                // Shift in error, retry shift in operation from beginning
                startShiftIn();
            }
        }
    }

    private String getCardAid() {
        // For a retry, cardItem is set and supplies the aid; from the app list, cardItem is null
        // and the app's instanceId is used.
        return null != cardItem ? cardItem.getCardAid() : app.instanceId;
    }

    private void fetchPayOrder() {
        Logger.withTag(TAG).info("1. start GetPayOrderJob...");
        // Uses the ShiftInSzt pay order; a null order or an empty SNB order number counts as
        // failure.
        GetPayOrderJob job = GetPayOrderJob.ShiftInSzt(new ResponseCallback<PayOrderInfo>() {
            @Override
            public void onResponse(PayOrderInfo orderInfo) {
                if (null != orderInfo && !TextUtils.isEmpty(orderInfo.getSnbOrderNo())) {
                    Logger.withTag(TAG).info("order number found: " + orderInfo);
                    String orderNumber = orderInfo.getSnbOrderNo();
                    createAmsd(orderNumber);
                } else {
                    Logger.withTag(TAG).error("order number found error, end.");
                    cardDao.updateCardStatus(getCardAid(),
                            16,
                            -1);
                    // From this step on the server lock is held, so each failure releases it with
                    // unlockShiftIn.
                    unlockShiftIn();
                    ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                    StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                            ShiftCardConstants.ShitInReason.GET_PAY_ORDER_FAIL.value());
                }
            }
        });
        JobManager.getInstance().addJob(job);
    }

    private void createAmsd(final String orderNumber) {
        Logger.withTag(TAG).info("2. start CreateAMSDJob...");
        CreateAMSDJob job = new CreateAMSDJob(new ResponseCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel result) {
                if (result != null && result.isSuccess()) {
                    Logger.withTag(TAG).info("create amsd success");
                    // On success the row is set to 14 and -1 before the shift in job is queued.
                    cardDao.updateCardStatus(getCardAid(),
                            14,
                            -1);
                    doShiftIn(orderNumber);
                } else {
                    if (result != null) {
                        Logger.withTag(TAG).error("create amsd failed, code = [" + result.getResultCode()
                                + "[, msg = [" + result.getResultMsg() + "]");
                    } else {
                        Logger.withTag(TAG).error("create amsd failed, response is null");
                    }
                    cardDao.updateCardStatus(getCardAid(),
                            16,
                            -1);
                    // The failure is recorded against the pay order number fetched in the previous
                    // step.
                    tradeRecorder.updateStatus(orderNumber, "5", "1013");
                    unlockShiftIn();
                    ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                    StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                            ShiftCardConstants.ShitInReason.CREATE_AMSD_FAIL.value());
                }
            }
        });
        SeJobManager.getInstance().addJob(job);
    }

    private void doShiftIn(final String orderNumber) {
        Logger.withTag(TAG).info("3. start ShiftInJob...");
        ShiftInJob job = new ShiftInJob(getCardAid(), orderNumber, null, accountInfo,
                new ResponseCallback<SnbResultModel>() {
                    @Override
                    public void onResponse(SnbResultModel result) {
                        // A result flagged as already shifted in is treated as success, so a card
                        // moved in by an earlier attempt continues to completion and top-up.
                        if (result != null && (result.isSuccess() || result.isShiftined())) {
                            Logger.withTag(TAG).info("card shift in success");
                            tradeRecorder.updateStatus(orderNumber, "5", "1012");
                            // Completion is reported to the server without waiting for its answer,
                            // and the compensating top-up is queued right after.
                            completeShiftIn();
                            compensateTopup();
                        } else {
                            unlockShiftIn();
                            ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                            cardDao.updateCardStatus(getCardAid(),
                                    16,
                                    -1);
                            tradeRecorder.updateStatus(orderNumber, "5", "1013");
                            if (result != null) {
                                Logger.withTag(TAG).error("card shift in failed, "
                                        + "code = [" + result.getResultCode() + "], "
                                        + "message = [" + result.getResultMsg() + "]");
                            } else {
                                Logger.withTag(TAG).error("create amsd failed, response is null");
                            }
                            StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                                    ShiftCardConstants.ShitInReason.SHIFT_IN_FAIL.value());
                        }
                    }
                });
        SeJobManager.getInstance().addJob(job);
    }

    /**
     * Reached either after a successful shift in or straight from retryShiftIn. The row is set to
     * 1 and 11 before the ShiftInSztTopup order is requested, and that order's SNB number drives
     * CompTopupJob. Failures here write -1 and 10 and queue no unlock.
     */
    private void compensateTopup() {
        Logger.withTag(TAG).info("4.1 start GetPayOrderJob...");
        cardDao.updateCardStatus(getCardAid(),
                1,
                11);
        GetPayOrderJob job = GetPayOrderJob.ShiftInSztTopup(new ResponseCallback<PayOrderInfo>() {
            @Override
            public void onResponse(PayOrderInfo orderInfo) {
                if (null != orderInfo && !TextUtils.isEmpty(orderInfo.getSnbOrderNo())) {
                    Logger.withTag(TAG).info("order number found: " + orderInfo);
                    Logger.withTag(TAG).info("4.2 start CompTopupJob...");
                    CompTopupJob compTopupJob = new CompTopupJob(getCardAid(), orderInfo.getSnbOrderNo(), null, accountInfo,
                            new ResponseCallback<SnbResultModel>() {
                                @Override
                                public void onResponse(SnbResultModel result) {
                                    if (result != null && result.isSuccess()) {
                                        Logger.withTag(TAG).info("card compTopupJob success");
                                        // Refresh all card list
                                        DefaultCardManager.getInstance().setDefaultCardAid(getCardAid());
                                        switchCard();
                                        ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_SUCCESS);
                                        StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), true, 0);
                                    } else {
                                        Logger.withTag(TAG).error("card compTopupJob failed");
                                        cardDao.updateCardStatus(getCardAid(),
                                                -1,
                                                10);
                                        ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                                        StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                                                ShiftCardConstants.ShitInReason.COMP_TOPUP_FAIL.value());
                                    }
                                }
                            });
                    SeJobManager.getInstance().addJob(compTopupJob);
                } else {
                    Logger.withTag(TAG).error("order number found error, end.");
                    cardDao.updateCardStatus(getCardAid(),
                            -1,
                            10);
                    ShiftInEvent.post(ShiftInEvent.STATUS_SHIFT_IN_FAILED);
                    // The failure reason here is SHIFT_IN_FAIL, although it is the top-up pay
                    // order that could not be fetched.
                    StatsTracker.getInstance().trackBusShiftInFinish(getCardAid(), false,
                            ShiftCardConstants.ShitInReason.SHIFT_IN_FAIL.value());
                }
            }
        });
        JobManager.getInstance().addJob(job);
    }

    private void switchCard() {
        Logger.withTag(TAG).info("5. start cardSwitch...");
        // The query is queued from the switch callback whatever the switch result, so the card is
        // refreshed even if switching fails.
        CardSwitchJob cardSwitchJob = new CardSwitchJob(getCardAid(), new ResponseCallback<SnbResultModel>() {
            @Override
            public void onResponse(SnbResultModel snbResultModel) {
                Logger.withTag(TAG).verbose("cardSwitch result: " + snbResultModel);
                CardQueryJob cardQueryJob = new CardQueryJob(getCardAid(), null);
                SeJobManager.getInstance().addJob(cardQueryJob);
            }
        });
        SeJobManager.getInstance().addJob(cardSwitchJob);
    }

    private void unlockShiftIn() {
        // Operation code 2 with a fixed string constant in place of the card aid, plus the
        // shift-out order id; the result is only logged.
        UpdateTransferDataJob unlockJob = new UpdateTransferDataJob(accountStore,
                "535A542E57414C4C45542E454E56", 2, shiftOutOrderId,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        Logger.withTag(TAG).debug("Unlock shift in operation:" + aBoolean);
                    }
                });
        JobManager.getInstance().addJob(unlockJob);
    }

    private void completeShiftIn() {
        // Operation code 3 with the same fixed constant and the shift-out order id; the result is
        // only logged and does not affect the flow.
        UpdateTransferDataJob completeJob = new UpdateTransferDataJob(accountStore,
                "535A542E57414C4C45542E454E56", 3, shiftOutOrderId,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        Logger.withTag(TAG).debug("Shift in complete, update to server:" + aBoolean);
                    }
                });
        JobManager.getInstance().addJob(completeJob);
    }

}
