/*
 * Holds a BaseResp whose nested value carries one expirationDate string; the date stays in
 * whatever text form it arrived in, since nothing here parses it.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class OTPRequestResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private String expirationDate;

		public final String getExpirationDate() {
			return expirationDate;
		}

		public final void setExpirationDate(String expirationDate) {
			this.expirationDate = expirationDate;
		}
	}
}
