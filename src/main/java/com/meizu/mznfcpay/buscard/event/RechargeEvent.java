/*
 * Describes one stage of a bus-card recharge for EventBus subscribers. Static factories build each
 * stage: GET_ORDER_FAILED also sets errMsg and RECHARGE_FAILED attaches the SnbResultModel, while
 * the rest leave both null. post() sends a built event only when a RechargeEvent subscriber
 * exists.
 */
package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

import com.meizu.cardwallet.buscard.model.SnbResultModel;

import org.greenrobot.eventbus.EventBus;

@Keep
public class RechargeEvent {

	public static final int TYPE_GET_ORDER_SUCCESS = 0;
	public static final int TYPE_GET_ORDER_FAILED = 1;
	public static final int TYPE_PAY_SUCCESS = 2;
	public static final int TYPE_PAY_CANCELED = 3;
	public static final int TYPE_PAY_FAILED = 4;
	public static final int TYPE_RECHARGE_SUCCESS = 5;
	public static final int TYPE_RECHARGE_FAILED = 6;

	public int type;

	/**
	 * Non-null only when set through RECHARGE_FAILED or the public constructor.
	 */
	public SnbResultModel snbResultModel;

	/**
	 * Set only by GET_ORDER_FAILED; null for every other stage.
	 */
	public String errMsg;

	private RechargeEvent(int type) {
		// Delegates with a null result model.
		this(type, null);
	}

	private RechargeEvent(int type, SnbResultModel snbResultModel) {
		this.snbResultModel = snbResultModel;
		this.type = type;
	}

	public static RechargeEvent GET_ORDER_SUCCESS() {
		return new RechargeEvent(TYPE_GET_ORDER_SUCCESS);
	}

	public static RechargeEvent GET_ORDER_FAILED(String errMsg) {
		RechargeEvent result = new RechargeEvent(TYPE_GET_ORDER_FAILED);
		result.errMsg = errMsg;
		return result;
	}

	public static RechargeEvent PAY_SUCCESS() {
		return new RechargeEvent(TYPE_PAY_SUCCESS);
	}

	public static RechargeEvent PAY_CANCELED() {
		return new RechargeEvent(TYPE_PAY_CANCELED);
	}

	public static RechargeEvent PAY_FAILED() {
		return new RechargeEvent(TYPE_PAY_FAILED);
	}

	public static RechargeEvent RECHARGE_SUCCESS() {
		return new RechargeEvent(TYPE_RECHARGE_SUCCESS);
	}

	public static RechargeEvent RECHARGE_FAILED(SnbResultModel snbResultModel) {
		return new RechargeEvent(TYPE_RECHARGE_FAILED, snbResultModel);
	}

	/**
	 * Leaves type at its default 0, which equals TYPE_GET_ORDER_SUCCESS, so a subscriber switching
	 * on type reads such an event as an order success.
	 */
	public RechargeEvent(SnbResultModel snbResultModel) {
		this.snbResultModel = snbResultModel;
	}

	public static void post(RechargeEvent event) {
		if (EventBus.getDefault().hasSubscriberForEvent(RechargeEvent.class)) {
			EventBus.getDefault().post(event);
		}
	}
}
