/*
 * Broadcasts a transfer-in status over the default EventBus, creating the event only when a
 * subscriber is registered.
 */
package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class ShiftInEvent {

	public static final int STATUS_SHIFTING_IN = 0;
	/**
	 * Codes are not in stage order: success is 1 and failure 2, so compare against the constants.
	 */
	public static final int STATUS_SHIFT_IN_FAILED = 2;
	public static final int STATUS_SHIFT_IN_SUCCESS = 1;

	private ShiftInEvent(int status) {
		this.status = status;
	}

	/**
	 * 转入状态
	 * {@link #STATUS_SHIFTING_IN}
	 * {@link #STATUS_SHIFT_IN_FAILED}
	 * {@link #STATUS_SHIFT_IN_SUCCESS}
	 */
	public int status;

	public static void post(int status) {
		if (EventBus.getDefault().hasSubscriberForEvent(ShiftInEvent.class)) {
			EventBus.getDefault().post(new ShiftInEvent(status));
		}
	}
}
