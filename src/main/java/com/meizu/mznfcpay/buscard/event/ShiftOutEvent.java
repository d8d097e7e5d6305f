/*
 * Holds a transfer-out status code; unlike ShiftInEvent it has no post helper and a public
 * constructor, so callers create and post it themselves.
 */
package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

@Keep
public class ShiftOutEvent {

	public static final int STATUS_SHIFTING_OUT = 0;
	/**
	 * Failure is 2 and success 1, matching the ShiftInEvent codes.
	 */
	public static final int STATUS_SHIFT_OUT_FAILED = 2;
	public static final int STATUS_SHIFT_OUT_SUCCESS = 1;

	public ShiftOutEvent(int status) {
		this.status = status;
	}

	/**
	 * 转出状态
	 * {@link #STATUS_SHIFTING_OUT}
	 * {@link #STATUS_SHIFT_OUT_FAILED}
	 * {@link #STATUS_SHIFT_OUT_SUCCESS}
	 */
	public int status;
}
