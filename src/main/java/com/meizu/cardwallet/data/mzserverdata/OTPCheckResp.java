/*
 * Holds the result of a call as a BaseResp whose nested value carries one verifyResult string,
 * kept as raw text with no parsing here.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class OTPCheckResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private String verifyResult;

		public final String getVerifyResult() {
			return verifyResult;
		}

		public final void setVerifyResult(String verifyResult) {
			this.verifyResult = verifyResult;
		}
	}
}
