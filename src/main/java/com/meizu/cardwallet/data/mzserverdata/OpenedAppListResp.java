/*
 * Models a BaseResp whose value lists card entries together with an sp_id and a cplc string.
 * OpenedAppListResp owns one Value, and Value owns an array of OpenedApp records. Each record is a
 * flat set of string fields with getters and setters and no logic or validation. Value and
 * OpenedApp are inner, non-static classes, so creating either needs an enclosing OpenedAppListResp
 * instance. Several accessors are named differently from the field they read, so the field name,
 * not the method name, tells which property is stored.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class OpenedAppListResp extends BaseResp {
	/**
	 * Null until setValue is called; getValue does not create one on demand.
	 */
	private Value value;

	public final Value getValue() {
		return value;
	}

	/**
	 * Replaces the whole Value; nothing is merged with a previous one.
	 */
	public final void setValue(Value value) {
		this.value = value;
	}

	/**
	 * Inner class: each Value belongs to an OpenedAppListResp instance and cannot be built without
	 * one.
	 */
	public class Value extends BaseValue {
		private String sp_id;
		private String cplc;
		/**
		 * Null until set; getCardList and setCardList pass the array itself, so edits made through
		 * either reference are shared.
		 */
		private OpenedApp[] cardList;

		/**
		 * The accessors use the SpId form while the field keeps the underscore name sp_id.
		 */
		public final String getSpId() {
			return sp_id;
		}

		public final void setSpId(String sp_id) {
			this.sp_id = sp_id;
		}

		public final String getCplc() {
			return cplc;
		}

		public final void setCplc(String cplc) {
			this.cplc = cplc;
		}

		public final OpenedApp[] getCardList() {
			return cardList;
		}

		public final void setCardList(OpenedApp[] cardList) {
			this.cardList = cardList;
		}
	}

	/**
	 * One card record. Every field is a String, including times, dates and digit fields, so any
	 * number or date handling is left to the caller.
	 */
	public class OpenedApp {
		private String applyTime;
		private String issuerId;
		private String cardProductId;
		private String cardType;
		private String status;
		private String cardArt;
		private String imgPath;
		private String defaultImg;
		private String displayName;
		private String aid;
		private String name;
		private String description;
		private String logo;
		private String contactNumber;
		private String debitCallCenterNumber;
		private String debitEmail;
		private String debitTcUrl;
		private String debitWebsite;
		private String creditCallCenterNumber;
		private String creditEmail;
		private String creditTcUrl;
		private String creditWebsite;
		private String tcOption;
		private String cardReferenceId;
		private String expDate;
		/**
		 * As a String, any leading zeros in the value are kept as received.
		 */
		private String lastDigits;
		private String virtualCardNum;
		private String virtualCardRefId;
		private String panAlias;

		public final String getApplyTime() {
			return applyTime;
		}

		public final void setApplyTime(String applyTime) {
			this.applyTime = applyTime;
		}

		public final String getIssuerId() {
			return issuerId;
		}

		public final void setIssuerId(String issuerId) {
			this.issuerId = issuerId;
		}

		public final String getCardProductId() {
			return cardProductId;
		}

		public final void setCardProductId(String cardProductId) {
			this.cardProductId = cardProductId;
		}

		public final String getCardType() {
			return cardType;
		}

		public final void setCardType(String cardType) {
			this.cardType = cardType;
		}

		/**
		 * Reads field status; the Card prefix exists only in the accessor names.
		 */
		public final String getCardStatus() {
			return this.status;
		}

		public final void setCardStatus(String status) {
			this.status = status;
		}

		/**
		 * Backed by field cardArt, not by a field named cardIcon.
		 */
		public final String getCardIcon() {
			return this.cardArt;
		}

		public final void setCardIcon(String cardArt) {
			this.cardArt = cardArt;
		}

		/**
		 * Backed by field imgPath; the default icon below is a separate field, defaultImg.
		 */
		public final String getCardMzIcon() {
			return this.imgPath;
		}

		public final void setCardMzIcon(String imgPath) {
			this.imgPath = imgPath;
		}

		public final String getCardMzDefaultIcon() {
			return this.defaultImg;
		}

		public final void setCardMzDefaultIcon(String defaultImg) {
			this.defaultImg = defaultImg;
		}

		/**
		 * Backed by field displayName, which is distinct from the field name read by
		 * getIssuersName.
		 */
		public final String getCardName() {
			return this.displayName;
		}

		public final void setCardName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * The instance id is stored in field aid.
		 */
		public final String getInstanceId() {
			return aid;
		}

		public final void setInstanceId(String aid) {
			this.aid = aid;
		}

		/**
		 * The issuer accessors map to the plain fields name, description and logo.
		 */
		public final String getIssuersName() {
			return name;
		}

		public final void setIssuersName(String name) {
			this.name = name;
		}

		public final String getIssuersDescription() {
			return this.description;
		}

		public final void setIssuersDescription(String description) {
			this.description = description;
		}

		public final String getIssuersLogo() {
			return logo;
		}

		public final void setIssuersLogo(String logo) {
			this.logo = logo;
		}

		public final String getContactNumber() {
			return this.contactNumber;
		}

		public final void setContactNumber(String contactNumber) {
			this.contactNumber = contactNumber;
		}

		/**
		 * Debit and credit contact fields are kept separately; each setter writes only its own
		 * field and never fills the other set.
		 */
		public final String getDebitCallCenterNumber() {
			return debitCallCenterNumber;
		}

		public final void setDebitCallCenterNumber(String debitCallCenterNumber) {
			this.debitCallCenterNumber = debitCallCenterNumber;
		}

		public final String getDebitEmail() {
			return this.debitEmail;
		}

		public final void setDebitEmail(String debitEmail) {
			this.debitEmail = debitEmail;
		}

		public final String getDebitTcUrl() {
			return this.debitTcUrl;
		}

		public final void setDebitTcUrl(String debitTcUrl) {
			this.debitTcUrl = debitTcUrl;
		}

		public final String getDebitWebsite() {
			return this.debitWebsite;
		}

		public final void setDebitWebsite(String debitWebsite) {
			this.debitWebsite = debitWebsite;
		}

		public final String getCreditCallCenterNumber() {
			return creditCallCenterNumber;
		}

		public final void setCreditCallCenterNumber(
				String creditCallCenterNumber) {
			this.creditCallCenterNumber = creditCallCenterNumber;
		}

		public final String getCreditEmail() {
			return this.creditEmail;
		}

		public final void setCreditEmail(String creditEmail) {
			this.creditEmail = creditEmail;
		}

		public final String getCreditTcUrl() {
			return this.creditTcUrl;
		}

		public final void setCreditTcUrl(String creditTcUrl) {
			this.creditTcUrl = creditTcUrl;
		}

		public final String getCreditWebsite() {
			return this.creditWebsite;
		}

		public final void setCreditWebsite(String creditWebsite) {
			this.creditWebsite = creditWebsite;
		}

		public final String getTcOption() {
			return this.tcOption;
		}

		public final void setTcOption(String tcOption) {
			this.tcOption = tcOption;
		}

		public final String getCardReferenceId() {
			return cardReferenceId;
		}

		public final void setCardReferenceId(String cardReferenceId) {
			this.cardReferenceId = cardReferenceId;
		}

		public final String getExpDate() {
			return this.expDate;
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

		public final String getVirtualCardNum() {
			return this.virtualCardNum;
		}

		public final void setVirtualCardNum(String virtualCardNum) {
			this.virtualCardNum = virtualCardNum;
		}

		public final String getVirtualCardRefId() {
			return this.virtualCardRefId;
		}

		public final void setVirtualCardRefId(String virtualCardRefId) {
			this.virtualCardRefId = virtualCardRefId;
		}

		public final String getPanAlias() {
			return panAlias;
		}

		public final void setPanAlias(String panAlias) {
			this.panAlias = panAlias;
		}
	}
}
