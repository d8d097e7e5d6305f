/*
 * Response whose Value adds no fields, so it carries only httpCode, resultCode and resultMsg from
 * BaseValue.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class HttpCodeResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
	}
}
