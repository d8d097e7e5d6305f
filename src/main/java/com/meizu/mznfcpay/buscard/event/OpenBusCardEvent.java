/*
 * Carries an open-card progress code through the default EventBus. post() wraps the code in a new
 * event and sends it only when a subscriber for this class is registered, so with no listener the
 * post is dropped.
 */
package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class OpenBusCardEvent {

	/**
	 * Stage codes 0 to 8 cover order, payment, issuing and recharge; post() accepts any int
	 * without checking it is one of these.
	 */
	public static final int TYPE_GET_ORDER_SUCCESS = 0;
	public static final int TYPE_GET_ORDER_FAILED = 1;
	public static final int TYPE_PAY_SUCCESS = 2;
	public static final int TYPE_PAY_CANCELED = 3;
	public static final int TYPE_PAY_FAILED = 4;
	public static final int TYPE_ISSUE_SUCCESS = 5;
	public static final int TYPE_ISSUE_FAILED = 6;
	public static final int TYPE_RECHARGE_SUCCESS = 7;
	public static final int TYPE_RECHARGE_FAILED = 8;

	private OpenBusCardEvent(int type) {
		this.type = type;
	}

	public int type;

	/**
	 * 发送事件
	 * @param resultCode {@link #TYPE_GET_ORDER_SUCCESS}
	 * {@link #TYPE_GET_ORDER_FAILED}
	 * {@link #TYPE_PAY_SUCCESS}
	 * {@link #TYPE_PAY_CANCELED}
	 * {@link #TYPE_PAY_FAILED}
	 * {@link #TYPE_ISSUE_SUCCESS}
	 * {@link #TYPE_ISSUE_FAILED}
	 */
	public static void post(int resultCode) {
		if (EventBus.getDefault().hasSubscriberForEvent(OpenBusCardEvent.class)) {
			EventBus.getDefault().post(new OpenBusCardEvent(resultCode));
		}
	}
}
