/*
 * Runs the card-opening and topup flows for one bus card on top of BusCardSnb. Each flow pairs an
 * order-and-payment task with a card task, and joins them through lock objects and Done flags.
 * applyCard runs payment and applet management side by side, waits for both and then personalizes
 * the card; when one side fails, it marks the other side done and interrupts that thread so no
 * wait is left hanging. eCashTopup waits for payment alone and then runs the topup. Results reach
 * the caller as ICardWalletCallback bundles, a returned code and a message in extraOutput[0],
 * while a ProgressHandler on the main looper reports progress.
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
import com.meizu.cardwallet.utils.ProgressHandler;
import com.meizu.cardwallet.utils.SyncFlymeDataManager;

public class BjtBusCard extends BusCardSnb {
    /**
     * initConfig is called after super(context) returns, so this card's values are in place before
     * the object is used.
     */
    BjtBusCard(Context context) {
        super(context);
        initConfig();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        setLogPrefix("BjtBusCard: ");
        setType("4");
        setPayChannel("07");
        aid = "A00000063201010510009156000014A1";
        promotionCode = "90000028";
        cityCode = "4";
        cardName = "北京通";
        spareValue = "北京通开卡";
        spareValue2 = "北京通圈存";
    }

    @Override
    public Bundle[] buildTransElements(String busCardName) {
        Bundle[] commonElements = CommonUtils.buildCommonTransElements(busCardName);
        Bundle[] sztElements = SztUtils.buildSztTransElements();
        Bundle[] result = new Bundle[commonElements.length + sztElements.length];
        int i = 0;
        for (Bundle element : commonElements) {
            result[i++] = element;
        }
        for (Bundle element : sztElements) {
            result[i++] = element;
        }
        return result;
    }

    /**
     * Builds the PAYMENT_COMPLETED callback. The outer bundle carries the status code res, and
     * "result" holds the order details. orderNo is null when there is no order response.
     * orderStatus follows paymentResult: "2" when it is true, "1" when it is false.
     */
    private Bundle buildResultBundle(int res, GetOrdernoResponse orderResponse) {
        Bundle bundle = new Bundle();
        bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        bundle.putString("cardReferenceID", getType());
        bundle.putString("appletID", aid);
        String orderNo = orderResponse != null ? orderResponse.getSnbOrderNo() : null;
        bundle.putString("orderNo", orderNo);
        bundle.putString("orderMoney", getPaymentMoney());
        bundle.putString("paymentChannel", paymentChannel);
        bundle.putString("orderStatus", paymentResult ? "2" : "1");
        bundle.putString("cardID", promotionCode);
        Bundle result = new Bundle();
        result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        result.putInt("callbackStatus", res);
        result.putBundle("result", bundle);
        result.putString("appletID", aid);
        result.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return result;
    }

    /**
     * Builds the BEFORE_PAY callback. It carries the status and applet id but a null result
     * bundle.
     */
    private Bundle buildStatusBundle(int res) {
        Bundle result = new Bundle();
        result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        result.putInt("callbackStatus", res);
        result.putBundle("result", null);
        result.putString("appletID", aid);
        result.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return result;
    }

    /**
     * Shared result of applet management and personalization. It is 0 while both succeed and
     * otherwise holds the failing step's code, which applyCard returns.
     */
    private int appletResCode = 0;
    /**
     * appletLock, orderPayLock, personLock and topupLock each pair with a Done flag. The task
     * callbacks run on other threads; a waiter blocks on the lock until the callback sets the flag
     * or a non-zero code and calls notifyAll.
     */
    private Object appletLock = new Object();
    private boolean appletDone = false;
    /**
     * Payment failure code stored by applyCard's payment callback; applyCard returns it only when
     * appletResCode is 0.
     */
    private int orderPayResCode = 0;
    private Object orderPayLock = new Object();
    private boolean orderPayDone = false;
    private Object spareLock = new Object();
    private boolean spareFlag = false;
    /**
     * Set only when payment succeeded or a stored order number was found; personalization runs
     * only when this is true and appletResCode is 0.
     */
    private boolean orderPayOk = false;
    /**
     * Slots passed to getOrderAndPay and appletManage. Slot 0 is interrupted as the applet-manage
     * thread and slot 1 as the payment thread, and each callback sets its own slot to null when
     * its task ends.
     */
    private Thread[] workerThreads = null;
    private Object personLock = new Object();
    private boolean personDone = false;
    /**
     * First failure code of eCashTopup's payment or topup step, and the value eCashTopup returns;
     * 0 means both succeeded.
     */
    private int topupResCode = 0;
    private Object topupLock = new Object();
    private boolean topupDone = false;

    /**
     * Opens the card. It gets the fee, pays (unless an order number is already stored) and, unless
     * the card is already personalized, runs applet management at the same time; when both succeed
     * it personalizes. It returns 0, ERR_CODE_HAD_BEEN_PERSONAL or the first failing code, with a
     * message in extraOutput[0].
     */
    @Override
    public int applyCard(final ICardWalletCallback cbPayment, IProgressCallback progressCallback,
                         final Object[] extraOutput) {
        // Resets the per-call flags so that a second call on the same object waits again instead
        // of seeing the last run's results.
        appletResCode = 0;
        appletDone = false;
        orderPayDone = false;
        personDone = false;
        orderPayOk = false;
        workerThreads = new Thread[2];
        // This check comes before the progress starts, so an unset payType returns at once and no
        // progress callbacks fire.
        if (this.payType == null) {
            Log.w("BjtBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            extraOutput[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }
        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(),
                progressCallback);
        progressHandler.startProgress();
        this.cplc = getCplc();
        String[] extra = new String[3];
        // getApplyCardFee fills extra[0] with the fee and extra[1] with the promotion flag; the
        // flag later gives cardPromotionFlag true when it equals "1".
        getApplyCardFee(extra);
        setPromotionFlag(extra[1]);
        setCardfee(extra[0]);
        // A stored order number is treated as already paid. Payment is marked done and ok,
        // PAYMENT_COMPLETED is sent at once, and getOrderAndPay is skipped.
        GetOrdernoResponse orderResponse = getOrdernoResponse();
        if (orderResponse != null && orderResponse.getSnbOrderNo() != null) {
            orderPayDone = true;
            orderPayOk = true;
            setPaymentResult(true);
            cbPayment.onResult(buildResultBundle(0, getOrdernoResponse()));
        } else {
            setRequestParams(buildPaymentParams());
            getOrderAndPay(this.workerThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object resInfo) {
                    if (Constants.D) {
                        Log.d("BjtBusCard", "getOrderAndPay: resCode = " + resCode + ", response = " + resInfo);
                    }
                    synchronized (orderPayLock) {
                        // BEFORE_PAY and PAYMENT_SUCCESS_STATUS only forward a bundle and leave
                        // orderPayDone false, so applyCard keeps waiting for the final 0 or error
                        // code.
                        if (resCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("BjtBusCard", "applyCard: getOrderAndPay callback before pay");
                            cbPayment.onResult(buildStatusBundle(0));
                        } else if (resCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            Bundle bundle = buildResultBundle(0, getOrdernoResponse());
                            boolean cardPromotionFlag = getPromotionFlag().equals("1");
                            bundle.putBoolean("cardPromotionFlag", cardPromotionFlag);
                            cbPayment.onResult(bundle);
                        } else {
                            if (resCode == 0) {
                                Log.i("BjtBusCard", "applyCard: getOrderAndPay success");
                                setPaymentResult(true);
                                orderPayOk = true;
                            } else {
                                Log.w("BjtBusCard", "applyCard: getOrderAndPay failed, errorCode = " + resCode
                                        + ", output = " + resInfo);
                                // On payment failure the code is reported and kept for the return
                                // value, and the applet-manage thread is ended. appletDone is set
                                // and appletLock notified before the interrupt, so a wait on
                                // applet completion returns.
                                setPaymentResult(false);
                                cbPayment.onResult(buildResultBundle(resCode, getOrdernoResponse()));
                                orderPayResCode = resCode;
                                orderPayOk = false;
                                extraOutput[0] = resInfo;
                                if (workerThreads[0] != null && workerThreads[0].isAlive()) {
                                    Log.w("BjtBusCard",
                                            "applyCard: getOrderAndPay failed, terminal the appletManage thread...");
                                    synchronized (appletLock) {
                                        appletDone = true;
                                        appletLock.notifyAll();
                                    }
                                    workerThreads[0].interrupt();
                                }
                            }
                            // Runs for success and failure alike: it marks payment finished, wakes
                            // applyCard's wait on orderPayLock and clears the thread slot.
                            orderPayDone = true;
                            orderPayLock.notifyAll();
                            workerThreads[1] = null;
                        }
                    }
                }
            });
        }
        int res;
        // A state of "2" is handled as an already personalized card. No applet work starts, any
        // running payment thread is ended, the record is synced, and the call returns
        // ERR_CODE_HAD_BEEN_PERSONAL.
        if ("2".equals(getCardInsState())) {
            progressHandler.completeProgress();
            extraOutput[0] = "applyCard: Card has been personal";
            // orderPayDone is set under the lock before the interrupt, so the wait below cannot
            // block on a payment that will no longer report.
            if (workerThreads[1] != null && workerThreads[1].isAlive()) {
                Log.i("BjtBusCard", "applyCard: applet has been personal, terminal the getOrderAndPay thread...");
                synchronized (orderPayLock) {
                    orderPayDone = true;
                    orderPayLock.notifyAll();
                }
                workerThreads[1].interrupt();
            }
            // Blocks only while orderPayDone is false; the stored-order path and the forced stop
            // above have already set it.
            try {
                synchronized (orderPayLock) {
                    if (!orderPayDone) {
                        orderPayLock.wait();
                    }
                }
            } catch (InterruptedException ex) {
                Log.w("BjtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                ex.printStackTrace();
            }
            // Card status is set and the record sent even though the call reports
            // ERR_CODE_HAD_BEEN_PERSONAL.
            setCardStatus("9000");
            SyncFlymeDataManager.addRecordToServer(context, getFlymeID(),
                    BjtBusCard.this);
            res = ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
        } else {
            // Normal path: applet management runs alongside payment. Its callback stores a failure
            // in appletResCode and extraOutput[0], and interrupts the payment thread if that
            // thread is alive.
            setAppletManageParam(buildAppletManageParam());
            appletManage(this.workerThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object resInfo) {
                    synchronized (appletLock) {
                        if (resCode == 0) {
                            Log.i("BjtBusCard", "applyCard: appletManage success");
                        } else {
                            Log.w("BjtBusCard", "applyCard: appletManage failed, errorCode = "
                                    + resCode + ", output = " + resInfo);
                            appletResCode = resCode;
                            extraOutput[0] = resInfo;
                            if (workerThreads[1] != null && workerThreads[1].isAlive()) {
                                Log.w("BjtBusCard",
                                        "applyCard: appletManage failed, terminal the getOrderAndPay thread...");
                                synchronized (appletLock) {
                                    appletDone = true;
                                    appletLock.notifyAll();
                                }
                                workerThreads[1].interrupt();
                            }
                        }
                        // Set on success and on failure, so the main thread's wait on appletLock
                        // ends once the task reports.
                        appletDone = true;
                        appletLock.notifyAll();
                        workerThreads[0] = null;
                    }
                }
            });
            // Waits for applet management first. The payment wait that follows is skipped when
            // applet management failed, because its code is returned anyway.
            try {
                synchronized (appletLock) {
                    if (!appletDone) {
                        appletLock.wait();
                    }
                }
            } catch (InterruptedException ex) {
                Log.w("BjtBusCard", "applyCard: mAppletManageLock InterruptedException");
                ex.printStackTrace();
            }
            try {
                synchronized (orderPayLock) {
                    // For example, if appletManage reported 7, appletResCode is 7 and the flow
                    // moves on without waiting for payment.
                    if (!orderPayDone && appletResCode == 0) {
                        orderPayLock.wait();
                    }
                }
            } catch (InterruptedException ex) {
                Log.w("BjtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                ex.printStackTrace();
            }

            // Personalizes only when both sides succeeded. runPersonalize may set appletResCode,
            // which then decides both the progress outcome and the return value.
            if (orderPayOk && appletResCode == 0) {
                Log.i("BjtBusCard", "person2 starting...");
                boolean personSuccess = runPersonalize(extraOutput);
                if (personSuccess) {
                    Log.i("BjtBusCard", "person success");
                    SyncFlymeDataManager.addRecordToServer(context, getFlymeID(),
                            BjtBusCard.this);
                }
                if (appletResCode == 0) {
                    progressHandler.completeProgress();
                } else {
                    // After a personalize failure personDone stays false, so the progress is
                    // stopped.
                    if (!personDone) {
                        progressHandler.stopProgress();
                    }
                }
                res = appletResCode;
            } else {
                Log.w("BjtBusCard", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = "
                        + appletResCode);
                Log.w("BjtBusCard", "applyCard: appletManage or payment failed, errcode:mGetOrderAndPayResCode = "
                        + orderPayResCode);
                progressHandler.stopProgress();
                // An applet failure wins over a payment failure. With appletResCode 0 and
                // orderPayResCode 12 the result is 12; with appletResCode 3 it is 3, whatever
                // payment did.
                res = (appletResCode == 0) ? orderPayResCode : appletResCode;
            }
        }
        return res;
    }

    /**
     * Runs issueCard with the perso params and blocks until its callback reports; "had been
     * personal" counts as success. A failure goes into appletResCode and extraOutput[0], and the
     * method returns true only while appletResCode is 0.
     */
    private boolean runPersonalize(final Object[] extraOutput) {
        setPersoParam(buildPersoParam());
        ITaskCallback callbackPerson = new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object resInfo) {
                synchronized (personLock) {
                    if (resCode == 0) {
                        Log.i("BjtBusCard", "personAction: person success");
                        personDone = true;
                    } else if (resCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                        Log.i("BjtBusCard", "personAction: Had been personal successfully before. resCode = " + resCode);
                        personDone = true;
                    } else {
                        Log.w("BjtBusCard", "personAction: person failed, errorCode = "
                                + resCode + ", output = " + resInfo);
                        appletResCode = resCode;
                        extraOutput[0] = resInfo;
                    }
                    personLock.notifyAll();
                }
            }
        };
        issueCard(callbackPerson);
        try {
            synchronized (personLock) {
                // On failure personDone stays false; notifyAll ends a wait already begun, and the
                // non-zero appletResCode keeps a later one from starting.
                if (!personDone && appletResCode == 0) {
                    personLock.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the result is then read from appletResCode as it
            // stands.
            e.printStackTrace();
        }
        return appletResCode == 0;
    }

    /**
     * Tops up the card. It checks payType and cardNo, pays (or reuses a stored order number), then
     * runs runTopup. It returns topupResCode, which is 0 on success and otherwise the payment or
     * topup failure code, with a message in extraOutput[0].
     */
    @Override
    public int eCashTopup(final ICardWalletCallback cbPayment,
                          IProgressCallback progressCallback, final Object[] extraOutput) {
        // Resets per-call state. Here orderPayDone means payment succeeded, because a failure
        // leaves it false.
        topupResCode = 0;

        orderPayDone = false;
        topupDone = false;

        if (payType == null) {
            Log.w("BjtBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            extraOutput[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }
        // Like the payType check, this returns before any progress starts.
        if (cardNo == null) {
            Log.w("BjtBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            extraOutput[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            return ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
        }
        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(),
                progressCallback);
        progressHandler.startProgress();
        this.cplc = getCplc();
        GetOrdernoResponse orderResponse = getOrdernoResponse();
        // With a stored order number, the before-pay and completed callbacks are sent back to back
        // and the topup starts without paying.
        if (orderResponse != null && orderResponse.getSnbOrderNo() != null) {
            Log.i("BjtBusCard", "eCashTopup: getOrderAndPay callback before pay");
            cbPayment.onResult(buildStatusBundle(0));
            setPaymentResult(true);
            cbPayment.onResult(buildResultBundle(0, getOrdernoResponse()));
            Log.i("BjtBusCard", "eCashTopup starting...");
            boolean topupSuccess = runTopup(progressHandler, extraOutput);
            if (topupSuccess) {
                Log.i("BjtBusCard", "topup success");
            }
            return topupResCode;
        } else {
            setRequestParams(buildPaymentParams());
            // No thread slots are passed, so this method holds no handle on the payment thread and
            // relies on the callback to end its wait.
            getOrderAndPay(null, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object resInfo) {
                    synchronized (orderPayLock) {
                        if (resCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("BjtBusCard", "eCashTopup: getOrderAndPay callback before pay");
                            cbPayment.onResult(buildStatusBundle(0));
                        } else if (resCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            cbPayment.onResult(buildResultBundle(0, getOrdernoResponse()));
                        } else {
                            // Only 0 sets orderPayDone; a failure stores its code in topupResCode
                            // instead, and both wake the waiter.
                            if (resCode == 0) {
                                Log.i("BjtBusCard", "eCashTopup: getOrderAndPay success");
                                setPaymentResult(true);
                                orderPayDone = true;
                            } else {
                                Log.w("BjtBusCard", "eCashTopup: getOrderAndPay failed, errorCode = "
                                        + resCode + ", output = " + resInfo);
                                topupResCode = resCode;
                                setPaymentResult(false);
                                cbPayment.onResult(buildResultBundle(resCode, getOrdernoResponse()));
                                extraOutput[0] = resInfo;
                            }
                            orderPayLock.notifyAll();
                        }
                    }
                }
            });
        }
        // The topupResCode check keeps this from waiting when the failure was reported before the
        // wait began.
        try {
            synchronized (orderPayLock) {
                if (!orderPayDone && topupResCode == 0) {
                    orderPayLock.wait();
                }
            }
        } catch (InterruptedException ex) {
            Log.w("BjtBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
            ex.printStackTrace();
        }
        // orderPayDone still false here means payment did not succeed, so the progress is stopped
        // and the stored code returned.
        synchronized (orderPayLock) {
            if (!orderPayDone) {
                Log.w("BjtBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + topupResCode);
                progressHandler.stopProgress();
                return topupResCode;
            }
        }
        Log.i("BjtBusCard", "eCashTopup starting...");
        boolean topupSuccess = runTopup(progressHandler, extraOutput);
        if (topupSuccess) {
            Log.i("BjtBusCard", "topup success");
        }
        return topupResCode;
    }

    /**
     * Runs ecashTopup with the topup params and waits for its callback. It then ends the progress:
     * complete on success, stopped on failure. A failure leaves topupDone false and sets
     * topupResCode, which both ends the wait and becomes eCashTopup's return value.
     */
    private boolean runTopup(ProgressHandler progressHandler, final Object[] extraOutput) {
        setTopupParam(buildTopupParam());
        ITaskCallback callbackTopup = new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object resInfo) {
                synchronized (topupLock) {
                    if (resCode == 0) {
                        Log.i("BjtBusCard", "topupAction: topup success");
                        topupDone = true;
                    } else {
                        Log.w("BjtBusCard", "topupAction: topup failed, errorCode = "
                                + resCode + ", output = " + resInfo);
                        topupResCode = resCode;
                        extraOutput[0] = resInfo;
                    }
                    topupLock.notifyAll();
                }
            }
        };
        ecashTopup(callbackTopup);
        try {
            synchronized (topupLock) {
                if (!topupDone && topupResCode == 0) {
                    topupLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (topupResCode == 0) {
            progressHandler.completeProgress();
        } else {
            progressHandler.stopProgress();
        }
        return topupResCode == 0;
    }

    /**
     * Returns 0 without touching the card, the callbacks or the progress.
     */
    @Override
    public int deleteCard(ICardWalletCallback cb,
                          IProgressCallback progressCallback, final Object[] extraOutput) {
        if (Constants.D) {
            Log.d("BjtBusCard", "deleteCard: do nothing");
        }

        return 0;
    }
}
