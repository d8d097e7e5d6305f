/*
 * Issuer details response: a BaseResp wrapper around a Value that adds issuer id, name,
 * description, contact number, logo, version and tcOption to the BaseValue status fields. It also
 * holds matching debit and credit sets of terms URL, website, email and call center number. Every
 * field is a String and stays null until its setter runs, and unlike CardProductInfoResp, each
 * accessor name matches its field.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public class IssuerInfoResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private String issuerId;
		private String name;
		private String description;
		private String contactNumber;
		private String debitTcUrl;// 借记卡协议
		private String creditTcUrl;// 贷记卡协议
		/**
		 * Website, email and call center fields come in debit and credit pairs, and setting one
		 * side leaves the other untouched.
		 */
		private String debitWebsite;
		private String debitEmail;
		private String debitCallCenterNumber;
		private String creditWebsite;
		private String creditEmail;
		private String creditCallCenterNumber;
		private String version;
		private String logo;
		/**
		 * tcOption is stored as raw text; nothing here checks or parses it.
		 */
		private String tcOption;

		/**
		 * contactNumber is separate from the debit and credit call center numbers and is set on
		 * its own.
		 */
		public final String getContactNumber() {
			return contactNumber;
		}

		public final void setContactNumber(String contactNumber) {
			this.contactNumber = contactNumber;
		}

		public final String getDebitCallCenterNumber() {
			return debitCallCenterNumber;
		}

		public final void setDebitCallCenterNumber(String debitCallCenterNumber) {
			this.debitCallCenterNumber = debitCallCenterNumber;
		}

		public final String getDebitEmail() {
			return debitEmail;
		}

		public final void setDebitEmail(String debitEmail) {
			this.debitEmail = debitEmail;
		}

		public final String getDebitTcUrl() {
			return debitTcUrl;
		}

		public final void setDebitTcUrl(String debitTcUrl) {
			this.debitTcUrl = debitTcUrl;
		}

		public final String getDebitWebsite() {
			return debitWebsite;
		}

		public final void setDebitWebsite(String debitWebsite) {
			this.debitWebsite = debitWebsite;
		}

		public final String getCreditCallCenterNumber() {
			return creditCallCenterNumber;
		}

		public final void setCreditCallCenterNumber(String creditCallCenterNumber) {
			this.creditCallCenterNumber = creditCallCenterNumber;
		}

		public final String getCreditEmail() {
			return creditEmail;
		}

		public final void setCreditEmail(String creditEmail) {
			this.creditEmail = creditEmail;
		}

		public final String getCreditTcUrl() {
			return creditTcUrl;
		}

		public final void setCreditTcUrl(String creditTcUrl) {
			this.creditTcUrl = creditTcUrl;
		}

		public final String getCreditWebsite() {
			return creditWebsite;
		}

		public final void setCreditWebsite(String creditWebsite) {
			this.creditWebsite = creditWebsite;
		}

		public final String getDescription() {
			return description;
		}

		public final void setDescription(String description) {
			this.description = description;
		}

		public final String getIssuerId() {
			return issuerId;
		}

		public final void setIssuerId(String issuerId) {
			this.issuerId = issuerId;
		}

		public final String getLogo() {
			return logo;
		}

		public final void setLogo(String logo) {
			this.logo = logo;
		}

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final String getTcOption() {
			return tcOption;
		}

		public final void setTcOption(String tcOption) {
			this.tcOption = tcOption;
		}

		public final String getVersion() {
			return version;
		}

		public final void setVersion(String version) {
			this.version = version;
		}
	}

}
