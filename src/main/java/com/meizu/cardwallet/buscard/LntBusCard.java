/*
 * Drives issuing and topping up one transit card by combining a payment step with applet work,
 * using methods inherited from the base class. applyCard starts payment and applet management side
 * by side. Each reports through a callback that sets a done flag under its own lock and notifies,
 * while the calling thread waits on those locks; only when both pass does it personalise the card
 * and send the record to the server. eCashTopup pays first and then tops up, waiting the same way.
 * Results reach the wallet as Bundles and the caller as an int code, with a message in
 * errorOut[0].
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
import com.meizu.cardwallet.buscard.utils.LntUtils;
import com.meizu.cardwallet.buscard.utils.SztUtils;
import com.meizu.cardwallet.data.snbdata.GetOrdernoResponse;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.utils.ProgressHandler;
import com.meizu.cardwallet.utils.SyncFlymeDataManager;

/**
 * 岭南通卡片管理类
 */
public class LntBusCard extends BusCardSnb {

    /**
     * Pairs with mAppletManageDone: the applet-management callback sets the flag and notifies, and
     * applyCard waits on this lock until it is set.
     */
    private Object mAppletManageLock = new Object();    //锁
    private boolean mAppletManageDone = false;  //发卡是否完成的标志位

    /**
     * Pairs with mGetOrderAndPayDone. In applyCard the flag means the payment finished either way,
     * while in eCashTopup it is set only on success.
     */
    private Object mGetOrderAndPayLock = new Object();    //锁
    private boolean mGetOrderAndPayDone = false;

    private Object mIssueSLE4428Lock = new Object();    //锁
    private boolean mIssueSLE4428Done = false;  //发卡是否完成的标志位
    /**
     * True only when the payment ended with code 0 or an order number already existed; applyCard
     * personalises the card only when it is true.
     */
    private boolean mResult = false;

    /**
     * mPersoDone is set by the issueCard callback for code 0 or ERR_CODE_HAD_BEEN_PERSONAL;
     * applyCard also reads it to choose between completing and stopping the progress.
     */
    private Object mPersoLock = new Object();    //锁
    private boolean mPersoDone = false;  //发卡是否完成的标志位

    /**
     * mEcashTopupDone is set on every final top-up result, so the wait in topupAction always has a
     * flag to end on.
     */
    private Object mEcashTopupLock = new Object();    //锁
    private boolean mEcashTopupDone = false;


    /**
     * Holds the applet-management failure code, and later a personalisation failure code;
     * applyCard returns it.
     */
    private int mAppletManageResCode;
    /**
     * Payment failure code; applyCard returns it only when applet management returned 0.
     */
    private int mGetOrderAndPayResCode;
    /**
     * Holds either the payment failure or the top-up failure in eCashTopup; 0 means both passed.
     */
    private int mEcashTopupResCode;
    /**
     * The callbacks treat slot 0 as the applet-management thread and slot 1 as the payment thread.
     * Each callback clears its own slot when done and interrupts the other thread on failure.
     */
    private Thread[] mThreads;

    /**
     * initConfig runs right after the base constructor, so type, channel, aid and names are in
     * place before cityCode and promotionCode are stored.
     */
    LntBusCard(Context appContext, String cityCode, String promotionCode){
        super(appContext);
        initConfig();
        this.cityCode = cityCode;
        this.promotionCode = promotionCode;
    }

    @Override
    protected void initConfig(){
        // The base settings come first so the values set below override any it sets.
        super.initConfig();
        setLogPrefix("LntBusCard: ");
        // getType later returns this value, and buildPaymentBundle sends it as cardReferenceID.
        setType("5");
        setPayChannel("07");

        // Sent as appletID in every callback bundle this class builds.
        aid = "5943542E55534552";
        cardName         = "岭南通";
        spareValue         = "岭南通开卡";
        spareValue2        = "岭南通圈存";
    }


    /**
     * Concatenates the common, Szt and Lnt element arrays, in that order, into one array sized by
     * their total. For example, lengths 3, 2 and 1 give 6 entries: common at 0 to 2, Szt at 3 and
     * 4, Lnt at 5. Only the common builder receives the order number.
     */
    @Override
    public Bundle[] buildTransElements(String ordernoResponse) {
        String snbOrderNo = ordernoResponse;
        Bundle[] bundlesComm = CommonUtils.buildCommonTransElements(snbOrderNo);
        Bundle[] bundlesSzt = SztUtils.buildSztTransElements();
        Bundle[] bundlesLnt = LntUtils.buildSztTransElements();
        int iLenTrans = bundlesComm.length + bundlesSzt.length + bundlesLnt.length;
        Bundle[] bundles = new Bundle[iLenTrans];

        // index carries over across the three loops, so each array starts where the previous one
        // ended.
        int index = 0;
        for (Bundle bundle : bundlesComm){
            bundles[index++] = bundle;
        }
        for (Bundle bundle : bundlesSzt){
            bundles[index++] = bundle;
        }
        for (Bundle bundle : bundlesLnt){
            bundles[index++] = bundle;
        }
        return bundles;
    }

    /**
     * Builds the payment-completed callback: an outer Bundle with the status code and callback
     * type, wrapping a result Bundle with owner, card type, aid, order number, amount and channel.
     * orderStatus is "2" when getPaymentResult is true and "1" otherwise, so the payment result
     * must be set before building.
     */
    private Bundle buildPaymentBundle(int resCode, GetOrdernoResponse resp){
        Bundle  paymentResult = new Bundle();
        paymentResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        paymentResult.putString("cardReferenceID", getType());
        paymentResult.putString("appletID",        aid);
        // With no response the order number is stored as null.
        paymentResult.putString("orderNo",         resp != null ? resp.getSnbOrderNo() : null);
        paymentResult.putString("orderMoney",      getPaymentMoney());
        paymentResult.putString("paymentChannel",  paymentChannel);
        paymentResult.putString("orderStatus",     getPaymentResult() ? "2" : "1");
        Bundle applyCardResult = new Bundle();
        applyCardResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        applyCardResult.putInt("callbackStatus",   resCode);
        applyCardResult.putBundle("result", paymentResult);
        applyCardResult.putString("appletID",      aid);
        applyCardResult.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return applyCardResult;
    }

    /**
     * Builds the before-pay notice, with the same owner, status and aid keys as the payment bundle
     * but a null result.
     */
    private Bundle buildCallbackBundle(int resCode){
        Bundle applyCardResult = new Bundle();
        applyCardResult.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        applyCardResult.putInt("callbackStatus",   resCode);
        applyCardResult.putBundle("result", null);
        applyCardResult.putString("appletID",      aid);
        applyCardResult.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return applyCardResult;
    }

    /**
     * Returns 0 on success or an error code, with the message in errorOut[0], so errorOut needs at
     * least one slot. The flags are reset first so every wait in this call starts from fresh
     * state.
     */
    @Override
    public int applyCard(final ICardWalletCallback callback, IProgressCallback pCallback, final Object[] errorOut){
        int ret = 0;
        mAppletManageResCode     = 0;
        mAppletManageDone        = false;
        mGetOrderAndPayDone      = false;
        mPersoDone               = false;
        mResult                  = false;
        mThreads                 = new Thread[2];

        // Without payType the method returns before any progress is shown or any request is made.
        if(payType == null){
            ret = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
            Log.w("LntBusCard", "applyCard: payType is null, please select a  payType, apply or topup");
            errorOut[0] = "applyCard: payType is null, please select a  payType (PAY_TYPE_APPLY)";
            return ret;
        }
        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), pCallback);
        progressHandler.startProgress();
        cplc = getCplc();
        String[] result = new String[3];
        // getApplyCardFee fills result[0] with the card fee and result[1] with the promotion flag.
        getApplyCardFee(result);
        String promotionFlag = result[1];
        setPromotionFlag(promotionFlag);
        setCardfee(result[0]);

        // An existing order number means payment already went through, so no new payment starts.
        // Payment is marked done and successful, and the wallet gets a payment-completed bundle
        // with status 0.
        GetOrdernoResponse resp = getOrdernoResponse();
        if(resp != null && resp.getSnbOrderNo() != null){
            mGetOrderAndPayDone = true;
            mResult = true;
            setPaymentResult(true);
            callback.onResult(buildPaymentBundle(0, getOrdernoResponse()));
        }else {
            setRequestParams(buildPaymentParams());
            // This callback can run several times. Before-pay and payment-success notices only
            // forward bundles; only a final code, 0 or a failure, marks payment done and wakes the
            // waiters.
            getOrderAndPay(mThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object output) {
                    if(Constants.debug) Log.d("LntBusCard", "getOrderAndPay: resCode = " + resCode + ", response = " +output);
                    synchronized (mGetOrderAndPayLock) {
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY) {
                            Log.i("LntBusCard", "applyCard: getOrderAndPay callback before pay");
                            callback.onResult(buildCallbackBundle(0));
                        }else
                        if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS) {
                            setPaymentResult(true);
                            Bundle result = buildPaymentBundle(0, getOrdernoResponse());
                            // cardPromotionFlag is true only when the promotion flag is exactly
                            // "1".
                            result.putBoolean("cardPromotionFlag", getPromotionFlag().equals("1"));
                            callback.onResult(result);
                        }else {
                            if (resCode == 0) {
                                Log.i("LntBusCard", "applyCard: getOrderAndPay success");
                                setPaymentResult(true);
                                mResult = true;
                            } else {
                                // On failure the wallet gets the failure bundle and a running
                                // applet-management step is stopped: its done flag is set so
                                // applyCard's wait ends, then its thread is interrupted.
                                Log.w("LntBusCard", "applyCard: getOrderAndPay failed, errorCode = " + resCode + ", output = " + output);
                                setPaymentResult(false);
                                callback.onResult(buildPaymentBundle(resCode, getOrdernoResponse()));
                                mGetOrderAndPayResCode = resCode;
                                mResult = false;
                                errorOut[0] = output;
                                //有异常，需要终止后续操作
                                if(mThreads[0] != null && mThreads[0].isAlive()) {
                                    Log.w("LntBusCard", "applyCard: getOrderAndPay failed, terminal the appletManage thread...");
                                    synchronized (mAppletManageLock) {
                                        mAppletManageDone = true;
                                        mAppletManageLock.notifyAll();
                                    }
                                    mThreads[0].interrupt();
                                }
                            }
                            // Set on both outcomes, so here the flag means finished, not
                            // succeeded; mResult carries the outcome.
                            mGetOrderAndPayDone = true;
                            mGetOrderAndPayLock.notifyAll();
                            // Clearing slot 1 keeps the applet-management callback from
                            // interrupting a payment thread that has already reported.
                            mThreads[1]              = null;
                        }
                    }
                }
            });
        }

        // State "2" means the card is already personalised. Applet management is skipped, and a
        // running payment is stopped before the card status is set and the record is synced.
        if("2".equals(getCardInsState())){
            progressHandler.completeProgress();
            errorOut[0] = "applyCard: Card has been personal";
            // This code is returned even though the card status and server record are updated
            // below.
            ret = ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
            if(mThreads[1] != null && mThreads[1].isAlive()) {
                Log.i("LntBusCard", "applyCard: applet has been personal, terminal the getOrderAndPay thread...");
                synchronized (mGetOrderAndPayLock) {
                    mGetOrderAndPayDone = true;
                    mGetOrderAndPayLock.notifyAll();
                }
                mThreads[1].interrupt();
            }
            //如果已个性化，需要等待另一个线程处理完成
            try {
                // If no payment thread was running and no final code has arrived yet, this waits
                // until the payment callback reports.
                synchronized (mGetOrderAndPayLock) {
                    if (!mGetOrderAndPayDone)
                        mGetOrderAndPayLock.wait();
                }
            } catch (InterruptedException e) {
                Log.w("LntBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }
            setCardStatus("9000");
            SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
        } else {
            // The applet-management callback mirrors the payment one. On failure it stores the
            // code and message and interrupts a live payment thread.
            setAppletManageParam(buildAppletManageParam());
            appletManage(mThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object output) {
                    synchronized (mAppletManageLock) {
                        if(resCode == 0){
                            Log.i("LntBusCard", "applyCard: appletManage success");
                        }else{
                            Log.w("LntBusCard", "applyCard: appletManage failed, errorCode = " + resCode + ", output = " + output);
                            mAppletManageResCode = resCode;
                            errorOut[0] = output;
                            //有异常，需要终止后续操作
                            if(mThreads[1] != null && mThreads[1].isAlive()) {
                                Log.w("LntBusCard", "applyCard: appletManage failed, terminal the getOrderAndPay thread...");
                                synchronized (mAppletManageLock) {
                                    mAppletManageDone   = true;
                                    mAppletManageLock.notifyAll();
                                }
                                mThreads[1].interrupt();
                            }
                        }
                        mAppletManageDone = true;
                        mAppletManageLock.notifyAll();
                        mThreads[0]              = null;
                    }
                    // A failed applet step also releases the payment wait, even if the payment
                    // callback never reports; mAppletManageResCode then decides the return.
                    if(resCode != 0) {
                        synchronized (mGetOrderAndPayLock) {
                            mGetOrderAndPayDone = true;
                            mGetOrderAndPayLock.notifyAll();
                        }
                    }
                }
            });

            // The waits run in order, applet management first and then payment, and each waits
            // only while its flag is false, so a step that has already finished is not waited on.
            try {
                synchronized (mAppletManageLock) {
                    if (!mAppletManageDone)
                        mAppletManageLock.wait();
                }
            } catch (InterruptedException e) {
                Log.w("LntBusCard", "applyCard: mAppletManageLock InterruptedException");
                e.printStackTrace();
            }

            try {
                synchronized (mGetOrderAndPayLock) {
                    if (!mGetOrderAndPayDone)
                        mGetOrderAndPayLock.wait();
                }
            } catch (InterruptedException e) {
                Log.w("LntBusCard", "applyCard: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // Applet management 0 and a payment failure with code X give ret X; an applet failure
            // with code Y gives Y whatever the payment did.
            if(!mResult || mAppletManageResCode != 0){
                ret = mAppletManageResCode != 0 ? mAppletManageResCode : mGetOrderAndPayResCode;
                Log.w("LntBusCard", "applyCard: appletManage or payment failed, errcode:mApplyCardAppletManageResCode = " + mAppletManageResCode);
                Log.w("LntBusCard", "applyCard: appletManage or payment failed, errcode:mGetOrderAndPayResCode = " + mGetOrderAndPayResCode);
                progressHandler.stopProgress();
            } else {
                Log.i("LntBusCard", "person2 starting...");
                // Reached only when the payment succeeded and applet management returned 0.
                boolean personResult = personAction(errorOut);
                if(personResult){
                    Log.i("LntBusCard", "person success");
                    SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
                }
                // personAction writes its failure code into mAppletManageResCode, so this test
                // reflects personalisation: 0 completes the progress, and on failure the progress
                // stops unless personalisation was already marked done.
                if(mAppletManageResCode == 0)
                    progressHandler.completeProgress();
                else if(!mPersoDone)
                    progressHandler.stopProgress();
                // 0 after full success, otherwise the personalisation failure code.
                ret = mAppletManageResCode;
            }
        }
        return ret;
    }

    /**
     * Returns true only when mAppletManageResCode is still 0. Code 400405 counts as success,
     * because the card was personalised earlier. On other failures mPersoDone stays false;
     * notifyAll ends a wait already begun, and the non-zero mAppletManageResCode keeps a later
     * one from starting.
     */
    private boolean personAction(final Object[] errorOut){
        setPersoParam(buildPersoParam());
        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object output) {
                synchronized (mPersoLock) {
                    if(resCode == 0){
                        Log.i("LntBusCard", "personAction: person success");
                        mPersoDone       = true;
                    }else if(resCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL){
                        Log.i("LntBusCard", "personAction: Had been personal successfully before. resCode = " + resCode);
                        mPersoDone       = true;
                    }else{
                        Log.w("LntBusCard", "personAction: person failed, errorCode = " + resCode + ", output = " + output);
                        // Stored here so applyCard reads the personalisation failure through the
                        // same field and returns it.
                        mAppletManageResCode = resCode;
                        errorOut[0]           = output;
                    }
                    mPersoLock.notifyAll();
                }
            }
        });
        try {
            synchronized (mPersoLock){
                if(!mPersoDone && mAppletManageResCode == 0)
                    mPersoLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return  mAppletManageResCode == 0;
    }

    /**
     * Pays first and then runs the top-up. Returns 0, or the first failing code with its message
     * in errorOut[0]. payType and cardNo must be set, otherwise it returns before any progress
     * starts.
     */
    @Override
    public int eCashTopup(final ICardWalletCallback callback, IProgressCallback pCallback, final Object[] errorOut) {
        int ret = 0;
        boolean result = false;
        mEcashTopupResCode      = 0;
        mGetOrderAndPayDone     = false;
        mEcashTopupDone         = false;

        if(payType == null){
            ret = ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
            Log.w("LntBusCard", "eCashTopup: payType is null, please select a  payType, apply or topup");
            errorOut[0] = "eCashTopup: payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            return ret;
        }
        if(cardNo == null){
            ret = ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
            Log.w("LntBusCard", "eCashTopup: mCardNo is null, please provide a cardNo for topup");
            errorOut[0] = "eCashTopup: mCardNo is null, please provide a cardNo for topup";
            return ret;
        }

        ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), pCallback);
        progressHandler.startProgress();
        cplc = getCplc();

        GetOrdernoResponse resp = getOrdernoResponse();
        // With an existing order number no payment is made. The two wallet notices that a live
        // payment would trigger are sent here in the same order, and then the top-up runs.
        if(resp != null && resp.getSnbOrderNo() != null){
            Log.i("LntBusCard", "eCashTopup: getOrderAndPay callback before pay");
            callback.onResult(buildCallbackBundle(0));
            setPaymentResult(true);
            callback.onResult(buildPaymentBundle(0, getOrdernoResponse()));
            Log.i("LntBusCard", "eCashTopup starting...");
            result = topupAction(progressHandler, errorOut);
            if(result)
                Log.i("LntBusCard", "topup success");
            ret = mEcashTopupResCode;
        }else {
            setRequestParams(buildPaymentParams());
            // No thread array is passed, so nothing here can interrupt the payment; the wait below
            // ends only when the callback reports a final code.
            getOrderAndPay(null, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object output) {
                    synchronized (mGetOrderAndPayLock) {
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY){
                            Log.i("LntBusCard", "eCashTopup: getOrderAndPay callback before pay");
                            callback.onResult(buildCallbackBundle(0));
                        }else
                        if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS){
                            setPaymentResult(true);
                            callback.onResult(buildPaymentBundle(0, getOrdernoResponse()));
                        }else {
                            if (resCode == 0) {
                                Log.i("LntBusCard", "eCashTopup: getOrderAndPay success");
                                setPaymentResult(true);
                                // Unlike applyCard, the done flag is set only on success. A
                                // failure leaves it false and sets mEcashTopupResCode, which both
                                // ends the wait and makes the check below return.
                                mGetOrderAndPayDone = true;
                            } else {
                                Log.w("LntBusCard", "eCashTopup: getOrderAndPay failed, errorCode = " + resCode + ", output = " + output);
                                mEcashTopupResCode = resCode;
                                setPaymentResult(false);
                                callback.onResult(buildPaymentBundle(resCode, getOrdernoResponse()));
                                errorOut[0] = output;
                            }
                            mGetOrderAndPayLock.notifyAll();
                        }
                    }
                }
            });

            // The wait is skipped if a final result has already arrived.
            try {
                synchronized (mGetOrderAndPayLock) {
                    if (!mGetOrderAndPayDone && mEcashTopupResCode == 0)
                        mGetOrderAndPayLock.wait();
                }
            } catch (InterruptedException e) {
                Log.w("LntBusCard", "eCashTopup: mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // If the payment fails with code X, the flag stays false, the progress stops and X is
            // returned without a top-up.
            synchronized (mGetOrderAndPayLock) {
                if (!mGetOrderAndPayDone) {
                    ret = mEcashTopupResCode;
                    Log.w("LntBusCard", "eCashTopup: getOrderAndPay failed, errcode = " + ret);
                    progressHandler.stopProgress();
                    return mEcashTopupResCode;
                }
            }

            Log.i("LntBusCard", "eCashTopup starting...");
            result = topupAction(progressHandler, errorOut);
            if(result)
                Log.i("LntBusCard", "topup success");
        }
        // Both paths return mEcashTopupResCode, which is 0 after a successful top-up.
        ret = mEcashTopupResCode;
        return ret;
    }

    /**
     * Runs the top-up and blocks until its callback sets mEcashTopupDone; the flag is set on every
     * result, the code only on failure. It also ends the progress started by eCashTopup: completed
     * on 0, stopped otherwise.
     */
    private boolean topupAction(ProgressHandler progressHandler, final Object[] errorOut){
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object output) {
                synchronized (mEcashTopupLock) {
                    if(resCode == 0){
                        Log.i("LntBusCard", "topupAction: topup success");
                    }else{
                        Log.w("LntBusCard", "topupAction: topup failed, errorCode = " + resCode + ", output = " + output);
                        mEcashTopupResCode = resCode;
                        errorOut[0] = output;
                    }
                    mEcashTopupDone = true;
                    mEcashTopupLock.notifyAll();
                }
            }
        });

        try {
            synchronized (mEcashTopupLock){
                if(!mEcashTopupDone)
                    mEcashTopupLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(mEcashTopupResCode == 0)
            progressHandler.completeProgress();
        else
            progressHandler.stopProgress();
        return mEcashTopupResCode == 0;
    }


    /**
     * Always returns 0 without touching the callbacks or the progress; only a debug log is
     * written.
     */
    @Override
    public int deleteCard(ICardWalletCallback callback, IProgressCallback pCallback, Object[] errorOut) {
        int ret = 0;
        if(Constants.debug)
            Log.d("LntBusCard", "deleteCard: do nothing");
        return ret;
    }
}
