/*
 * Carries a payment outcome (success, cancel, or failure with an optional message) to listeners
 * over the shared event bus. The static helpers build and post an event only when some subscriber
 * for this class is registered; otherwise they just log, so a result posted with no listener is
 * lost rather than queued.
 */
package com.meizu.mznfcpay.paychannel.eventbus;

import androidx.annotation.Keep;

import log.Logger2;

import eventbus.EventBusHelper;

/**
 * 支付结果
 * 
 */
@Keep
public final class PayResultEvent {
	private static final String TAG = "PayResultEvent";

	public static final int TYPE_PAY_SUCCESS = 1;
	public static final int TYPE_PAY_CANCELED = 2;
	public static final int TYPE_PAY_FAILED = 3;

	/**
	 * Holds one of the TYPE_ constants; any other value makes all three is* checks false.
	 */
	public int type;
	public String msg;

	private PayResultEvent(int type) {
		this.type = type;
	}

	/**
	 * 支付成功
	 */
	public static void postSuccess() {
		post(TYPE_PAY_SUCCESS);
	}

	/**
	 * 支付取消
	 */
	public static void postCancel() {
		post(TYPE_PAY_CANCELED);
	}

	/**
	 * 支付失败
	 */
	public static void postFailed(String msg) {
		post(TYPE_PAY_FAILED, msg);
	}

	public static void post(int type) {
		post(type, null);
	}

	/**
	 * msg stays null for success and cancel, because those go through post(int).
	 */
	public static void post(int type, String msg) {
		if (EventBusHelper.getDefault().hasSubscriber(PayResultEvent.class)) {
			PayResultEvent p = new PayResultEvent(type);
			p.msg = msg;
			EventBusHelper.getDefault().post(p);
		} else {
			Logger2.info(TAG, "no Subscriber ");
		}
	}

	public boolean isSuccess() {
		return type == TYPE_PAY_SUCCESS;
	}

	public boolean isCancel() {
		return type == TYPE_PAY_CANCELED;
	}

	public boolean isFailed() {
		return type == TYPE_PAY_FAILED;
	}

}
