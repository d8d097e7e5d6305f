/*
 * Configures a bus card for the Chongqing city code, AID and Alipay channel, and implements card
 * issuing and top-up on top of BusCardSnb's asynchronous tasks. applyCard starts payment
 * (getOrderAndPay) and applet installation (appletManage) side by side and then blocks the caller
 * with wait/notify until both report back. Once both succeed it personalises the card, either way
 * syncing a record to the server. eCashTopup waits for payment and then loads value, while
 * deleteCard always reports success. The result codes, done flags, locks and thread slots are
 * instance fields that each call resets, so one instance should run only one operation at a time.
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

/** Chong Qing Tong (CQT) Bus Card.<br>
 * {@link #deleteCard(ICardWalletCallback, IProgressCallback, Object[])} does nothing. */
public class CqtBusCard extends BusCardSnb{
    /** Constructor for CqtBusCard.
     */
    CqtBusCard(Context context){
        super(context);
        // initConfig runs here after the parent constructor has finished, so the city-specific
        // values it sets are the ones this card uses.
        initConfig();
    }


    /** 在此给一些公共参数赋值.
     */
    @Override
    protected void initConfig(){
        // Calling the parent first keeps its shared defaults, and the assignments below then
        // replace the card-specific ones.
        super.initConfig();
        setLogPrefix("CqtBusCard: ");
        // 设置城市代码
        cityCode = BusConstants.CQT_CITY_CODE;
        /** 支付通道：支付宝。 */
        setPayChannel(BusConstants.PAYMENT_CHANNEL_ALIPAY);
        // 设置 重庆通的 AID
        aid = BusConstants.CQT_AID;
        // The promotion code is taken from the card ID constant, not from a separate promotion
        // value.
        promotionCode = BusConstants.CQT_CARDID;
        cityCode = BusConstants.CQT_CITY_CODE;
        // 设置城市名称
        cardName = "重庆通";
        // Text labels for the card-opening and top-up transactions of this card.
        spareValue = "重庆通开卡";
        spareValue2 = "重庆通圈存";

    }


    @Override
    public Bundle[] buildTransElements(String orderNo) {
        // The transaction elements are the common ones for this order number followed by the fixed
        // ones from SztUtils, in that order.
        Bundle[] common = CommonUtils.buildCommonTransElements(orderNo);
        Bundle[] szt = SztUtils.buildSztTransElements();
        // With 3 common and 2 fixed bundles the array has 5 slots: indexes 0–2 hold the common
        // bundles and 3–4 the fixed ones.
        Bundle[] transData = new Bundle[common.length + szt.length];
        int i = 0;
        for (Bundle bundle : common) {
            transData[i++] = bundle;
        }
        for (Bundle bundle : szt) {
            transData[i++] = bundle;
        }
        return transData;
    }


    /**
     * Builds the payment-completed callback payload: an outer bundle with the status, owner,
     * applet ID and callback type, wrapping an inner "result" bundle with the order details.
     */
    private Bundle buildOrderResultBundle(int callbackStatus, GetOrdernoResponse response){
        Bundle result = new Bundle();
        // The owner value is fixed at 1 and written both to the inner result and to the outer
        // bundle.
        int       appletSpTsmOwner  = 1;
        result.putInt("appletSpTsmOwner", appletSpTsmOwner);
        result.putString("cardReferenceID", getType());
        result.putString("appletID", aid);
        // A missing response still yields a bundle, just with a null order number.
        result.putString("orderNo", response != null ? response.getSnbOrderNo() : null);
        result.putString("orderMoney", getPaymentMoney());

        result.putString("paymentChannel", payChannel);
        // The status comes from the payment result set just before, so callers call
        // setPaymentResult first: after setPaymentResult(false) a failure bundle reports "1", and
        // after true it reports "2".
        result.putString("orderStatus", paymentResult ? "2" : "1");

        Bundle orderSyncBundle = new Bundle();
        orderSyncBundle.putInt("appletSpTsmOwner", appletSpTsmOwner);
        orderSyncBundle.putInt("callbackStatus", callbackStatus);
        orderSyncBundle.putBundle("result", result);
        orderSyncBundle.putString("appletID", aid);
        orderSyncBundle.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return orderSyncBundle;
    }


    /**
     * Builds the before-pay notice, which carries no order details, so "result" is null.
     */
    private Bundle buildCallbackBundle(int callbackStatus){
        int       appletSpTsmOwner  = 1;

        Bundle orderSyncBundle = new Bundle();
        orderSyncBundle.putInt("appletSpTsmOwner", appletSpTsmOwner);
        orderSyncBundle.putInt("callbackStatus", callbackStatus);
        orderSyncBundle.putBundle("result", null);
        orderSyncBundle.putString("appletID", aid);
        orderSyncBundle.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return orderSyncBundle;
    }


    /**
     * State shared between the calling thread and the task callbacks. Each done flag is read and
     * written while holding its matching lock, so a notify that fires before the caller starts
     * waiting is not lost.
     */
    private int appletManageResCode;
    private int getOrderAndPayResCode;
    private boolean appletManageDone;
    private boolean getOrderAndPayDone;
    private boolean personDone;
    private boolean spareFlag;
    private boolean paymentSuccess;
    private Object appletManageLock = new Object();
    private Object getOrderAndPayLock = new Object();
    private Object spareLock = new Object();
    private Object personLock = new Object();
    /**
     * Slot 0 holds the appletManage worker and slot 1 the getOrderAndPay worker. Each callback
     * clears its own slot when it finishes, so the isAlive checks only interrupt a task that is
     * still running.
     */
    private Thread threads[];

    /**
     * Issues the card and returns 0 on success, or the first failing step's error code. output[0]
     * receives the failure message or response.
     */
    @Override
    public int applyCard(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object []output){
        // Resets the per-call flags so that results left over from an earlier call cannot end the
        // waits below early.
        appletManageResCode = 0;
        appletManageDone = false;
        getOrderAndPayDone = false;
        personDone = false;
        paymentSuccess = false;
        threads = new Thread[2];
        int ret = 0;
        final ProgressHandler mProgressHandler;
        // Without a pay type nothing is started: the progress bar never begins and only the error
        // code and message come back.
        if (payType == null) {
            Log.w("CqtBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            output[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            ret = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        } else {
            /** progress */
            mProgressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
            mProgressHandler.startProgress();

            this.cplc = getCplc();
            String arr[] = new String[2];
            // arr[0] receives the card fee and arr[1] the promotion flag, which are stored through
            // the setters below.
            getApplyCardFee(arr);
            setPromotionFlag(arr[1]);
            // 设置发卡费
            setCardfee(arr[0]);

            {
                GetOrdernoResponse order = getOrdernoResponse();
                // An order number that is already stored means payment is already done, so payment
                // is marked as done and successful without starting getOrderAndPay.
                if (order != null && order.getSnbOrderNo() != null) {
                    // the order has been paid already
                    getOrderAndPayDone = true;
                    paymentSuccess = true;
                    setPaymentResult(true);
                    callback.onResult(buildOrderResultBundle(0,  getOrdernoResponse()));
                } else {
                    setRequestParams(buildPaymentParams());
                    // The payment callback can fire more than once: for the before-pay notice, for
                    // the payment-success notice, and for the final result. Only the final result
                    // ends the wait.
                    getOrderAndPay(threads, new ITaskCallback() {
                        @Override
                        public void onResult(int resCode, Object response) {
                            if(Constants.debug) Log.d("CqtBusCard", "getOrderAndPay: resCode = "+resCode+", response = "+response);
                            synchronized (getOrderAndPayLock) {
                                // The before-pay and payment-success codes only forward bundles to
                                // the caller. They leave getOrderAndPayDone unset, so applyCard
                                // keeps waiting.
                                if(resCode == ErrorCode.CALLBACK_BEFORE_PAY){
                                    // Need to return callback bundle with status code 0.
                                    Log.i("CqtBusCard", "applyCard: getOrderAndPay callback before pay");
                                    callback.onResult(buildCallbackBundle(0));

                                }else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS){
                                    setPaymentResult(true);
                                    Bundle result = buildOrderResultBundle(0, getOrdernoResponse());
                                    // cardPromotionFlag is true only when the stored promotion
                                    // flag is exactly "1".
                                    result.putBoolean("cardPromotionFlag", getPromotionFlag().equals("1"));
                                    callback.onResult(result);
                                }else{
                                    if (resCode == 0) {
                                        Log.i("CqtBusCard", "applyCard: getOrderAndPay success");
                                        setPaymentResult(true);
                                        paymentSuccess = true;
                                    } else {
                                        Log.w("CqtBusCard", "applyCard: getOrderAndPay failed, errorCode = " + resCode + ", output = " + response);
                                        setPaymentResult(false);
                                        callback.onResult(buildOrderResultBundle(resCode, getOrdernoResponse()));

                                        getOrderAndPayResCode = resCode;
                                        paymentSuccess = false;
                                        output[0] = response;
                                        // When payment fails, a still-running appletManage task is
                                        // no longer useful. Setting appletManageDone releases
                                        // applyCard's wait on appletManageLock before the thread
                                        // is interrupted.
                                        if (threads[0] != null && threads[0].isAlive()) {
                                            Log.w("CqtBusCard", "applyCard: getOrderAndPay failed, terminal the appletManage thread...");
                                            synchronized (appletManageLock){
                                                appletManageDone = true;
                                                appletManageLock.notifyAll();
                                            }
                                            threads[0].interrupt();
                                        }
                                    }
                                    // Set on both success and failure, so the waiting caller
                                    // always wakes once the final result arrives.
                                    getOrderAndPayDone = true;
                                    getOrderAndPayLock.notifyAll();
                                    threads[1] = null;
                                }
                            }
                        }
                    });
                }
            }

            // Card state "2" means the applet is already personalised. Payment is stopped, status
            // "9000" is recorded, a record is synced, and ERR_CODE_HAD_BEEN_PERSONAL is returned
            // without installing anything.
            if ("2".equals(getCardInsState())) {
                mProgressHandler.completeProgress();
                output[0] = "applyCard: Card has been personal";

                // A payment still in progress is marked done and interrupted so that the wait
                // below returns at once.
                if (threads[1] != null && threads[1].isAlive()) {
                    Log.i("CqtBusCard", "applyCard: applet has been personal, terminal the getOrderAndPay thread...");
                    synchronized (getOrderAndPayLock){
                        getOrderAndPayDone = true;
                        getOrderAndPayLock.notifyAll();
                    }
                    threads[1].interrupt();
                }
                // The done flag is checked under the lock, so if the callback has already finished
                // the caller does not block.
                try {
                    synchronized (getOrderAndPayLock) {
                        if (!getOrderAndPayDone)
                            getOrderAndPayLock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.w("CqtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                    e.printStackTrace();
                }
                setCardStatus("9000");
                SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);

                ret = ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
            }else {

                // Installation runs on its own while payment proceeds. A failure here records the
                // code, stores the response in output[0] and interrupts the payment thread.
                setAppletManageParam(buildAppletManageParam());
                // use threads[0] representing appletManage
                appletManage(threads, new ITaskCallback() {
                    @Override
                    public void onResult(int key, Object result) {
                        synchronized (appletManageLock) {
                            if (key == 0) {
                                Log.i("CqtBusCard", "applyCard: appletManage success");
                            } else {
                                Log.w("CqtBusCard", "applyCard: appletManage failed, errorCode = " + key + ", output = " + result);

                                appletManageResCode = key;
                                output[0] = result;

                                if (threads[1] != null && threads[1].isAlive()) {
                                    Log.w("CqtBusCard", "applyCard: appletManage failed, terminal the getOrderAndPay thread...");
                                    synchronized (appletManageLock){
                                        appletManageDone = true;
                                        appletManageLock.notifyAll();
                                    }
                                    threads[1].interrupt();
                                }
                            }
                            appletManageDone = true;
                            appletManageLock.notifyAll();
                            threads[0] = null;
                        }
                    }
                });

                // Blocks until appletManage reports back, or until a payment failure marks it
                // done.
                try {
                    synchronized (appletManageLock) {
                        if (!appletManageDone)
                            appletManageLock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.w("CqtBusCard", "applyCard: mAppletManageLock InterruptedException");
                    e.printStackTrace();
                }

                // The caller waits for payment only while installation has succeeded. If
                // installation failed, its error code is returned, so there is no need to wait for
                // payment.
                try {
                    synchronized (getOrderAndPayLock) {
                        if (!getOrderAndPayDone && appletManageResCode == 0)
                            getOrderAndPayLock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.w("CqtBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                    e.printStackTrace();
                }

                /** appletManage and getOrderAndPay are done. */
                if (paymentSuccess && appletManageResCode == 0) {
                    Log.i("CqtBusCard", "person2 starting...");
                    // doPerson stores a personalisation failure in appletManageResCode, so the
                    // return value below also covers that step.
                    if(doPerson(output)) {
                        Log.i("CqtBusCard", "person success");
                        // 发卡成功后，调用同步接口，上云申请流水
                        SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
                    }
                    // The bar completes when everything succeeded. On a failure it is stopped only
                    // if personalisation never finished.
                    if(appletManageResCode == 0) mProgressHandler.completeProgress();
                    else if(!personDone) mProgressHandler.stopProgress();
                    ret = appletManageResCode;
                } else {
                    Log.w("CqtBusCard", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = " + appletManageResCode);
                    Log.w("CqtBusCard", "applyCard: appletManage or payment failed, errcode:mGetOrderAndPayResCode = " + getOrderAndPayResCode);
                    mProgressHandler.stopProgress();
                    // If installation succeeded but payment failed with code X, X is returned. If
                    // installation failed with Y, Y is returned whatever the payment result.
                    ret = appletManageResCode == 0 ? getOrderAndPayResCode : appletManageResCode;
                }
            }
        }
        return ret;
    }

    /**
     * Runs the issueCard task and blocks until it reports. Returns true when personalisation
     * succeeded or had already been done before, and false otherwise, with the error code left in
     * appletManageResCode.
     */
    private boolean doPerson(final Object[] output) {
        setPersoParam(buildPersoParam());
        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int key, Object result) {
                synchronized (personLock) {
                    if (key == 0) {
                        Log.i("CqtBusCard", "personAction: person success");
                        personDone = true;
                    } else if(key == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL){
                        Log.i("CqtBusCard", "personAction: Had been personal successfully before. resCode = "+key);
                        personDone = true;
                    }else {
                        Log.w("CqtBusCard", "personAction: person failed, errorCode = " + key + ", output = " + result);
                        appletManageResCode = key;
                        output[0] = result;
                    }
                    // The notify is sent on every outcome. The waiter decides what happened from
                    // personDone or a nonzero code.
                    personLock.notifyAll();
                }
            }
        });

        // The wait ends on success (personDone) or on failure (a nonzero appletManageResCode). If
        // the callback already ran, both checks are made under the lock and no wait happens.
        try {
            synchronized (personLock) {
                if (!personDone && appletManageResCode == 0)
                    personLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A success through either key leaves the code at 0.
        return appletManageResCode==0;
    }

    /**
     * State for the top-up task, shared by eCashTopup and topupWithProgress. topupResCode also
     * carries a payment failure code in eCashTopup.
     */
    private Object topupLock = new Object();
    private int topupResCode;
    private boolean topupDone;

    /**
     * @param progressCallback : 进度条回调
     * @return 圈存成功返回0, 否则返回错误码
     */
    @Override
    public int eCashTopup(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object[] output) {
        int ret = 0;
        // Returns 0 on a successful top-up or the error code of the failing step, with the message
        // in output[0].
        topupResCode = 0;
        getOrderAndPayDone = false;
        topupDone = false;

        if (payType == null) {
            Log.w("CqtBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            output[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            ret = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        } else if (cardNo == null) {
            Log.w("CqtBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            output[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            ret = ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
        } else {
            /** progress */
            ProgressHandler mProgressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
            mProgressHandler.startProgress();

            this.cplc = getCplc();

            {
                GetOrdernoResponse order = getOrdernoResponse();
                // With an order already stored, the caller receives both the before-pay and
                // payment-completed bundles, and the top-up runs at once without a new payment.
                if (order != null && order.getSnbOrderNo() != null) {
                    // the order has been paid already
                    Log.i("CqtBusCard", "eCashTopup: getOrderAndPay callback before pay");
                    callback.onResult(buildCallbackBundle(0));

                    setPaymentResult(true);
                    callback.onResult(buildOrderResultBundle(0,  getOrdernoResponse()));

                    Log.i("CqtBusCard", "eCashTopup starting...");
                    if(topupWithProgress(mProgressHandler, output)){
                        Log.i("CqtBusCard", "topup success");
                    }
                    ret = topupResCode;
                    return ret;
                }
            }


            setRequestParams(buildPaymentParams());
            // No thread array is passed, because the top-up has no parallel task that a payment
            // failure would need to interrupt.
            getOrderAndPay(null, new ITaskCallback() {
                    @Override
                    public void onResult(int resCode, Object response) {
                        synchronized (getOrderAndPayLock) {
                            if(resCode == ErrorCode.CALLBACK_BEFORE_PAY){
                                // Need to return callback bundle with status code 0.
                                Log.i("CqtBusCard", "eCashTopup: getOrderAndPay callback before pay");
                                callback.onResult(buildCallbackBundle(0));
                            }else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS){
                                setPaymentResult(true);
                                callback.onResult(buildOrderResultBundle(0, getOrdernoResponse()));
                            }else{
                                if (resCode == 0) {
                                    Log.i("CqtBusCard", "eCashTopup: getOrderAndPay success");
                                    setPaymentResult(true);
                                    // Here the done flag is set only on success. A failure leaves
                                    // it false and makes topupResCode nonzero, and the check after
                                    // the wait relies on that.
                                    getOrderAndPayDone = true;
                                } else {
                                    Log.w("CqtBusCard", "eCashTopup: getOrderAndPay failed, errorCode = " + resCode + ", output = " + response);
                                    topupResCode = resCode;
                                    setPaymentResult(false);
                                    callback.onResult(buildOrderResultBundle(resCode, getOrdernoResponse()));

                                    output[0] = response;
                                }
                                // The notify is skipped for the before-pay and payment-success
                                // notices, so only the final result wakes the caller.
                                getOrderAndPayLock.notifyAll();
                            }
                        }
                    }
                });

                // The caller blocks until payment succeeds or fails, and does not wait if the
                // callback has already run.
                try {
                    synchronized (getOrderAndPayLock) {
                        if (!getOrderAndPayDone && topupResCode == 0) getOrderAndPayLock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.w("CqtBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
                    e.printStackTrace();
                }

                synchronized (getOrderAndPayLock) {
                // A done flag that is still false means payment failed or was interrupted. The
                // progress bar stops and the payment error code is returned without a top-up.
                if (!getOrderAndPayDone) {
                    Log.w("CqtBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + topupResCode);
                    mProgressHandler.stopProgress();
                    ret = topupResCode;
                    return ret;
                }
                }

                Log.i("CqtBusCard", "eCashTopup starting...");
                if(topupWithProgress(mProgressHandler, output)){
                    Log.i("CqtBusCard", "topup success");
                }
            // topupResCode is 0 only if both payment and top-up succeeded.
            ret = topupResCode;
        }

        return ret;
    }


    /**
     * Starts the ecashTopup task with the built parameters, blocks until it reports back, then
     * completes or stops the progress bar. Returns true when topupResCode is still 0.
     */
    private boolean topupWithProgress(final ProgressHandler mProgressHandler, final Object[] output) {
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int key, Object result) {
                synchronized (topupLock) {
                    if (key == 0) {
                        Log.i("CqtBusCard", "topupAction: topup success");
                        topupDone = true;
                    } else {
                        Log.w("CqtBusCard", "topupAction: topup failed, errorCode = " + key + ", output = " + result);
                        topupResCode = key;
                        output[0] = result;
                    }
                    topupLock.notifyAll();
                }
            }
        });
        try {
            synchronized (topupLock) {
                // The caller waits until the top-up is done or has set a nonzero code.
                if (!topupDone && topupResCode == 0) topupLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A payment error set earlier also lands here, but this method is only reached after
        // payment succeeded.
        if (topupResCode == 0) {
            mProgressHandler.completeProgress();
        }else{
            mProgressHandler.stopProgress();
        }
        return topupResCode == 0;
    }


    /**
     * Always returns 0 without touching the card or invoking either callback.
     */
    @Override
    public int deleteCard(final ICardWalletCallback callback, final IProgressCallback progressCallback, Object[] output) {
        if(Constants.debug) Log.d("CqtBusCard", "deleteCard: do nothing");
        return 0;
    }

}
