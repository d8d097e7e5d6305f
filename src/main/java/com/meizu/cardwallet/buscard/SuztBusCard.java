/*
 * Issues and tops up one bus card type on top of BusCardSnb, driving asynchronous payment, applet
 * install, personalization and top-up tasks and blocking the calling thread until each reports
 * back. applyCard can run payment (getOrderAndPay) and applet install (appletManage) side by side,
 * tracked in a two-slot thread array. It joins them through lock objects, each paired with a done
 * flag and a result code, and personalizes the card only when both report success. eCashTopup pays
 * first and then runs the balance top-up. The flags and codes are instance fields reset at the
 * start of each flow, so two flows running at once on one instance would share them. Each flow
 * starts a ProgressHandler once its input checks pass and ends it with either completeProgress or
 * stopProgress.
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

/**
 * 苏州市民卡(B卡)
 */
public class SuztBusCard extends BusCardSnb{
    private static final String TAG = "SuztBusCard";

    /**
     * Applet install state: the done flag releases the waiter in applyCard, and the code keeps the
     * install failure (or, later, the personalization failure) for the return value.
     */
    private Object appletManageLock = new Object();
    private boolean appletManageDone = false;
    private int appletManageResCode;
    /**
     * Payment state for applyCard, reused by eCashTopup. The lock also guards the success flag,
     * which is set only when payment ends with code 0.
     */
    private Object getOrderAndPayLock = new Object();
    private boolean getOrderAndPayDone = false;
    private int getOrderAndPayResCode;
    private Object spareLock = new Object();
    private boolean spareFlag = false;
    private boolean getOrderAndPaySuccess = false;
    /**
     * Guards personDone, which releases the wait in person once issueCard reports back.
     */
    private Object personLock = new Object();
    private boolean personDone = false;
    /**
     * Top-up state: topupDone releases the wait in topup, and topupResCode carries any payment or
     * top-up failure back to the caller.
     */
    private Object topupLock = new Object();
    private boolean topupDone = false;
    private int topupResCode;
    /**
     * This code treats slot 0 as the applet install thread and slot 1 as the payment thread. Each
     * callback nulls its own slot when its task ends, and each side checks the other slot before
     * interrupting it.
     */
    private Thread workerThreads[];

    SuztBusCard(Context context){
        // initConfig runs after the base constructor so this card's identifiers are set before any
        // request is built from them.
        super(context);
        initConfig();
    }

    @Override
    protected void initConfig() {
        // The base setup runs first, so the card-specific values below replace anything it
        // assigned to the same fields.
        super.initConfig();

        setLogPrefix("SuztBusCard: ");
        setType("1");
        setPayChannel("07");
        aid = "535558494E2E4D46";
        promotionCode = "90000024";
        cityCode = "1";
        cardName = "苏州市民卡B卡";
        spareValue = "苏州市民卡B卡开卡";
        spareValue2 = "苏州市民卡B卡圈存";
    }

    @Override
    public Bundle[] buildTransElements(String amt) {
        // The result lists the common elements first, then the card-specific ones. For example, 3
        // common and 2 card elements give an array of 5, with the card ones at indices 3 and 4.
        Bundle[] commonEls = CommonUtils.buildCommonTransElements(amt);
        Bundle[] sztEls= SztUtils.buildSztTransElements();
        Bundle[] elements = new Bundle[commonEls.length + sztEls.length];

        int i = 0;
        for(Bundle bundle : commonEls){
            elements[i++] = bundle;
        }

        for(Bundle bundle: sztEls){
            elements[i++] = bundle;
        }
        return elements;
    }
    
    /**
     * Builds the payment-completed callback: order details nested under "result" inside an outer
     * bundle. orderNo is null when no order response exists, and orderStatus is "2" when
     * paymentResult is true, otherwise "1".
     */
    private Bundle buildOrderBundle(int callbackStatus, GetOrdernoResponse getOrdersResponse){
        Bundle orderBundle = new Bundle();
        orderBundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        orderBundle.putString("cardReferenceID", getType());
        orderBundle.putString("appletID", aid);
        orderBundle.putString("orderNo", getOrdersResponse != null ? getOrdersResponse.getSnbOrderNo() : null);
        orderBundle.putString("orderMoney", getPaymentMoney());
        orderBundle.putString("paymentChannel", paymentChannel);
        orderBundle.putString("orderStatus", paymentResult ? "2" : "1");

        Bundle resultBundle = new Bundle();
        resultBundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        resultBundle.putInt("callbackStatus", callbackStatus);
        resultBundle.putBundle("result", orderBundle);
        resultBundle.putString("appletID", aid);
        resultBundle.putInt("callbackType", Constants.CALLBACK_TYPE_PAYMENT_COMPLETED);
        return resultBundle;
    }
    /**
     * Builds the before-pay callback, which carries no result bundle, only the owner, status and
     * applet id.
     */
    private Bundle buildCallbackBundle(int callbackStatus){
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
        resultBundle.putInt("callbackStatus", callbackStatus);
        resultBundle.putBundle("result", null);
        resultBundle.putString("appletID", aid);
        resultBundle.putInt("callbackType", Constants.CALLBACK_TYPE_BEFORE_PAY);
        return resultBundle;
    }

    @Override
    public int applyCard(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object output[]) {
        String tag = "applyCard: ";

        // These flags persist between calls, so they are cleared here before any worker can set
        // them.
        appletManageResCode = 0;
        appletManageDone = false;
        getOrderAndPayDone = false;
        personDone = false;
        getOrderAndPaySuccess = false;

        workerThreads = new Thread[2];
        // This check comes before startProgress, so the early return leaves no progress display to
        // close.
        if(payType == null){
            Log.w(TAG, tag + "payType is null, please select a  payType, apply or topup");
            output[0] = tag + "payType is null, please select a  payType (PAY_TYPE_APPLY)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }

        // 初始化进度显示. 本次加卡动作结束后必须结束进度显示
        final ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        progressHandler.startProgress();

        cplc = getCplc();

        // 查询费用标准
        String params[] = new String[2];
        // getApplyCardFee fills params[0] with the fee and params[1] with the promotion flag; both
        // are stored before the payment parameters are built.
        getApplyCardFee(params);
        setPromotionFlag(params[1]);
        setCardfee(params[0]);

        // 判断是否有交易单号, 没有则生成
        GetOrdernoResponse orderRes = getOrdernoResponse();
        // Without an existing order number, a new order is created and paid asynchronously.
        // Otherwise the order is taken as already paid and the payment-completed callback is sent
        // at once.
        if(orderRes == null || orderRes.getSnbOrderNo() == null) {
            setRequestParams(buildPaymentParams());

            getOrderAndPay(workerThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object response) {
                    if(Constants.debug) Log.d(TAG, "getOrderAndPay: resCode = " + resCode + ", response = " + response);

                    synchronized (getOrderAndPayLock) {
                        // The callback can fire more than once. The before-pay and payment-success
                        // codes only notify the caller; any other code ends payment, with 0 as
                        // success.
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY){ // 支付前返回
                            Log.i(TAG, tag + "getOrderAndPay callback before pay");
                            Bundle cb = buildCallbackBundle(0);
                            callback.onResult(cb);

                        }else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS){ // 支付成功
                            setPaymentResult(true);
                            Bundle cb = buildOrderBundle(0, getOrdernoResponse());
                            cb.putBoolean("cardPromotionFlag", getPromotionFlag().equals("1"));
                            callback.onResult(cb);
                        }else{ // 支付结束: 成功或失败
                            if(resCode == 0){
                                Log.i(TAG, tag + "getOrderAndPay success");
                                setPaymentResult(true);
                                getOrderAndPaySuccess = true;
                            }else {
                                Log.w(TAG, tag + "getOrderAndPay failed, errorCode = " + resCode + ", output = " + response);
                                setPaymentResult(false);
                                callback.onResult(buildOrderBundle(resCode, getOrdernoResponse()));
                                getOrderAndPayResCode = resCode;
                                getOrderAndPaySuccess = false;
                                output[0] = response;
                                // A failed payment also releases anyone waiting on the applet lock
                                // and interrupts the install thread in slot 0, so applyCard does
                                // not keep waiting for an install whose result no longer matters.
                                if(workerThreads[0] != null && workerThreads[0].isAlive()) {
                                    Log.w(TAG, tag + "getOrderAndPay failed, terminal the appletManage thread...");
                                    synchronized (appletManageLock) {
                                        appletManageDone = true;
                                        appletManageLock.notifyAll();
                                    }
                                    workerThreads[0].interrupt();
                                }
                            }
                            // The flag is set inside the lock before notifyAll, so a waiter that
                            // checks it after this point does not block.
                            getOrderAndPayDone = true;
                            getOrderAndPayLock.notifyAll();
                            workerThreads[1] = null;
                        }

                    }
                }
            });
        }else{
            // With an order already on hand, payment counts as done and successful, so the later
            // wait on the payment lock returns at once.
            getOrderAndPayDone = true;
            getOrderAndPaySuccess = true;
            setPaymentResult(true);
            callback.onResult(buildOrderBundle(0, getOrdernoResponse()));
        }

        // 查询卡的状态
        String cardInsState = getCardInsState();
        // 卡已开卡
        if("2".equals(cardInsState)){
            progressHandler.completeProgress();
            String errInfo = "Card has been personal";
            output[0] = tag + errInfo;
            // 停掉支付的线程
            if(workerThreads[1] != null && workerThreads[1].isAlive()){
                Log.i(TAG, tag + "applet has been personal, terminal the getOrderAndPay thread...");
                synchronized (getOrderAndPayLock){
                    getOrderAndPayDone = true;
                    getOrderAndPayLock.notifyAll();
                }
                workerThreads[1].interrupt();
            }

            // 等待订单生成
            try{
                synchronized (getOrderAndPayLock){
                    if(!getOrderAndPayDone){
                        getOrderAndPayLock.wait();
                    }
                }
            }catch (InterruptedException e){
                Log.w(TAG, tag + "mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // 设置cardStatus
            setCardStatus("9000");

            // 添加记录到服务器
            SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
            return ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL;
        }else{
            // 下发应用
            setAppletManageParam(buildAppletManageParam());
            // Installs the applet. The callback records a failure code and response, and it
            // interrupts the payment thread so the join below is not held up by a payment that can
            // no longer be used.
            appletManage(workerThreads, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object response) {
                   synchronized (appletManageLock) {
                       if (resCode == 0) {
                           Log.i(TAG, tag + "appletManage success");
                       } else {
                           Log.w(TAG, tag + "appletManage failed, errorCode = " + resCode + ", output = " + response);
                           appletManageResCode = resCode;
                           output[0] = response;

                           // 停掉支付的线程
                           if (workerThreads[1] != null && workerThreads[1].isAlive()) {
                               Log.w(TAG, tag + "appletManage failed, terminal the getOrderAndPay thread...");
                               // appletManageLock is already held here; Java monitors are
                               // reentrant, so this nested block does not deadlock.
                               synchronized (appletManageLock) {
                                   appletManageDone = true;
                                   appletManageLock.notifyAll();
                               }
                               workerThreads[1].interrupt();
                           }
                       }
                       appletManageDone = true;
                       appletManageLock.notifyAll();
                       workerThreads[0] = null;
                   }
                }
            });

            // 等待下发应用结果返回
            try{
                // Waits only if the install has not yet reported. Because the flag is set under
                // the same lock, a callback that fires before this point is not missed.
                synchronized (appletManageLock){
                    if(!appletManageDone){
                        appletManageLock.wait();
                    }
                }
            }catch (InterruptedException e){
                Log.w(TAG, tag + "mAppletManageLock InterruptedException");
                e.printStackTrace();
            }

            try{
                synchronized (getOrderAndPayLock){
                    // The payment wait is skipped after a failed install, so a payment still
                    // running cannot block the failure return.
                    if(!getOrderAndPayDone && appletManageResCode == 0){
                        getOrderAndPayLock.wait();
                    }
                }
            }catch (InterruptedException e){
                Log.w(TAG, tag + "mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // 下发应用及支付成功
            if(getOrderAndPaySuccess && appletManageResCode == 0){
                Log.i(TAG, "person2 starting...");
                // person writes its own failure code into appletManageResCode, so the checks and
                // return below also reflect personalization.
                boolean persoRes = person(output);
                if(persoRes){
                    Log.i(TAG, "person success");

                    // 添加记录到服务器
                    SyncFlymeDataManager.addRecordToServer(context, getFlymeID(), this);
                }

                // 结束进度显示
                if(appletManageResCode == 0){
                    progressHandler.completeProgress();
                }else{
                    progressHandler.stopProgress();
                }

                // 下发应用/支付失败
            }else{
                Log.w(TAG, tag + "appletManage or payment failed, errcode:" + "mApplyCardAppletManageResCode = " + appletManageResCode);
                Log.w(TAG, tag + "appletManage or payment failed, errcode:" + "mGetOrderAndPayResCode = " + getOrderAndPayResCode);
                // 结束进度显示
                progressHandler.stopProgress();
                // The install code takes priority. For example, install 0 and payment -5 return
                // -5, while install -3 returns -3 whatever the payment code.
                return appletManageResCode == 0 ? getOrderAndPayResCode : appletManageResCode;
            }
        }
        return appletManageResCode;
    }

    /**
     * Blocks until issueCard reports back. 0 and 400405 (card already issued) both count as
     * success. Any other code is copied into appletManageResCode and output[0]; personDone is
     * set as well, so the waiter is released.
     */
    private boolean person(final Object output[]) {
        String tag = "personAction: ";

        // 发卡
        setPersoParam(buildPersoParam());
        // issueCard reports back through the callback. Code 400405 is treated like 0 and leaves
        // appletManageResCode untouched.
        issueCard(new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object response) {
                synchronized (personLock) {
                    if (resCode == 0) {
                        Log.i(TAG, tag + "person success");
                    } else if(resCode == ErrorCode.ERR_CODE_HAD_BEEN_PERSONAL) {
                        Log.i(TAG, tag + "Had been personal successfully before. resCode = " + resCode);
                    } else {
                        Log.w(TAG, tag + "person failed, errorCode = " + resCode + ", output = " + response);
                        appletManageResCode = resCode;
                        output[0] = response;
                    }
                    personDone = true;
                    personLock.notifyAll();
                }
            }
        });

        try{
            synchronized (personLock){
                if(!personDone){
                    personLock.wait();
                }
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        // applyCard calls person only when appletManageResCode is 0, so a non-zero value here can
        // only come from the issueCard callback.
        return appletManageResCode == 0;
    }

    @Override
    public int eCashTopup(final ICardWalletCallback callback, IProgressCallback progressCallback, final Object output[]) {
        String tag = "eCashTopup: ";

        topupResCode = 0;
        // Topup reuses the payment lock and getOrderAndPayDone from applyCard. Here the flag marks
        // the end of payment, and topupResCode tells a failure apart in the check after the wait.
        getOrderAndPayDone = false;
        topupDone = false;

        // Both input checks return before startProgress, so no progress display is left open.
        if(payType == null){
            Log.w(TAG, tag + "payType is null, please select a  payType, apply or topup");
            output[0] = tag + "payType is null, please select a  payType (PAY_TYPE_TOPUP)";
            return ErrorCode.ERR_CODE_UNKNOWN_PAY_TYPE;
        }

        if(cardNo == null){
            Log.w(TAG, tag + "mCardNo is null, please provide a cardNo for topup");
            output[0] = tag + "mCardNo is null, please provide a cardNo for topup";
            return ErrorCode.ERR_CODE_TOPUP_CARDNO_NULL;
        }

        // 初始化进度显示. 本次充值动作结束后必须结束进度显示
        final ProgressHandler progressHandler = new ProgressHandler(Looper.getMainLooper(), progressCallback);
        progressHandler.startProgress();

        cplc = getCplc();

        // 判断是否有交易单号, 没有则生成
        GetOrdernoResponse orderRes = getOrdernoResponse();
        if(orderRes == null || orderRes.getSnbOrderNo() == null) {
            setRequestParams(buildPaymentParams());

            // Payment for top-up runs without a thread array, since nothing here needs to
            // interrupt it.
            getOrderAndPay(null, new ITaskCallback() {
                @Override
                public void onResult(int resCode, Object response) {
                    synchronized (getOrderAndPayLock) {
                        if(resCode == ErrorCode.CALLBACK_BEFORE_PAY){ // 支付前返回
                            Log.i(TAG, tag + "getOrderAndPay callback before pay");
                            Bundle cb = buildCallbackBundle(0);
                            callback.onResult(cb);

                        }else if(resCode == ErrorCode.PAYMENT_SUCCESS_STATUS){ // 支付成功
                            setPaymentResult(true);
                            Bundle cb = buildOrderBundle(0, getOrdernoResponse());
                            callback.onResult(cb);

                        }else{ // 支付结束: 成功或失败. 通知ui刷新
                            if(resCode == 0){
                                Log.i(TAG, tag + "getOrderAndPay success");
                                setPaymentResult(true);
                            }else{ // 其他
                                Log.w(TAG, tag + "getOrderAndPay failed, errorCode = " + resCode + ", output = " + response);
                                topupResCode = resCode;
                                setPaymentResult(false);
                                Bundle cb = buildOrderBundle(resCode, getOrdernoResponse());
                                callback.onResult(cb);
                                output[0] = response;
                            }
                            getOrderAndPayDone = true;
                            getOrderAndPayLock.notifyAll();
                        }

                    }
                }
            });

            try{
                synchronized (getOrderAndPayLock){
                    if(!getOrderAndPayDone){
                        getOrderAndPayLock.wait();
                    }
                }
            }catch (InterruptedException e){
                Log.w(TAG, tag + "mGetOrderAndPayLock InterruptedException");
                e.printStackTrace();
            }

            // Reaching this point with the flag still false, or with a non-zero topupResCode, means
            // the payment failed or the wait was interrupted. topupResCode then holds the failure
            // code, or 0 if no code was set.
            synchronized (getOrderAndPayLock){
                if(!getOrderAndPayDone || topupResCode != 0){
                    Log.w(TAG, tag + "getOrderAndPay failed, errcode = " + topupResCode);
                    progressHandler.stopProgress();
                    return topupResCode;
                }
            }


        }else{
            // With an order already on hand, the caller still receives the before-pay callback and
            // then the payment-completed callback, in the same order a fresh payment would produce
            // them.
            Log.i(TAG, tag + "getOrderAndPay callback before pay");
            Bundle cb = buildCallbackBundle(0);
            callback.onResult(cb);

            // 通知ui刷新
            setPaymentResult(true);
            cb = buildOrderBundle(0, getOrdernoResponse());
            callback.onResult(cb);

        }

        Log.i(TAG, tag + "eCashTopup starting...");
        // topup ends the progress display itself, so this path does not call the ProgressHandler
        // again.
        boolean topupRes = topup(progressHandler, output);
        if(topupRes){
            Log.i(TAG, "topup success");

        }

        // topupResCode is 0 on entry to topup (reset at the start, and any payment failure already
        // returned), so this value reflects only the ecashTopup result.
        return topupResCode;
    }
    
    private boolean topup(ProgressHandler progressHandler, final Object output[]) {
        String tag = "topupAction: ";

        // Builds the top-up request from the current card state before calling ecashTopup, which
        // reports back asynchronously through the callback.
        setTopupParam(buildTopupParam());
        ecashTopup(new ITaskCallback() {
            @Override
            public void onResult(int resCode, Object response) {
                synchronized (topupLock) {
                    if (resCode == 0) {
                        Log.i(TAG, tag + "topup success");
                    } else {
                        Log.w(TAG, tag + "topup failed, errorCode = " + resCode + ", output = " + response);
                        topupResCode = resCode;
                        output[0] = response;
                    }
                    // topupDone is set on failure too. notifyAll releases the waiter, and
                    // topupResCode carries the error back.
                    topupDone = true;
                    topupLock.notifyAll();
                }
            }
        });

        try{
            synchronized (topupLock){
                // topupDone is cleared in eCashTopup before this runs, so an early callback leaves
                // it true and the wait is skipped.
                if(!topupDone){
                    topupLock.wait();
                }
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        // 结束进度显示
        if(topupResCode == 0){
            progressHandler.completeProgress();
        }else{
            progressHandler.stopProgress();
        }

        // 充值结果
        if(topupResCode == 0){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int deleteCard(ICardWalletCallback callback, IProgressCallback progressCallback, Object[] output) {
        if(Constants.debug) Log.d(TAG, "deleteCard: do nothing");
        return 0;
    }

}
