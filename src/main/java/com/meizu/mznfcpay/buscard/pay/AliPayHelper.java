/*
 * Runs an Alipay payment for an order string on a background AsyncTask and reports success,
 * cancellation or failure to a listener on the main thread. pay() refuses to start while a payment
 * is in flight or after release(); release() cancels the task and suppresses later callbacks. The
 * activity is held weakly, so a payment whose activity is gone yields a null result, which the
 * listener sees as failure.
 */
package com.meizu.mznfcpay.buscard.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.meizu.cardwallet.buscard.BusConfig;
import com.meizu.mznfcpay.buscard.model.PayResult2;
import com.meizu.mznfcpay.common.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliPayHelper {

	private String orderInfo;
	private WeakReference<Activity> activityRef;
	private PayResultListener listener;
	/**
	 * Once set by release() it is never cleared, so a released helper cannot pay again.
	 */
	private boolean released = false;
	/**
	 * Set when a task starts and cleared in handleResult on the main thread.
	 */
	private boolean paying = false; // 支付中标记

	PayAsyncTask payTask;

	public AliPayHelper(Activity activity, PayResultListener listener) {
		activityRef = new WeakReference<>(activity);
		this.listener = listener;
	}

	/**
	 * 调用支付宝支付接口
	 */
	public void pay(String orderInfo) {
		if (released) {
			Logger.tag("AliPayHelper").warn("Has released, skip.");
			return;
		}
		if (paying) {
			Logger.tag("AliPayHelper").warn("On paying, skip.");
			return;
		}
		if (TextUtils.isEmpty(orderInfo)) {
			return;
		}
		this.orderInfo = orderInfo;
		payTask = new PayAsyncTask();
		payTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		paying = true;
	}

	public void release() {
		released = true;
		if (payTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so paying stays true; released already
			// blocks further pay() calls.
			payTask.cancel(true);
			payTask = null;
		}
	}

	class PayAsyncTask extends AsyncTask<Void, Void, PayResult2> {
		@Override
		protected PayResult2 doInBackground(Void... voids) {
			return doPay(voids);
		}

		@Override
		protected void onPostExecute(PayResult2 payResult) {
			handleResult(payResult);
		}

		protected PayResult2 doPay(Void... voids) {
			PayResult2 payResult = null;
			if (!released) {
				Activity activity = activityRef.get();
				if (activity != null) {
					PayTask alipay = new PayTask(activity);
					// Selects the Alipay environment from BusConfig before payV2 runs.
					EnvUtils.setEnv(BusConfig.ALIPAY_ENV);
					Logger.tag("AliPayHelper").debug("Alipay env:" + BusConfig.ALIPAY_ENV);
					// payV2 is synchronous and returns only after the payment flow ends, which is
					// why it runs on the background thread.
					Map<String, String> result = alipay.payV2(orderInfo, true);
					payResult = new PayResult2(result);
				} else {
					Logger.tag("AliPayHelper").warn("Activity refs has been cleared!");
				}
			}
			return payResult;
		}

		protected void handleResult(PayResult2 payResult) {
			Logger.tag("AliPayHelper").debug("On pay result:" + payResult);
			// Checked again because release() may have run while the SDK call was in progress.
			if (!released) {
				if (listener != null) {
					if (payResult != null) {
						if (payResult.isSuccess()) {
							listener.onPaySuccess();
						} else {
							if (payResult.isCanceled()) {
								listener.onPayCanceled();
							} else {
								listener.onPayFailed(payResult.resultStatus);
							}
						}
					} else {
						listener.onPayFailed("Empty pay result.");
					}
				}
			}
			// Cleared even when released or without a listener, letting an unreleased helper start
			// another payment.
			paying = false;
		}
	}

	public interface PayResultListener {
		public void onPaySuccess();

		public void onPayFailed(String errorMsg);

		public void onPayCanceled();
	}
}
