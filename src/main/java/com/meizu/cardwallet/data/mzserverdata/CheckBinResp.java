package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

/**
 * BIN check response whose Value adds only a card type and an issuer id, both strings, to the
 * BaseValue status fields; each stays null until set.
 */
public class CheckBinResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private String cardType;
		private String issuerId;

		public final String getCardType() {
			return cardType;
		}

		public final void setCardType(String cardType) {
			this.cardType = cardType;
		}

		public final String getIssuerId() {
			return issuerId;
		}

		public final void setIssuerId(String issuerId) {
			this.issuerId = issuerId;
		}
	}
}
