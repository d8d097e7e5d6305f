/*
 * Configures one bus card variant on top of BusCardSnb and runs its apply and top-up flows. Each
 * flow starts asynchronous tasks and blocks the calling thread on per-step lock objects until the
 * task callbacks report. applyCard runs payment (getOrderAndPay) and applet installation
 * (appletManage) side by side, both given the threads array that their callbacks clear and read,
 * so a failure in one can wake the waiter and interrupt the other. Once both succeed, applyCard
 * personalises the card. eCashTopup either reuses a stored order or pays first, then loads value
 * through runTopup; both flows report to the wallet through Bundles from the two builder methods,
 * and their done flags and result codes are instance fields reset at each flow's start.
 */
package com.meizu.cardwallet.buscard;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.cardwallet.buscard.utils.CommonUtils;
import com.meizu.cardwallet.buscard.utils.ITaskCallback;
import com.meizu.cardwallet.buscard.utils.SztUtils;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.utils.SyncFlymeDataManager;
import com.meizu.cardwallet.utils.ProgressHandler;

/**
 * Each Object field is a monitor guarding the done flag and result code declared beside it. A flow
 * resets these before starting its tasks, then waits on the monitor until the flag is set or the
 * code becomes non-zero.
 */
public class TztBusCard extends BusCardSnb {
    /**
     * Slot 0 is checked as the applet-management thread and slot 1 as the payment thread.
     * applyCard makes a new two-slot array on each call, while eCashTopup passes null instead.
     */
    private Thread[] threads;
    private Object appletLock;
    private int appletResCode;
    private boolean appletDone;
    private Object orderLock;
    private int orderResCode;
    private boolean orderDone;
    private Object pendingLock;
    private boolean pendingDone;
    /**
     * Set only when payment ends with code 0 or a stored order already exists. It switches the
     * order callback's status from "1" to "2" and gates personalisation.
     */
    private boolean paymentSuccess;
    private Object personLock;
    private boolean personDone;
    private Object topupLock;
    private int topupResCode;
    private boolean topupDone;

    /**
     * Creates the monitors and clears the flags, then calls initConfig to install this card's
     * type, channel and fixed values.
     */
    TztBusCard(Context context) {
        super(context);
        appletLock = new Object();
        appletDone = false;
        orderLock = new Object();
        orderDone = false;
        pendingLock = new Object();
        pendingDone = false;
        paymentSuccess = false;
        personLock = new Object();
        personDone = false;
        topupLock = new Object();
        topupDone = false;
        initConfig();
    }

    @Override
    protected void initConfig() {
        // The parent setup runs first, so the assignments below replace any parent values for the
        // same settings.
        super.initConfig();
        setLogPrefix("TztBusCard: ");

        setType("6");
        setPayChannel("07");
        aid = "315041592E5359532E4444463031";
        cardName = "台州通";
        spareValue = "台州通开卡";
        spareValue2 = "台州通圈存";
        promotionCode = "90000021";
        cityCode = "6";
    }

    /**
     * Concatenates the common elements for the order with this card's own elements, common ones
     * first. For example, 3 common and 2 private bundles give a 5-slot array holding the common
     * ones at indices 0 to 2 and the private ones at 3 and 4.
     */
    @Override
    public Bundle[] buildTransElements(String orderNo) {
        Bundle[] commonTE = CommonUtils.buildCommonTransElements(orderNo);
        Bundle[] privateTE = SztUtils.buildSztTransElements();
        Bundle[] te = new Bundle[commonTE.length + privateTE.length];
        int idx = 0;
        for (Bundle bundle : commonTE) {
            te[idx++] = bundle;
        }
        for (Bundle bundle : privateTE) {
            te[idx++] = bundle;
        }
        return te;
    }

    /**
     * Builds the order callback (callbackType 19). orderStatus is "1" unless paymentSuccess is set, in
     * which case it is "2". orderNo stays null when no order response exists yet.
     */
    private Bundle buildOrderCallbackBundle(int errorCode, GetOrdernoResponse response) {
        // paymentSuccess and the payment money are read at call time, so the bundle reflects
        // whatever state the flow has reached when it is built.
        String orderNo = null;
        String orderStatus = "1";

        if (response != null) {
            orderNo = response.getSnbOrderNo();
        }
        if (paymentSuccess) {
            orderStatus = "2";
        }

        Bundle orderResult = new Bundle();
        orderResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        orderResult.putString("cardReferenceID", getType());
        orderResult.putString("appletID", aid);
        orderResult.putString("orderNo", orderNo);
        orderResult.putString("orderMoney", getPaymentMoney());
        orderResult.putString("paymentChannel", paymentChannel);
        orderResult.putString("orderStatus", orderStatus);

        // The outer bundle carries the status code, while the inner one carries the order details.
        Bundle OrderCallback = new Bundle();
        OrderCallback.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        OrderCallback.putInt("callbackStatus", errorCode);
        OrderCallback.putBundle("result", orderResult);
        OrderCallback.putString("appletID", aid);
        OrderCallback.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return OrderCallback;
    }

    /**
     * Builds the before-pay notice, sent once the order is placed but not yet paid. result is
     * always null, so the notice carries no order details.
     */
    private Bundle buildCallbackBundle(int errorCode) {
        Bundle result = null;

        Bundle callback = new Bundle();
        callback.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        callback.putInt("callbackStatus", errorCode);
        callback.putBundle("result", result);
        callback.putString("appletID", aid);
        callback.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);

        return callback;
    }

    @Override
    public int applyCard(ICardWalletCallback walletCallback,
                         IProgressCallback progressCallback,
                         Object[] output) {
        // Resets per-call state so that flags left by an earlier call do not make the waits below
        // return early.
        threads = new Thread[2];
        appletResCode = 0;
        appletDone = false;
        orderDone = false;
        personDone = false;
        paymentSuccess = false;

        // Returns before progress is started, so no progress callback is made for this error.
        if (payType == null) {
            Log.w("TztBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            output[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }

        final ProgressHandler mProgressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        mProgressHandler.startProgress();

        cplc = getCplc();

        // Slot 0 is used as the card fee and slot 1 as the promotion flag, which is later compared
        // with "1".
        final String[] defaultFee = new String[2];
        getApplyCardFee(defaultFee);
        setPromotionFlag(defaultFee[1]);
        setCardfee(defaultFee[0]);

        // Without a stored order number, a new order is placed and paid asynchronously. With one,
        // payment is treated as already done and the payment-completed callback is sent at once.
        GetOrdernoResponse orderRes = getOrdernoResponse();
        if (orderRes == null || orderRes.getSnbOrderNo() == null) {
            setRequestParams(buildPaymentParams());
            getOrderAndPay(threads, new ITaskCallback() {
                @Override
                public void onResult(int errorCode, Object response) {
                    if (Constants.D) {
                        Log.d("TztBusCard", "getOrderAndPay: resCode = " + errorCode +
                                ", response = " + response);
                    }
                    // The callback holds orderLock throughout, so the waiting thread sees
                    // orderDone and paymentSuccess consistently with the notify.
                    synchronized (orderLock) {
                        // The before-pay and payment-success statuses are interim reports: they
                        // notify the wallet but neither set orderDone nor notify, so the waiter
                        // keeps waiting for the final code.
                        if (errorCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("TztBusCard", "applyCard: getOrderAndPay callback before pay");
                            walletCallback.onResult(buildCallbackBundle(0));
                        } else if (errorCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            Bundle orderCallback = buildOrderCallbackBundle(0, getOrdernoResponse());
                            // Only this interim report adds cardPromotionFlag, which is true when
                            // the flag from getApplyCardFee is "1".
                            orderCallback.putBoolean("cardPromotionFlag", getPromotionFlag().equals("1"));
                            walletCallback.onResult(orderCallback);
                        } else {
                            if (errorCode == 0) {
                                Log.i("TztBusCard", "applyCard: getOrderAndPay success");
                                setPaymentResult(true);
                                paymentSuccess = true;
                            } else {
                                Log.w("TztBusCard", "applyCard: getOrderAndPay failed, " +
                                        "errorCode = " + errorCode + ", output = " + response);
                                setPaymentResult(false);
                                walletCallback.onResult(buildOrderCallbackBundle(errorCode, getOrdernoResponse()));
                                orderResCode = errorCode;
                                paymentSuccess = false;
                                output[0] = response;

                                // After a payment failure the applet task is no longer needed.
                                // appletDone is set and appletLock notified so the main thread's
                                // first wait returns, and then the applet thread is interrupted.
                                if (threads[0] != null && threads[0].isAlive()) {
                                    Log.w("TztBusCard", "applyCard: getOrderAndPay failed, " +
                                            "terminal the appletManage thread...");
                                    synchronized (appletLock) {
                                        appletDone = true;
                                        appletLock.notifyAll();
                                    }
                                    threads[0].interrupt();
                                }
                            }
                            orderDone = true;
                            orderLock.notifyAll();
                            // Clearing slot 1 tells the personalised-card branch and the applet
                            // callback that there is no payment thread left to interrupt.
                            threads[1] = null;
                        }
                    }
                }
            });
        } else {
            // No task is started here, so setting orderDone makes the later waits on orderLock
            // return at once.
            orderDone = true;
            paymentSuccess = true;
            setPaymentResult(true);
            Bundle orderCallback = buildOrderCallbackBundle(0, getOrdernoResponse());
            walletCallback.onResult(orderCallback);
        }

        //  Has been personal
        if ("2".equals(getCardInsState())) {
            // A card install state of "2" ends the flow here. No applet task is started, but the
            // method still waits for a running payment to finish before recording the card and
            // returning ERR_CODE_HAD_BEEN_PERSONAL.
            mProgressHandler.completeProgress();
            output[0] = "applyCard: Card has been personal";

            // A payment still in progress is cut short. orderDone is set before the interrupt so
            // that the wait below does not block on the thread being interrupted.
            if (threads[1] != null && threads[1].isAlive()) {
                Log.i("TztBusCard", "applyCard: applet has been personal, " +
                        "terminal the getOrderAndPay thread...");
                synchronized (appletLock) {
                    appletDone = true;
                    appletLock.notifyAll();
                }
                synchronized (orderLock) {
                    orderDone = true;
                }
                threads[1].interrupt();
            }

            // If payment has already finished, or a stored order was found, orderDone is true and
            // this wait is skipped.
            try {
                synchronized (orderLock) {
                    if (!orderDone) {
                        orderLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.w("TztBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }
            setCardStatus("9000");
            SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
            return ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
        }

        // Applet setup starts only after the personalised check, so a card already personalised
        // never goes through appletManage.
        setAppletManageParam(buildAppletManageParam());
        appletManage(threads, new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object response) {
                synchronized (appletLock) {
                    // A failure stores its code in appletResCode. The main thread reads it to skip
                    // the payment wait and to choose the return code.
                    if (errorCode == 0) {
                        Log.i("TztBusCard", "applyCard: appletManage success");
                    } else {
                        Log.w("TztBusCard", "applyCard: appletManage failed, " +
                                "errorCode = " + errorCode + ", output = " + response);
                        appletResCode = errorCode;
                        output[0] = response;

                        // The inner synchronized block re-enters appletLock, which this thread
                        // already holds, so it only sets the flag early; the flag is set again
                        // below in every case.
                        if (threads[1] != null && threads[1].isAlive()) {
                            Log.w("TztBusCard", "applyCard: appletManage failed, " +
                                    "terminal the getOrderAndPay thread...");
                            synchronized (appletLock) {
                                appletDone = true;
                                appletLock.notifyAll();
                            }
                            threads[1].interrupt();
                        }
                    }
                    appletDone = true;
                    appletLock.notifyAll();
                    // Clearing slot 0 stops the payment callback from trying to interrupt this
                    // task.
                    threads[0] = null;
                }
            }
        });

        // Waits for the applet first, then for payment unless the applet step failed. When payment
        // fails, it sets appletDone itself, so this wait also returns in that case.
        try {
            synchronized (appletLock) {
                if (!appletDone) {
                    appletLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("TztBusCard", "applyCard: mAppletManageLock InterruptedException");
            e.printStackTrace();
        }

        try {
            synchronized (orderLock) {
                // When the applet step has failed, this wait is skipped so the method can return
                // its error without waiting for payment.
                if (!orderDone && appletResCode == 0) {
                    orderLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("TztBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
            e.printStackTrace();
        }

        // Personalisation needs both a successful payment and a successful applet install.
        if (paymentSuccess && appletResCode == 0) {
            // Personal
            Log.i("TztBusCard", "person2 starting...");
            if (personCard(output)) {
                Log.i("TztBusCard", "person success");
                SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
            }
            // appletResCode is read again because personCard sets it on failure. In that case
            // progress is stopped only if personDone was not set.
            if (appletResCode == 0) {
                mProgressHandler.completeProgress();
            } else if (!personDone) {
                mProgressHandler.stopProgress();
            }
            return appletResCode;
        } else {
            Log.w("TztBusCard", "applyCard: appletManage or payment failed, " +
                    "errcode:mApplyCardAppletManageResCode = " + appletResCode);
            Log.w("TztBusCard", "applyCard: appletManage or payment failed, " +
                    "errcode:mGetOrderAndPayResCode = " + orderResCode);
            mProgressHandler.stopProgress();
            // An applet error takes precedence; when the applet step succeeded, the failure came
            // from payment. For example, appletResCode 0 with orderResCode 5 returns 5, while
            // appletResCode 3 returns 3 whatever orderResCode holds.
            return (appletResCode == 0) ? orderResCode : appletResCode;
        }
    }

    /**
     * Runs issueCard and blocks until its callback. Result 400405 counts as success, because the
     * card was personalised before. On failure personDone stays false; notifyAll ends a wait
     * already begun, and the non-zero appletResCode keeps a later one from starting. Returns
     * true only when appletResCode is 0.
     */
    private boolean personCard(Object[] output) {
        // The outcome is reported through appletResCode, so a personalisation failure becomes the
        // return code of applyCard.
        setPersoParam(buildPersoParam());

        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object response) {
                synchronized (personLock) {
                    if (errorCode == 0) {
                        Log.i("TztBusCard", "personAction: person success");
                        personDone = true;
                    } else if (errorCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                        Log.i("TztBusCard", "personAction: Had been personal " +
                                "successfully before. resCode = " + errorCode);
                        personDone = true;
                    } else {
                        Log.w("TztBusCard", "personAction: person failed, " +
                                "errorCode = " + errorCode + ", output = " + response);
                        appletResCode = errorCode;
                        output[0] = response;
                    }
                    personLock.notifyAll();
                }
            }
        });

        try {
            synchronized (personLock) {
                // The wait is skipped when the callback has already run, whether it set personDone
                // or stored a failure code.
                if (!personDone && appletResCode == 0) {
                    personLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return (appletResCode == 0);
    }


    @Override
    public int eCashTopup(final ICardWalletCallback walletCallback,
                          IProgressCallback progressCallback,
                          final Object[] output) {
        // Resets the shared order and top-up state. In this flow orderDone is set only when
        // payment succeeds, not on every final result.
        topupResCode = 0;
        orderDone = false;
        topupDone = false;

        if (payType == null) {
            Log.w("TztBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            output[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }

        // A top-up needs a target card number, and this is checked before progress starts.
        if (cardNo == null) {
            Log.w("TztBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            output[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            return ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
        }

        final ProgressHandler mProgressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        mProgressHandler.startProgress();

        cplc = getCplc();

        GetOrdernoResponse orderRes = getOrdernoResponse();
        // With an order number already stored, the before-pay and payment-completed reports are
        // both sent at once, and the top-up runs without a new payment.
        if (orderRes != null && orderRes.getSnbOrderNo() != null) {
            Log.i("TztBusCard", "eCashTopup: getOrderAndPay callback before pay");
            walletCallback.onResult(buildCallbackBundle(0));

            setPaymentResult(true);
            walletCallback.onResult(buildOrderCallbackBundle(0, getOrdernoResponse()));

            Log.i("TztBusCard", "eCashTopup starting...");
            // Both outcomes return topupResCode, which is 0 on success.
            if (runTopup(mProgressHandler, output)) {
                Log.i("TztBusCard", "topup success");
                return topupResCode;
            }
            return topupResCode;
        } else {
            setRequestParams(buildPaymentParams());
            // null is passed in place of the threads array because no parallel task runs alongside
            // payment in this flow.
            getOrderAndPay(null, new ITaskCallback() {
                @Override
                public void onResult(int errorCode, Object response) {
                    synchronized (orderLock) {
                        if (errorCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("TztBusCard", "eCashTopup: getOrderAndPay callback before pay");
                            walletCallback.onResult(buildCallbackBundle(0));
                        } else if (errorCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            Bundle orderCallback = buildOrderCallbackBundle(0, getOrdernoResponse());
                            walletCallback.onResult(orderCallback);
                        } else {
                            if (errorCode == 0) {
                                Log.i("TztBusCard", "eCashTopup: getOrderAndPay success");
                                setPaymentResult(true);
                                // Only a final code of 0 sets orderDone. A failure stores
                                // topupResCode instead, and in both cases notifyAll wakes the
                                // waiter.
                                orderDone = true;
                            } else {
                                Log.w("TztBusCard", "eCashTopup: getOrderAndPay failed, " +
                                        "errorCode = " + errorCode + ", output = " + response);
                                topupResCode = errorCode;
                                setPaymentResult(false);
                                walletCallback.onResult(buildOrderCallbackBundle(errorCode, getOrdernoResponse()));
                                output[0] = response;
                            }
                            orderLock.notifyAll();
                        }
                    }
                }
            });

            try {
                synchronized (orderLock) {
                    // Skipped if the callback has already finished, either with success
                    // (orderDone) or with failure (non-zero topupResCode).
                    if (!orderDone && topupResCode == 0) {
                        orderLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.w("TztBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // If orderDone is still false here, payment did not succeed, so the top-up is not
            // attempted and progress is stopped.
            synchronized (orderLock) {
                if (!orderDone) {
                    Log.w("TztBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + topupResCode);
                    mProgressHandler.stopProgress();
                    return topupResCode;
                }
            }

            Log.i("TztBusCard", "eCashTopup starting...");
            if (runTopup(mProgressHandler, output)) {
                Log.i("TztBusCard", "topup success");
                return topupResCode;
            } else {
                return topupResCode;
            }
        }
    }

    /**
     * Sets the progress outcome itself (complete or fail), so callers must not report progress
     * again. A failure leaves topupDone false; notifyAll ends a wait already begun, and the
     * non-zero topupResCode keeps a later one from starting.
     */
    private boolean runTopup(ProgressHandler mProgressHandler, final Object[] output) {
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object response) {
                synchronized (topupLock) {
                    // A failure code is kept in topupResCode, which becomes the return value of
                    // eCashTopup.
                    if (errorCode == 0) {
                        Log.i("TztBusCard", "topupAction: topup success");
                        topupDone = true;
                    } else {
                        Log.w("TztBusCard", "topupAction: topup failed, " +
                                "errorCode = " + errorCode + ", output = " + response);
                        topupResCode = errorCode;
                        output[0] = response;
                    }
                    topupLock.notifyAll();
                }
            }
        });

        try {
            synchronized (topupLock) {
                if (!topupDone && topupResCode == 0) {
                    topupLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // For example, a callback code of 0 completes the progress and returns true. Any other
        // code, say 7, stops the progress and eCashTopup then returns 7.
        if (topupResCode == 0) {
            mProgressHandler.completeProgress();
        } else {
            mProgressHandler.stopProgress();
        }

        return (topupResCode == 0);
    }

    /**
     * No deletion is performed for this card. The method only logs when Constants.D is set and
     * returns 0 as success.
     */
    @Override
    public int deleteCard(ICardWalletCallback walletCallback, IProgressCallback progressCallback, Object[] output) {
        if (Constants.D) {
            Log.d("TztBusCard", "deleteCard: do nothing");
        }
        return 0;
    }
}
