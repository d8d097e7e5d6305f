/*
 * Defines numeric failure-reason codes for moving a card in and out, each enum constant carrying a
 * fixed int returned by value().
 */
package com.meizu.mznfcpay.buscard.constant;

public class ShiftCardConstants {
	/**
	 * 卡转入失败原因
	 */
	public enum ShitInReason {
		UNDEFINE(0), GET_SHIFT_LIST_FAIL(1), SHIFT_IN_LOCK_FAIL(2), GET_PAY_ORDER_FAIL(3), CREATE_AMSD_FAIL(4),
		SHIFT_IN_FAIL(5),COMP_TOPUP_FAIL(6);

		/**
		 * Fixed code given at declaration; read it through value() rather than ordinal().
		 */
		private int value;

		ShitInReason(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

	}

	/**
	 * 卡转出失败原因
	 */
	public enum ShitOutReason {
		UNDEFINE(0), UPLOAD_TRANSFER_FAIL(1), GET_PAY_ORDER_FAIL(2), SHIFT_OUT_FAIL(3);

		private int value;

		ShitOutReason(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

}
