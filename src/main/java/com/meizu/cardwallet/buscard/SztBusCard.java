/*
 * Issues and tops up one transit card type by running the base class's payment and applet tasks
 * and joining them with monitor locks and done flags. applyCard resets its flags, looks up the
 * card fee and either reuses an existing order or starts getOrderAndPay. If the card is already
 * personalized it returns early; otherwise it starts appletManage, waits for both tasks, then
 * personalizes through issueCard and syncs a record. The shared threads array lets each task's
 * callback interrupt the other task on failure. eCashTopup pays (or reuses an order), waits for
 * the payment, then runs ecashTopup through runTopupAction.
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

public class SztBusCard extends BusCardSnb {

    /**
     * Handles passed to getOrderAndPay and appletManage; the appletManage callback clears index 0
     * and the payment callback clears index 1, and each failure path interrupts the other slot if
     * it is still alive.
     */
    private Thread[] threads;

    /**
     * Monitor for appletManageDone; applyCard waits on it and the callbacks notify it.
     */
    private Object appletManageLock = new Object();
    private boolean appletManageDone = false;
    /**
     * Zero while applet management succeeds; also takes personalization's error code, so
     * applyCard's final result can come from either step.
     */
    private int appletManageResCode;

    private Object getOrderAndPayLock = new Object();
    private boolean getOrderAndPayDone = false;
    /**
     * Set only when payment fails in applyCard, and used as the result only when
     * appletManageResCode is zero.
     */
    private int getOrderAndPayResCode;

    private Object reserveLock = new Object();
    private boolean reserveFlag = false;

    /**
     * Becomes true either when an existing order number is found or when the payment task reports
     * 0; it gates personalization.
     */
    private boolean applyPaymentSucceeded = false;

    private Object personLock = new Object();
    /**
     * Set only by the issueCard callback; a prior-personalization code also counts as done.
     */
    private boolean personDone = false;

    private Object topupLock = new Object();
    private boolean topupDone = false;
    /**
     * Holds the failure code of either the payment or the top-up step; eCashTopup returns it, so
     * zero means both succeeded.
     */
    private int topupResCode;

    /**
     * Applies the card-specific configuration after the base constructor has run.
     */
    SztBusCard(Context context) {
        super(context);
        initConfig();
    }

    @Override
    protected void initConfig() {
        // The base configuration runs first, so any of the fields below that it also sets end up
        // with the values assigned here.
        super.initConfig();
        setLogPrefix("SztBusCard: ");
        setPayType("2");
        setPayChannel("07");
        aid = "535A542E57414C4C45542E454E56";
        promotionCode = "90000025";
        cityCode = "2";
        cardName = "\u6df1\u5733\u901a";
        spareValue = "\u6df1\u5733\u901a\u5f00\u5361";
        spareValue2 = "\u6df1\u5733\u901a\u5708\u5b58";
    }

    /**
     * Concatenates the two arrays with the common elements first; for example, 3 common and 2
     * card-specific bundles give a length-5 array with the card-specific ones at indexes 3 and 4.
     */
    @Override
    public Bundle[] buildTransElements(String type) {
        Bundle[] commonElements = CommonUtils.buildCommonTransElements(type);
        Bundle[] sztElements = SztUtils.buildSztTransElements();
        Bundle[] elements = new Bundle[commonElements.length + sztElements.length];

        int index = 0;
        for(Bundle bundle : commonElements) {
            elements[index++] = bundle;
        }
        for(Bundle bundle : sztElements) {
            elements[index++] = bundle;
        }

        return elements;
    }

    /**
     * Builds the payment-completed notification: the order details go in a nested "result" bundle
     * and the outer bundle carries the status code; orderNo is null when no order response exists.
     */
    private Bundle buildPayResultBundle(int errorCode, GetOrdernoResponse response) {
        Bundle payResult = new Bundle();
        payResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        payResult.putString("cardReferenceID", getType());
        payResult.putString("appletID", aid);
        payResult.putString("orderNo", response != null ? response.getSnbOrderNo() : null);
        payResult.putString("orderMoney", getPaymentMoney());
        payResult.putString("paymentChannel", paymentChannel);
        // The order status is "2" once paymentResult is set, and "1" otherwise.
        payResult.putString("orderStatus", paymentResult ? "2" : "1");
        payResult.putString("cardID", promotionCode);

        Bundle callbackResult = new Bundle();
        callbackResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        callbackResult.putInt("callbackStatus", errorCode);
        callbackResult.putBundle("result", payResult);
        callbackResult.putString("appletID", aid);
        callbackResult.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return callbackResult;
    }

    /**
     * Builds the before-pay notification, which carries only the status and a null result bundle.
     */
    private Bundle buildCallbackBundle(int errorCode) {
        Bundle callbackResult = new Bundle();
        callbackResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        callbackResult.putInt("callbackStatus", errorCode);
        callbackResult.putBundle("result", null);
        callbackResult.putString("appletID", aid);
        callbackResult.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return callbackResult;
    }

    /**
     * Blocks the calling thread until payment, applet management and personalization have all
     * finished or one has failed, and returns 0 or the first relevant error code.
     */
    @Override
    public int applyCard(final ICardWalletCallback walletCallback, IProgressCallback progressCallback,
                         final Object[] results) {
        int errorCode = 0;

        // The same object serves repeated calls, so every flag and the thread array are reset
        // before any task starts.
        appletManageResCode = 0;
        appletManageDone = false;
        getOrderAndPayDone = false;
        personDone = false;
        applyPaymentSucceeded = false;
        threads = new Thread[2];

        // Returns before progress starts, so no progress callback fires for this error.
        if(payType == null) {
            Log.w("SztBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            results[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            errorCode = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
            return errorCode;
        }

        // The handler is bound to the main looper, so progress updates are delivered on the main
        // thread.
        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        progressHandler.startProgress();

        cplc = getCplc();

        // Only index 0 (fee) and index 1 (promotion flag) of the lookup result are used here.
        String[] applyCardFee = new String[3];
        getApplyCardFee(applyCardFee);
        setPromotionFlag(applyCardFee[1]);
        setCardfee(applyCardFee[0]);

        GetOrdernoResponse response = getOrdernoResponse();
        // An order number already on record means payment was made earlier, so no payment task
        // starts, threads[1] stays null and the payment-completed bundle is sent at once.
        if(response != null && response.getSnbOrderNo() != null) {
            getOrderAndPayDone = true;
            applyPaymentSucceeded = true;
            setPaymentResult(true);
            walletCallback.onResult(buildPayResultBundle(0, getOrdernoResponse()));
        } else {
            setRequestParams(buildPaymentParams());
            // The callback can fire several times: before-pay and payment-success status only
            // notify the wallet, while 0 or any other code is the final result that marks payment
            // done.
            getOrderAndPay(threads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object obj) {
                    if(Constants.D) Log.d("SztBusCard", "getOrderAndPay: resCode = " + resCode +
                            ", response = " + obj);

                    synchronized (getOrderAndPayLock) {
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("SztBusCard", "applyCard: getOrderAndPay callback before pay");
                            walletCallback.onResult(buildCallbackBundle(0));
                        } else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            Bundle bundle = buildPayResultBundle(0, getOrdernoResponse());
                            // The promotion flag is reported as true only when it equals "1".
                            bundle.putBoolean("cardPromotionFlag", getPromotionFlag().equals("1"));
                            walletCallback.onResult(bundle);
                        } else {
                            if (resCode == 0) {
                                Log.i("SztBusCard", "applyCard: getOrderAndPay success");
                                setPaymentResult(true);
                                applyPaymentSucceeded = true;
                            } else {
                                Log.w("SztBusCard", "applyCard: getOrderAndPay failed, "
                                        + "errorCode = " + resCode + ", output = " + obj);
                                setPaymentResult(false);
                                walletCallback.onResult(buildPayResultBundle(resCode, getOrdernoResponse()));
                                getOrderAndPayResCode = resCode;
                                applyPaymentSucceeded = false;
                                results[0] = obj;

                                // When payment fails, the applet thread is interrupted and anyone
                                // waiting on appletManageLock is released, so applyCard does not
                                // wait for a task whose result no longer matters.
                                if (threads[0] != null && threads[0].isAlive()) {
                                    Log.w("SztBusCard", "applyCard: getOrderAndPay failed, terminal"
                                            + " the appletManage thread...");
                                    synchronized (appletManageLock) {
                                        appletManageDone = true;
                                        appletManageLock.notifyAll();
                                    }
                                    threads[0].interrupt();
                                }
                            }

                            // Done is set for both success and failure, so the waiter in applyCard
                            // always wakes on the final result.
                            getOrderAndPayDone = true;
                            getOrderAndPayLock.notifyAll();

                            // Clearing the slot keeps later isAlive checks from interrupting a
                            // payment task that has already finished.
                            threads[1] = null;
                        }
                    }
                }
            });
        }

        // The applet is already personalized, so install and personalization are skipped. A
        // payment task still running is stopped; otherwise the method waits for the payment
        // result, so that the record sync follows it, and then returns 400405 instead of 0.
        if ("2".equals(getCardInsState())) {
            progressHandler.completeProgress();
            errorCode = ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
            results[0] = "applyCard: Card has been personal";

            // This releases anyone waiting on appletManageLock, interrupts the payment thread and
            // marks payment done, so the wait below does not hang.
            if (threads[1] != null && threads[1].isAlive()) {
                Log.i("SztBusCard", "applyCard: applet has been personal, terminal"
                        + " the getOrderAndPay thread...");
                synchronized (appletManageLock) {
                    appletManageDone = true;
                    appletManageLock.notifyAll();
                }
                threads[1].interrupt();
                synchronized (getOrderAndPayLock) {
                    getOrderAndPayDone = true;
                    getOrderAndPayLock.notifyAll();
                }
            }

            try {
                synchronized (getOrderAndPayLock) {
                    if (!getOrderAndPayDone) {
                        getOrderAndPayLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.w("SztBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            setCardStatus("9000");
            SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
            return errorCode;
        }

        // Applet management starts only after the personalized-state check, so an already
        // personalized card never reaches it.
        setAppletManageParam(buildAppletManageParam());
        appletManage(threads, new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object output) {
                // The payment lock is taken only after appletManageLock is released, because the
                // payment callback takes the locks in the opposite order; holding both here could
                // deadlock.
                boolean releasePayment = false;
                synchronized (appletManageLock) {
                    if (errorCode == 0) {
                        Log.i("SztBusCard", "applyCard: appletManage success");
                    } else {
                        Log.w("SztBusCard", "applyCard: appletManage failed, "
                                + "errorCode = " + errorCode + ", output = " + output);
                        appletManageResCode = errorCode;
                        results[0] = output;

                        if (threads[1] != null && threads[1].isAlive()) {
                            Log.w("SztBusCard", "applyCard: appletManage failed, terminal"
                                    + " the getOrderAndPay thread...");
                            synchronized (appletManageLock) {
                                appletManageDone = true;
                                appletManageLock.notifyAll();
                            }
                            threads[1].interrupt();
                            releasePayment = true;
                        }
                    }

                    // Marked done on success and failure alike, so the waiter below wakes either
                    // way.
                    appletManageDone = true;
                    appletManageLock.notifyAll();

                    threads[0] = null;
                }
                if (releasePayment) {
                    synchronized (getOrderAndPayLock) {
                        getOrderAndPayDone = true;
                        getOrderAndPayLock.notifyAll();
                    }
                }
            }
        });

        // Wait for both the applet management and the payment to finish
        try {
            // Applet management is awaited first and payment second; each task's failure path also
            // marks the other done, so neither wait is left pending.
            synchronized (appletManageLock) {
                if (!appletManageDone) {
                    appletManageLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("SztBusCard", "applyCard: mAppletManageLock InterruptedException");
            e.printStackTrace();
        }

        try {
            synchronized (getOrderAndPayLock) {
                if (!getOrderAndPayDone) {
                    getOrderAndPayLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("SztBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
            e.printStackTrace();
        }

        // Personalization needs both a successful payment and successful applet management.
        if (applyPaymentSucceeded && appletManageResCode == 0) {
            Log.i("SztBusCard", "person2 starting...");

            // personalizeApplet writes a failure into appletManageResCode, so the errorCode read
            // next reflects personalization.
            if(personalizeApplet(results)) {
                Log.i("SztBusCard", "person success");
                SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
            }

            errorCode = appletManageResCode;
            if (errorCode == 0) {
                progressHandler.completeProgress();
            } else if (!personDone) {
                progressHandler.stopProgress();
            }

        } else {
            Log.w("SztBusCard", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = "
                    + appletManageResCode);
            Log.w("SztBusCard", "applyCard: appletManage or payment failed, errcode:mGetOrderAndPayResCode = "
                    + getOrderAndPayResCode);
            progressHandler.stopProgress();

            // The applet error takes priority; for example, applet code 0 with a payment failure
            // returns the payment code, while any non-zero applet code is returned as is, even if
            // payment also failed.
            if(appletManageResCode == 0) {
                errorCode = getOrderAndPayResCode;
            } else {
                errorCode = appletManageResCode;
            }
        }
        return errorCode;
    }

    /**
     * Runs issueCard and blocks until its callback reports; returns true on success or when the
     * applet was already personalized.
     */
    private boolean personalizeApplet(final Object[] results) {
        setPersoParam(buildPersoParam());
        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                synchronized (personLock) {
                    if (errorCode == 0) {
                        Log.i("SztBusCard", "personAction: person success");
                        personDone = true;
                    } else if (errorCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                        Log.i("SztBusCard", "personAction: Had been personal successfully before. resCode = "
                                + errorCode);
                        personDone = true;
                    } else {
                        Log.w("SztBusCard", "personAction: person failed, errorCode = " + errorCode +
                                ", output = " + obj);
                        appletManageResCode = errorCode;
                        results[0] = obj;
                    }

                    // This notifies on failure too. personDone stays false then; the notify ends
                    // a wait already begun, and the non-zero appletManageResCode keeps a later
                    // one from starting.
                    personLock.notifyAll();
                }
            }
        });

        try {
            synchronized (personLock) {
                // The wait is skipped if the callback already ran before this point, whether it
                // succeeded or failed.
                if (!personDone && appletManageResCode == 0) {
                    personLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return appletManageResCode == 0;
    }

    /**
     * Blocks until the payment and the top-up finish, then returns topupResCode, which is 0 only
     * if both succeeded.
     */
    @Override
    public int eCashTopup(final ICardWalletCallback walletCallback, IProgressCallback progressCallback,
                          final Object[] results) {
        int errorCode = 0;

        topupResCode = 0;
        getOrderAndPayDone = false;
        topupDone = false;

        if(payType == null) {
            Log.w("SztBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            results[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            errorCode = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
            return errorCode;
        }

        // A top-up needs an existing card number, which is checked before progress starts.
        if(cardNo == null) {
            Log.w("SztBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            results[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            errorCode = ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
            return errorCode;
        }

        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        progressHandler.startProgress();

        cplc = getCplc();

        GetOrdernoResponse response = getOrdernoResponse();
        // With an existing order, both the before-pay and the payment-completed notifications are
        // sent at once and the top-up runs directly, skipping the payment wait.
        if(response != null && response.getSnbOrderNo() != null) {
            Log.i("SztBusCard", "eCashTopup: getOrderAndPay callback before pay");
            walletCallback.onResult(buildCallbackBundle(0));
            setPaymentResult(true);
            walletCallback.onResult(buildPayResultBundle(0, getOrdernoResponse()));
            Log.i("SztBusCard", "eCashTopup starting...");

            if (runTopupAction(progressHandler, results)) {
                Log.i("SztBusCard", "topup success");
            }

            return topupResCode;
        } else {
            setRequestParams(buildPaymentParams());
            // No thread array is passed, so no handle is stored and nothing here can interrupt the
            // payment task.
            getOrderAndPay(null, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object obj) {
                    synchronized (getOrderAndPayLock) {
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("SztBusCard", "eCashTopup: getOrderAndPay callback before pay");
                            walletCallback.onResult(buildCallbackBundle(0));
                        } else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            walletCallback.onResult(buildPayResultBundle(0, getOrdernoResponse()));
                        } else {
                            if (resCode == 0) {
                                Log.i("SztBusCard", "eCashTopup: getOrderAndPay success");
                                setPaymentResult(true);
                                // Only a final 0 sets the done flag; failure is shown by a
                                // non-zero topupResCode instead.
                                getOrderAndPayDone = true;
                            } else {
                                Log.w("SztBusCard", "eCashTopup: getOrderAndPay failed, "
                                        + "errorCode = " + resCode + ", output = " + obj);
                                topupResCode = resCode;
                                setPaymentResult(false);
                                walletCallback.onResult(buildPayResultBundle(resCode, getOrdernoResponse()));
                                results[0] = obj;
                            }

                            // On failure the flag stays false; notifyAll ends a wait already
                            // begun, the non-zero topupResCode keeps a later one from starting,
                            // and the waiter then reports it.
                            getOrderAndPayLock.notifyAll();
                        }
                    }
                }
            });
        }

        try {
            synchronized (getOrderAndPayLock) {
                if (!getOrderAndPayDone && topupResCode == 0) {
                    getOrderAndPayLock.wait();
                }
            }
        } catch (InterruptedException e) {
            Log.w("SztBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
            e.printStackTrace();
        }

        // Done still false here means the payment failed, so its code is returned and the top-up
        // is skipped.
        synchronized (getOrderAndPayLock) {
            if (!getOrderAndPayDone) {
                Log.w("SztBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + topupResCode);
                progressHandler.stopProgress();
                errorCode = topupResCode;
                return errorCode;
            }
        }

        Log.i("SztBusCard", "eCashTopup starting...");

        if (runTopupAction(progressHandler, results)) {
            Log.i("SztBusCard", "topup success");
        }

        return topupResCode;
    }

    /**
     * Runs ecashTopup, waits for its callback, then completes or stops progress; a failure code is
     * stored in topupResCode, which is shared with eCashTopup.
     */
    private boolean runTopupAction(final ProgressHandler progressHandler, final Object[] results) {
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                synchronized (topupLock) {
                    if (errorCode == 0) {
                        Log.i("SztBusCard", "topupAction: topup success");
                        topupDone = true;
                    } else {
                        Log.w("SztBusCard", "topupAction: topup failed, errorCode = " + errorCode +
                                ", output = " + obj);
                        topupResCode = errorCode;
                        results[0] = obj;
                    }

                    topupLock.notifyAll();
                }
            }
        });

        try {
            synchronized (topupLock) {
                // The wait is skipped if the callback already reported success or failure.
                if (!topupDone && topupResCode == 0) {
                    topupLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(topupResCode == 0) {
            progressHandler.completeProgress();
        } else {
            progressHandler.stopProgress();
        }

        return topupResCode == 0;
    }

    /**
     * Returns success without doing anything and never calls either callback.
     */
    @Override
    public int deleteCard(ICardWalletCallback walletCallback, IProgressCallback progressCallback,
                          Object[] results) {
        if(Constants.D) Log.d("SztBusCard", "deleteCard: do nothing");
        return 0;
    }
}
