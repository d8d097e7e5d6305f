/*
 * Enrollment response: a BaseResp wrapper around a Value holding card metadata, virtual card
 * metadata and a panAlias string. Card metadata has product id, reference id, expiry date and last
 * digits. Virtual card metadata has a reference id, a number and an array of IdvMethod entries.
 * Every nested type is a non-static inner class, so each needs an enclosing EnrollResp, and
 * IdvMethod also needs an enclosing VirtualCardMetadata.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class EnrollResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private CardMetadata cardMetadata;
		private VirtualCardMetadata virtualCardMetadata;
		private String panAlias;

		public final CardMetadata getCardMetadata() {
			return cardMetadata;
		}

		public final void setCardMetadata(CardMetadata cardMetadata) {
			this.cardMetadata = cardMetadata;
		}

		public final VirtualCardMetadata getVirtualCardMetadata() {
			return virtualCardMetadata;
		}

		public final void setVirtualCardMetadata(
				VirtualCardMetadata virtualCardMetadata) {
			this.virtualCardMetadata = virtualCardMetadata;
		}

		public final String getPanAlias() {
			return panAlias;
		}

		public final void setPanAlias(String panAlias) {
			this.panAlias = panAlias;
		}
	}

	public class CardMetadata {
		private String cardProductId;
		private String cardReferenceId;
		/**
		 * Expiry and last digits are kept as strings, so leading zeros are preserved.
		 */
		private String expDate;
		private String lastDigits;

		public final String getCardProductId() {
			return cardProductId;
		}

		public final void setCardProductId(String cardProductId) {
			this.cardProductId = cardProductId;
		}

		public final String getCardReferenceId() {
			return cardReferenceId;
		}

		public final void setCardReferenceId(String cardReferenceId) {
			this.cardReferenceId = cardReferenceId;
		}

		public final String getExpDate() {
			return expDate;
		}

		public final void setExpDate(String expDate) {
			this.expDate = expDate;
		}

		public final String getLastDigits() {
			return lastDigits;
		}

		public final void setLastDigits(String lastDigits) {
			this.lastDigits = lastDigits;
		}
	}

	public class VirtualCardMetadata {
		private String virtualCardRefId;
		private String virtualCardNum;
		private IdvMethod[] idvMethods;

		public final String getVirtualCardNum() {
			return virtualCardNum;
		}

		public final void setVirtualCardNum(String virtualCardNum) {
			this.virtualCardNum = virtualCardNum;
		}

		public final String getVirtualCardRefId() {
			return virtualCardRefId;
		}

		public final void setVirtualCardRefId(String virtualCardRefId) {
			this.virtualCardRefId = virtualCardRefId;
		}

		public final IdvMethod[] getIdvMethods() {
			return idvMethods;
		}

		public final void setIdvMethods(IdvMethod[] idvMethods) {
			this.idvMethods = idvMethods;
		}

		/**
		 * IdvMethod has package access while getIdvMethods is public, so code outside this package
		 * receives the array but cannot name its element type.
		 */
		class IdvMethod {
			private String type;

			public final String getType() {
				return type;
			}

			public final void setType(String type) {
				this.type = type;
			}
		}
	}
}
