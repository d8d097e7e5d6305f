/*
 * Watches whether the pay code currently shown has been paid, using two paths that share the
 * tracker's state. After start() registers it on EventBus, each onNewPayCode() starts a 20-second
 * CountDownTimer that polls AlipayApi.queryPay on a thread pool. Each PushMessage event instead
 * sends AlipayApi.pushRequest on a new thread, with all pay codes seen since start. The first
 * success or auth-invalid result stops tracking and notifies the listener once; when the timer
 * runs out, the listener's onNewPayCode receives the expiring code. stop() unregisters, cancels
 * the timer and shuts the pool down.
 */
package com.meizu.mznfcpay.alipaycode;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.alipaycode.result.PushResult;
import com.meizu.mznfcpay.alipaycode.result.QueryPayResult;
import com.meizu.mznfcpay.common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付状态追踪
 */
public class PaymentTracker {

    private Context context;
    /**
     * Guards EventBus registration so start() and stop() can each be called repeatedly; endSuccess
     * and endAuthError also read it so they report at most once.
     */
    private boolean started;
    private String currentPayCode;
    /**
     * Non-null while a query is in flight; the timer starts no new query until the task clears it.
     */
    private QueryPaymentTask queryTask = null;
    private ExecutorService executor;
    /**
     * Every pay code accepted since start(), sent as the dynamic ids with each push request.
     */
    private ArrayList<String> payCodes;
    private AlipayApi service;
    private PaymentTrackerListener listener;
    private CountDownTimer timeoutTimer;
    /**
     * Counts queries for the current pay code; it is read only by log output.
     */
    private int retryCount;
    /**
     * Ticks of the current timer; even values trigger a query.
     */
    private int tickCount;

    public PaymentTracker(Context context, PaymentTrackerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Must run before onNewPayCode, which ignores codes while tracking is not started.
     */
    public void start() {
        if (!started) {
            Logger.d("start payment track");
            started = true;
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        if (started) {
            Logger.d("stop payment track");
            started = false;
            currentPayCode = null;
            if (payCodes != null) {
                // With the list cleared, handlePush drops later pushes until a new code arrives.
                payCodes.clear();
            }
            EventBus.getDefault().unregister(this);
            cancelTimeout();
            if (executor != null) {
                // shutdown lets a running task finish; execute() builds a new pool for the next
                // query.
                executor.shutdown();
                executor = null;
            }
            queryTask = null;
        }
    }

    @Subscribe
    public void onPushMsg(PushMessage pushMessage) {
        handlePush(pushMessage.getMessage());
    }

    public void onNewPayCode(String payCode) {
        if (!started) {
            Logger.tag("AlipayPaymentTracker").e("onNewPayCode while no started!");
            return;
        }
        if (TextUtils.isEmpty(payCode)) {
            Logger.tag("AlipayPaymentTracker").e("onNewPayCode empty pay code!");
            return;
        }
        currentPayCode = payCode;
        if (payCodes == null) {
            payCodes = new ArrayList<>();
        }
        // Older codes stay in the list, so every push is still sent with the full list.
        payCodes.add(payCode);
        retryCount = 0;

        //start query thread
        cancelTimeout();
        tickCount = 0;
        // Ticks every 1000 ms for 20000 ms; CountDownTimer delivers its callbacks through a
        // Handler on the calling thread's looper.
        timeoutTimer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                // Polls on ticks 2, 4, 6 and so on, about every two seconds, but skips a tick
                // while the previous query is still running.
                if (tickCount % 2 == 0 && !TextUtils.isEmpty(currentPayCode) && queryTask == null) {
                    retryCount++;
                    queryTask = new QueryPaymentTask(currentPayCode);
                    execute(queryTask);
                }
                // Called on every tick, whether or not a query started.
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                endTimeout();
            }
        };
        timeoutTimer.start();
    }

    public String getCurrentPayCode() {
        return currentPayCode;
    }

    public void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void handlePush(String payCode) {
        // Pushes that arrive before any code is issued, or after stop() cleared the list, are
        // ignored.
        if (payCodes == null || payCodes.size() == 0) {
            //当前没有支付码, 丢弃
            Logger.e("handle push while no pay code");
            return;
        }
        // Each push runs on its own new thread, outside the pool.
        new Thread(new PushPaymentTask(payCode)).start();
    }

    /**
     * Synchronized because query and push threads can succeed at the same time; stop() clears
     * started, so only the first caller notifies the listener.
     */
    private synchronized void endSuccess(PayResultModel paymentResult) {
        if (started) {
            stop();
            Logger.d("track endSuccess");
            listener.endSuccess(paymentResult);
        } else {
            Logger.d("endSuccess while stop");
        }
    }

    private synchronized void endAuthError(Outcome authErrorResult) {
        if (started) {
            stop();
            Logger.d("track endAuthError:" + authErrorResult);
            listener.endAuthError(authErrorResult);
        } else {
            Logger.d("endAuthError while stop");
        }
    }

    /**
     * Reached only from the timer's onFinish; tracking stays on, and the listener receives the
     * expiring code.
     */
    private void endTimeout() {
        if (started) {
            Logger.d("track endTimeout");
            // 支付码超过了生命周期
            if (currentPayCode != null) {
                listener.onNewPayCode(currentPayCode);
            }
        } else {
            Logger.d("endTimeout while stop");
        }
    }

    private void execute(Runnable task) {
        if (executor == null) {
            // Created lazily with five threads, and recreated after stop() shuts it down.
            executor = Executors.newFixedThreadPool(5);
        }
        if (task != null) {
            executor.execute(task);
        }
    }

    /**
     * One AlipayApi is shared by the query and push tasks and created on first use with
     * double-checked locking.
     */
    private AlipayApi getService() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    service = new AlipayApi(context);
                }
            }
        }
        return service;
    }

    private class QueryPaymentTask implements Runnable {

        private String payCode;

        QueryPaymentTask(String code) {
            payCode = code;
        }

        @Override
        public void run() {
            Logger.tag("AlipayPaymentTracker").i("query payment thread start, retry count:" + retryCount);
            QueryPayResult queryResult = getService().queryPay(payCode);
            if (queryResult.isSuccess()) {
                Logger.tag("AlipayPaymentTracker").d("query payment success");
                endSuccess(queryResult.getPayResult());
            } else if (queryResult.isAuthInvalid()) {
                Logger.tag("AlipayPaymentTracker").d("query payment auth error!");
                endAuthError(queryResult);
            } else {
                // Any other status is only logged; the next even tick runs a new query while the
                // timer lasts.
                Logger.tag("AlipayPaymentTracker").i("query payment status:" + queryResult);
            }
            Logger.tag("AlipayPaymentTracker").i("query payment thread end");

            // Cleared last so the timer can start the next query; this runs even after endSuccess
            // has stopped tracking.
            queryTask = null;
        }
    }

    private class PushPaymentTask implements Runnable {
        private String payCode;

        PushPaymentTask(String code) {
            payCode = code;
        }

        @Override
        public void run() {
            Logger.i("push payment thread start");

            // The push payload is sent as the push context, together with every code in payCodes.
            PushResult pushResult = getService().pushRequest(payCode, payCodes);
            if (pushResult.isSuccess()) {
                Logger.d("push payment success");
                endSuccess(pushResult.getPayResult());
            } else {
                Logger.e("push payment result error:" + pushResult.getMessage());
                // Failures other than auth errors are only logged, and tracking continues.
                if (pushResult.isAuthInvalid()) {
                    endAuthError(pushResult);
                }
            }

            Logger.i("push payment thread end");
        }
    }

    /**
     * An EventBus event whose message is handed to handlePush as a pay code.
     */
    public static class PushMessage {
        private String message;

        public PushMessage(String extra) {
            this.message = extra;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * endSuccess and endAuthError are called from worker threads; onTick and onNewPayCode are
     * called on the timer's thread.
     */
    public interface PaymentTrackerListener {
        void endSuccess(PayResultModel result);

        void endAuthError(Outcome outcome);

        void onTick(long millisUntilFinished);

        void onNewPayCode(String payCode);
    }
}
