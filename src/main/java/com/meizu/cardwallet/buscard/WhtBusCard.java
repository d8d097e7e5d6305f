/*
 * Implements a city transit card on the base SNB bus card flow by setting the card's constants and
 * running the apply-card and top-up sequences. Each step (order and payment, applet management,
 * personalization, top-up) is started through a base-class call that reports back through an
 * ITaskCallback. The callback records a result code and a done flag under that step's own lock and
 * calls notifyAll, while the calling thread waits on the same lock. applyCard starts payment
 * first, checks whether the applet is already personalized, runs applet management, waits for
 * both, then personalizes. eCashTopup waits for payment before it starts the top-up.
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

public class WhtBusCard extends BusCardSnb {
    /**
     * Error code from applet management. personAction also writes personalization failures here,
     * so this is the value applyCard returns after personalization.
     */
    private int appletManageResCode;
    /**
     * Slot 0 is the applet-management task and slot 1 the payment task, as used by the callbacks
     * below. Each callback clears its own slot when it finishes and interrupts the other slot's
     * thread if that thread is still alive after a failure.
     */
    private Thread[] appletThreads;
    /**
     * Payment failure code in applyCard. It is returned only when applet management itself
     * succeeded.
     */
    private int getOrderResCode;
    /**
     * Each step has a lock and a done flag. The callback sets the flag and notifies while holding
     * the lock, and the waiter checks the flag under the same lock before it waits, so a notify
     * that arrives before the wait is not lost.
     */
    private Object appletManageLock = new Object();
    private boolean appletManageDone = false;
    private Object getOrderAndPayLock = new Object();
    private boolean getOrderAndPayDone = false;
    private Object cardLock = new Object();
    private boolean cardReady = false;
    /**
     * Separates a payment that ended in success from one that ended through failure or
     * interruption; in both cases getOrderAndPayDone is true.
     */
    private boolean getOrderAndPaySuccess = false;
    private Object personLock = new Object();
    private boolean personDone = false;
    private Object topupLock = new Object();
    private boolean topupDone = false;
    /**
     * Result of eCashTopup: the payment failure code, the top-up failure code, or 0.
     */
    private int topupResCode;

    /**
     * initConfig runs after the base constructor, so this card's values replace the base defaults
     * before any flow is used.
     */
    WhtBusCard(Context context) {
        super(context);
        initConfig();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        setLogPrefix("WhtBusCard: ");
        setType("3");
        setPayChannel("07");
        // aid is sent as appletID in every callback bundle built below.
        this.aid = "A0000053425748544B";
        this.promotionCode = "90000026";
        this.cityCode = "3";
        this.cardName = "武汉通";
        this.spareValue = "武汉通开卡";
        this.spareValue2 = "武汉通圈存";
    }

    @Override
    public Bundle[] buildTransElements(String busType) {
        Bundle[] common = CommonUtils.buildCommonTransElements(busType);
        Bundle[] wht = SztUtils.buildSztTransElements();
        Bundle[] transElements = new Bundle[common.length + wht.length];
        int i = 0;
        int length = common.length;
        int commonIndex = 0;
        while (commonIndex < length) {
            int nextSlot = i + 1;
            transElements[i] = common[commonIndex];
            commonIndex++;
            i = nextSlot;
        }
        // i continues from where the first loop stopped, so the second array is appended rather
        // than overwriting.
        int length2 = wht.length;
        int whtIndex = 0;
        while (whtIndex < length2) {
            int nextSlot = i + 1;
            transElements[i] = wht[whtIndex];
            whtIndex++;
            i = nextSlot;
        }
        return transElements;
    }

    /**
     * Outer bundle carries the status and the payment-completed callback type, and the inner
     * bundle carries the order details. orderNo is null when there is no response, and orderStatus
     * is "2" only if paymentResult is already true, so callers call setPaymentResult before
     * building.
     */
    private Bundle buildOrderBundle(int callbackStatus, GetOrdernoResponse getOrdernoResponse) {
        Bundle bundle = new Bundle();
        bundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        bundle.putString("cardReferenceID", this.getType());
        bundle.putString("appletID", this.aid);
        bundle.putString("orderNo", getOrdernoResponse != null ? getOrdernoResponse.getSnbOrderNo() : null);
        bundle.putString("orderMoney", this.getPaymentMoney());
        bundle.putString("paymentChannel", this.paymentChannel);
        bundle.putString("orderStatus", this.paymentResult ? "2" : "1");
        Bundle result = new Bundle();
        result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        result.putInt("callbackStatus", callbackStatus);
        result.putBundle("result", bundle);
        result.putString("appletID", this.aid);
        result.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return result;
    }

    /**
     * Before-pay notice with a null result, sent ahead of the payment-completed bundle.
     */
    private Bundle buildCallbackBundle(int callbackStatus) {
        Bundle result = new Bundle();
        result.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        result.putInt("callbackStatus", callbackStatus);
        result.putBundle("result", null);
        result.putString("appletID", this.aid);
        result.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return result;
    }

    @Override
    public int applyCard(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object[] outData) {
        this.appletManageResCode = 0;
        this.appletManageDone = false;
        this.getOrderAndPayDone = false;
        this.personDone = false;
        this.getOrderAndPaySuccess = false;
        this.appletThreads = new Thread[2];
        // getApplyCardFee fills fee[0] with the card fee and fee[1] with the promotion flag, as
        // the two setters below use them.
        final String[] fee = new String[2];
        // Checked before the progress bar starts, so an early return leaves no progress shown.
        if (this.payType == null) {
            Log.w("WhtBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            outData[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }
        ProgressHandler barHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        barHandler.startProgress();
        this.cplc = getCplc();
        getApplyCardFee(fee);
        setPromotionFlag(fee[1]);
        setCardfee(fee[0]);
        GetOrdernoResponse getOrdernoResponse = getOrdernoResponse();
        // Without an existing order number, payment runs asynchronously, in parallel with the
        // checks below.
        if (getOrdernoResponse == null || getOrdernoResponse.getSnbOrderNo() == null) {
            setRequestParams(buildPaymentParams());
            getOrderAndPay(this.appletThreads, new ITaskCallback() {
                @Override
                public void onResult(int errorCode, Object output) {
                    if (Constants.debug) {
                        Log.d("WhtBusCard", "getOrderAndPay: resCode = " + errorCode + ", response = " + output);
                    }
                    synchronized (WhtBusCard.this.getOrderAndPayLock) {
                        // -9000: reported before payment, 9000: payment done, 0: order and payment finished
                        if (errorCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("WhtBusCard", "applyCard: getOrderAndPay callback before pay");
                            callback.onResult(WhtBusCard.this.buildCallbackBundle(0));
                        } else if (errorCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            // Payment success only reports the order with its promotion flag. It
                            // does not set the done flag, so waiters keep waiting for the final 0
                            // or error report.
                            WhtBusCard.this.setPaymentResult(true);
                            Bundle bundle = WhtBusCard.this.buildOrderBundle(0, WhtBusCard.this.getOrdernoResponse());
                            bundle.putBoolean("cardPromotionFlag", WhtBusCard.this.getPromotionFlag().equals("1"));
                            callback.onResult(bundle);
                        } else {
                            // On failure the order is reported as failed and applet management is
                            // released: its done flag is set and slot 0 is interrupted, so
                            // applyCard's wait on appletManageLock ends.
                            if (errorCode != 0) {
                                Log.w("WhtBusCard", "applyCard: getOrderAndPay failed, errorCode = " + errorCode + ", output = " + output);
                                WhtBusCard.this.setPaymentResult(false);
                                callback.onResult(WhtBusCard.this.buildOrderBundle(errorCode, WhtBusCard.this.getOrdernoResponse()));
                                WhtBusCard.this.getOrderResCode = errorCode;
                                WhtBusCard.this.getOrderAndPaySuccess = false;
                                outData[0] = output;
                                if (WhtBusCard.this.appletThreads[0] != null && WhtBusCard.this.appletThreads[0].isAlive()) {
                                    Log.w("WhtBusCard", "applyCard: getOrderAndPay failed, terminal the appletManage thread...");
                                    synchronized (WhtBusCard.this.appletManageLock) {
                                        WhtBusCard.this.appletManageDone = true;
                                        WhtBusCard.this.appletManageLock.notifyAll();
                                    }
                                    WhtBusCard.this.appletThreads[0].interrupt();
                                }
                            } else {
                                Log.i("WhtBusCard", "applyCard: getOrderAndPay success");
                                WhtBusCard.this.setPaymentResult(true);
                                WhtBusCard.this.getOrderAndPaySuccess = true;
                            }
                            // The done flag is set for both the success and failure outcomes, then
                            // slot 1 is cleared to show payment no longer runs.
                            WhtBusCard.this.getOrderAndPayDone = true;
                            WhtBusCard.this.getOrderAndPayLock.notifyAll();
                            WhtBusCard.this.appletThreads[1] = null;
                        }
                    }
                }
            });
        } else {
            // An existing order number is treated as already paid, so the done flags are set at
            // once and the later payment wait does not block.
            this.getOrderAndPayDone = true;
            this.getOrderAndPaySuccess = true;
            setPaymentResult(true);
            callback.onResult(buildOrderBundle(0, getOrdernoResponse()));
        }
        // Card instance state "2": the applet has already been personalized
        if ("2".equals(getCardInsState())) {
            barHandler.completeProgress();
            outData[0] = "applyCard: Card has been personal";
            // Any payment task still running is interrupted. getOrderAndPayDone is set and
            // getOrderAndPayLock notified first, so the wait below does not hang on it.
            if (this.appletThreads[1] != null && this.appletThreads[1].isAlive()) {
                Log.i("WhtBusCard", "applyCard: applet has been personal, terminal the getOrderAndPay thread...");
                synchronized (this.getOrderAndPayLock) {
                    this.getOrderAndPayDone = true;
                    this.getOrderAndPayLock.notifyAll();
                }
                this.appletThreads[1].interrupt();
            }
            // Waits for payment to settle even though the card is personalized, so the payment
            // callback has finished before the status and record are written.
            try {
                synchronized (this.getOrderAndPayLock) {
                    if (!this.getOrderAndPayDone) {
                        this.getOrderAndPayLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.w("WhtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }
            // The card is marked with status "9000" and its record is synced, then the
            // personalized code is returned.
            setCardStatus("9000");
            SyncFlymeDataManager.addRecordToServer(this.context, getFlymeID(), this);
            return ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
        }
        // Applet management starts only after the personalized check, so an already-personalized
        // card never reaches it.
        setAppletManageParam(buildAppletManageParam());
        appletManage(this.appletThreads, new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object output) {
                synchronized (WhtBusCard.this.appletManageLock) {
                    if (errorCode == 0) {
                        Log.i("WhtBusCard", "applyCard: appletManage success");
                    } else {
                        Log.w("WhtBusCard", "applyCard: appletManage failed, errorCode = " + errorCode + ", output = " + output);
                        WhtBusCard.this.appletManageResCode = errorCode;
                        outData[0] = output;
                        // On failure the payment task is released: its done flag is set and slot 1
                        // is interrupted.
                        if (WhtBusCard.this.appletThreads[1] != null && WhtBusCard.this.appletThreads[1].isAlive()) {
                            Log.w("WhtBusCard", "applyCard: appletManage failed, terminal the getOrderAndPay thread...");
                            synchronized (WhtBusCard.this.appletManageLock) {
                                WhtBusCard.this.appletManageDone = true;
                                WhtBusCard.this.appletManageLock.notifyAll();
                            }
                            WhtBusCard.this.appletThreads[1].interrupt();
                        }
                    }
                    // Set on success and failure alike, so the wait below always ends once the
                    // callback runs.
                    WhtBusCard.this.appletManageDone = true;
                    WhtBusCard.this.appletManageLock.notifyAll();
                    WhtBusCard.this.appletThreads[0] = null;
                }
            }
        });
        // Applet management is awaited first, because its result decides whether the payment wait
        // is needed.
        try {
            synchronized (this.appletManageLock) {
                if (!this.appletManageDone) {
                    this.appletManageLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("WhtBusCard", "applyCard: mAppletManageLock InterruptedException");
            e.printStackTrace();
        }
        try {
            synchronized (this.getOrderAndPayLock) {
                // The payment wait is skipped when applet management failed, so that failure
                // returns without waiting for payment.
                if (!this.getOrderAndPayDone && this.appletManageResCode == 0) {
                    this.getOrderAndPayLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("WhtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
            e.printStackTrace();
        }
        // Applet-management errors take precedence. For example, if applet management returns 0
        // and payment fails with code X, X is returned; if both fail, the applet-management code
        // is returned.
        if (!this.getOrderAndPaySuccess || this.appletManageResCode != 0) {
            Log.w("WhtBusCard", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = " + this.appletManageResCode);
            Log.w("WhtBusCard", "applyCard: appletManage or payment failed, errcode:mGetOrderAndPayResCode = " + this.getOrderResCode);
            barHandler.stopProgress();
            return this.appletManageResCode == 0 ? this.getOrderResCode : this.appletManageResCode;
        }
        Log.i("WhtBusCard", "person2 starting...");
        // Personalization reports its failures through appletManageResCode, which the code below
        // and the return value read.
        if (personAction(outData)) {
            Log.i("WhtBusCard", "person success");
            SyncFlymeDataManager.addRecordToServer(this.context, getFlymeID(), this);
        }
        // The bar completes only when personalization left the code at 0. Otherwise it stops,
        // unless personDone was set.
        if (this.appletManageResCode == 0) {
            barHandler.completeProgress();
        } else if (!this.personDone) {
            barHandler.stopProgress();
        }
        return this.appletManageResCode;
    }

    /**
     * Starts personalization and blocks until its callback reports. Returns true when
     * appletManageResCode is still 0. An already-personalized result counts as success, because it
     * sets personDone and leaves the code untouched.
     */
    private boolean personAction(final Object[] outData) {
        setPersoParam(buildPersoParam());
        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object output) {
                synchronized (WhtBusCard.this.personLock) {
                    if (errorCode == 0) {
                        Log.i("WhtBusCard", "personAction: person success");
                        WhtBusCard.this.personDone = true;
                    } else if (errorCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                        Log.i("WhtBusCard", "personAction: Had been personal successfully before. resCode = " + errorCode);
                        WhtBusCard.this.personDone = true;
                    } else {
                        Log.w("WhtBusCard", "personAction: person failed, errorCode = " + errorCode + ", output = " + output);
                        WhtBusCard.this.appletManageResCode = errorCode;
                        outData[0] = output;
                    }
                    // Waiters are notified on failure as well, but personDone stays false. The
                    // non-zero appletManageResCode keeps the wait below from starting if it has
                    // not begun yet, and the result is read from it.
                    WhtBusCard.this.personLock.notifyAll();
                }
            }
        });
        try {
            synchronized (this.personLock) {
                if (!this.personDone && this.appletManageResCode == 0) {
                    this.personLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return this.appletManageResCode == 0;
    }

    @Override
    public int eCashTopup(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object[] outData) {
        this.topupResCode = 0;
        this.getOrderAndPayDone = false;
        this.topupDone = false;
        if (this.payType == null) {
            Log.w("WhtBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            outData[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        } else if (this.cardNo == null) {
            Log.w("WhtBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            outData[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            return ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
        } else {
            ProgressHandler barHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
            barHandler.startProgress();
            this.cplc = getCplc();
            GetOrdernoResponse getOrdernoResponse = getOrdernoResponse();
            if (getOrdernoResponse == null || getOrdernoResponse.getSnbOrderNo() == null) {
                setRequestParams(buildPaymentParams());
                // Passed null for the thread array, so nothing here interrupts the payment task.
                getOrderAndPay(null, new ITaskCallback() {
                    @Override
                    public void onResult(int errorCode, Object output) {
                        synchronized (WhtBusCard.this.getOrderAndPayLock) {
                            if (errorCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                                Log.i("WhtBusCard", "eCashTopup: getOrderAndPay callback before pay");
                                callback.onResult(WhtBusCard.this.buildCallbackBundle(0));
                            } else if (errorCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                                WhtBusCard.this.setPaymentResult(true);
                                callback.onResult(WhtBusCard.this.buildOrderBundle(0, WhtBusCard.this.getOrdernoResponse()));
                            } else {
                                // Unlike applyCard, getOrderAndPayDone is set only on success, and
                                // a failure is signalled through a non-zero topupResCode.
                                if (errorCode == 0) {
                                    Log.i("WhtBusCard", "eCashTopup: getOrderAndPay success");
                                    WhtBusCard.this.setPaymentResult(true);
                                    WhtBusCard.this.getOrderAndPayDone = true;
                                } else {
                                    Log.w("WhtBusCard", "eCashTopup: getOrderAndPay failed, errorCode = " + errorCode + ", output = " + output);
                                    WhtBusCard.this.topupResCode = errorCode;
                                    WhtBusCard.this.setPaymentResult(false);
                                    callback.onResult(WhtBusCard.this.buildOrderBundle(errorCode, WhtBusCard.this.getOrdernoResponse()));
                                    outData[0] = output;
                                }
                                WhtBusCard.this.getOrderAndPayLock.notifyAll();
                            }
                        }
                    }
                });
                // Waits only while payment is neither done nor failed; a failure recorded before
                // this point skips the wait.
                try {
                    synchronized (this.getOrderAndPayLock) {
                        if (!this.getOrderAndPayDone && this.topupResCode == 0) {
                            this.getOrderAndPayLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Log.w("WhtBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
                    e.printStackTrace();
                }
                // The flag is checked again under the lock, because the wait also ends after a
                // failure (non-zero topupResCode) or through an interrupt.
                synchronized (this.getOrderAndPayLock) {
                    if (!this.getOrderAndPayDone) {
                        Log.w("WhtBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + this.topupResCode);
                        barHandler.stopProgress();
                        return this.topupResCode;
                    }
                }
            } else {
                // An existing order number counts as paid. The before-pay and payment-completed
                // callbacks are sent in the same order the asynchronous path uses.
                Log.i("WhtBusCard", "eCashTopup: getOrderAndPay callback before pay");
                callback.onResult(buildCallbackBundle(0));
                setPaymentResult(true);
                callback.onResult(buildOrderBundle(0, getOrdernoResponse()));
            }
            Log.i("WhtBusCard", "eCashTopup starting...");
            // The boolean result only controls logging; the caller receives topupResCode, which
            // topupAction may have set.
            if (topupAction(barHandler, outData)) {
                Log.i("WhtBusCard", "topup success");
            }
            return this.topupResCode;
        }
    }

    /**
     * Runs the top-up and blocks until its callback sets topupDone or a non-zero topupResCode. It
     * then completes or stops the progress bar and returns true only for code 0.
     */
    private boolean topupAction(ProgressHandler barHandler, final Object[] outData) {
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object output) {
                synchronized (WhtBusCard.this.topupLock) {
                    if (errorCode == 0) {
                        Log.i("WhtBusCard", "topupAction: topup success");
                        WhtBusCard.this.topupDone = true;
                    } else {
                        Log.w("WhtBusCard", "topupAction: topup failed, errorCode = " + errorCode + ", output = " + output);
                        WhtBusCard.this.topupResCode = errorCode;
                        outData[0] = output;
                    }
                    WhtBusCard.this.topupLock.notifyAll();
                }
            }
        });
        try {
            synchronized (this.topupLock) {
                if (!this.topupDone && this.topupResCode == 0) {
                    this.topupLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A failure code from the top-up callback stops the bar instead of completing it.
        if (this.topupResCode == 0) {
            barHandler.completeProgress();
        } else {
            barHandler.stopProgress();
        }
        return this.topupResCode == 0;
    }

    @Override
    public int deleteCard(ICardWalletCallback callback, IProgressCallback progressCallback, Object[] outData) {
        if (Constants.debug) {
            Log.d("WhtBusCard", "deleteCard: do nothing");
            return 0;
        }
        return 0;
    }
}
