/*
 * Card product response: a BaseResp wrapper around a Value that adds issuer id, product id,
 * display name, version, type and three image references to the BaseValue status fields. Several
 * accessor names differ from the fields they read, so trace data by field name.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class CardProductInfoResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private String issuerId;
		private String cardProductId;
		private String displayName;
		private String version;
		private String type;
		private String cardArt;
		private String imgPath;
		private String defaultImg;

		/**
		 * getCardIcon reads cardArt, while the two Mz icon pairs below read imgPath and
		 * defaultImg.
		 */
		public final String getCardIcon() {
			return cardArt;
		}

		public final void setCardIcon(String cardArt) {
			this.cardArt = cardArt;
		}

		public final String getCardMzIcon() {
			return imgPath;
		}

		public final void setCardMzIcon(String imgPath) {
			this.imgPath = imgPath;
		}

		public final String getCardMzDefaultIcon() {
			return defaultImg;
		}

		public final void setCardMzDefaultIcon(String defaultImg) {
			this.defaultImg = defaultImg;
		}

		public final String getCardProductId() {
			return cardProductId;
		}

		public final void setCardProductId(String cardProductId) {
			this.cardProductId = cardProductId;
		}

		/**
		 * Reads displayName.
		 */
		public final String getCardName() {
			return displayName;
		}

		public final void setCardName(String displayName) {
			this.displayName = displayName;
		}

		public final String getIssuerId() {
			return issuerId;
		}

		public final void setIssuerId(String issuerId) {
			this.issuerId = issuerId;
		}

		/**
		 * Reads the type field.
		 */
		public final String getCardType() {
			return type;
		}

		public final void setCardType(String type) {
			this.type = type;
		}

		public final String getVersion() {
			return version;
		}

		public final void setVersion(String version) {
			this.version = version;
		}
	}
}
