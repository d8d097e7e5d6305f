/*
 * Holds a BaseResp whose value is an array of TsmLibDataDetailResp.Value entries, so a list reply
 * reuses the single-item Value shape.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class TsmLibDataDetailListResp extends BaseResp {
	private TsmLibDataDetailResp.Value[] value;

	public final TsmLibDataDetailResp.Value[] getValue() {
		return value;
	}

	public final void setValue(TsmLibDataDetailResp.Value[] value) {
		this.value = value;
	}
}
