/*
 * Response model for the card list. The top-level object extends BaseResp and wraps a Value that
 * extends BaseValue, so status codes sit beside the payload. Value carries sp_id, the cplc string,
 * a cup-support flag and an array of App entries. Each App describes one card with display assets,
 * fee, flag, agreement and rule text, plus arrays of PaymentChannel and TopupAmount. Every nested
 * type is a non-static inner class, so each instance is tied to an enclosing AppListResp, and
 * accessors return the stored arrays themselves rather than copies.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

public final class AppListResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	/**
	 * As a non-static inner class, it can be created from outside only through an existing
	 * response, as in resp.new Value().
	 */
	public final class Value extends BaseValue {
		private String sp_id;
		private String cplc;
		private App[] card_list;
		/**
		 * Primitive boolean, so it reads false when never set.
		 */
		private boolean is_support_cup;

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

		public final App[] getCardList() {
			return card_list;
		}

		public final void setCardList(App[] card_list) {
			this.card_list = card_list;
		}

		/**
		 * Named getSupportCup but reads is_support_cup; field and accessor names differ
		 * throughout, so renaming a field does not rename its accessor.
		 */
		public final boolean getSupportCup() {
			return is_support_cup;
		}

		public final void setSupportCup(boolean is_support_cup) {
			this.is_support_cup = is_support_cup;
		}
	}

	/**
	 * One card offered in the list; every field is null until set, and the arrays may be null
	 * rather than empty.
	 */
	public final class App {
		private String card_icon;
		private String card_logo;
		private String service_phone;
		private String card_id;
		private String instance_id;
		private String card_type;
		private String card_name;
		private String card_desc;
		private String card_apply_fee;
		private String card_activity_flag;
		private PaymentChannel[] payment_channel_list;
		private TopupAmount[] topup_amount_list;
		private String protocol_title;
		private String protocol_url;
		private String user_rule;
		private String user_rule_desc;
		private String transfer_protocol_title;//转卡协议名称
		private String transfer_protocol_url;//转卡协议url

		/**
		 * These protocol and rule accessors keep the field spelling and are not final, unlike the
		 * rest; App itself is final, so nothing can override them.
		 */
		public String getProtocol_title() {
			return protocol_title;
		}

		public void setProtocol_title(String protocol_title) {
			this.protocol_title = protocol_title;
		}

		public String getProtocol_url() {
			return protocol_url;
		}

		public void setProtocol_url(String protocol_url) {
			this.protocol_url = protocol_url;
		}

		public String getUser_rule() {
			return user_rule;
		}

		public void setUser_rule(String user_rule) {
			this.user_rule = user_rule;
		}

		public String getUser_rule_desc() {
			return user_rule_desc;
		}

		public void setUser_rule_desc(String user_rule_desc) {
			this.user_rule_desc = user_rule_desc;
		}

		public final String getCardId() {
			return card_id;
		}

		public final void setCardId(String card_id) {
			this.card_id = card_id;
		}

		public final String getCardName() {
			return card_name;
		}

		public final void setCardName(String card_name) {
			this.card_name = card_name;
		}

		public final String getInstanceId() {
			return instance_id;
		}

		public final void setInstanceId(String instance_id) {
			this.instance_id = instance_id;
		}

		public final String getCardDesc() {
			return card_desc;
		}

		public final void setCardDesc(String card_desc) {
			this.card_desc = card_desc;
		}

		public final String getCardIcon() {
			return card_icon;
		}

		public final void setCardIcon(String card_icon) {
			this.card_icon = card_icon;
		}

		public final String getCardLogo() {
			return card_logo;
		}

		public final void setCardLogo(String card_logo) {
			this.card_logo = card_logo;
		}

		public final String getServicePhone() {
			return service_phone;
		}

		public final void setServicePhone(String service_phone) {
			this.service_phone = service_phone;
		}

		/**
		 * Reads card_type.
		 */
		public final String getType() {
			return card_type;
		}

		public final void setType(String card_type) {
			this.card_type = card_type;
		}

		public final String getCardApplyFee() {
			return card_apply_fee;
		}

		public final void setCardApplyFee(String card_apply_fee) {
			this.card_apply_fee = card_apply_fee;
		}

		/**
		 * Returns card_activity_flag as a raw string; no value is checked here.
		 */
		public final String getActivityFlag() {
			return card_activity_flag;
		}

		public final void setActivityFlag(String card_activity_flag) {
			this.card_activity_flag = card_activity_flag;
		}

		public final PaymentChannel[] getPaymentChannelList() {
			return payment_channel_list;
		}

		public final void setPaymentChannelList(
				PaymentChannel[] payment_channel_list) {
			this.payment_channel_list = payment_channel_list;
		}

		public final TopupAmount[] getTopupAmountList() {
			return topup_amount_list;
		}

		public final void setTopupAmountList(TopupAmount[] topup_amount_list) {
			this.topup_amount_list = topup_amount_list;
		}

		public String getTransfer_protocol_title() {
			return transfer_protocol_title;
		}

		/**
		 * The parameter is named protocol_title, but only transfer_protocol_title is set; the
		 * regular protocol_title field is left unchanged.
		 */
		public void setTransfer_protocol_title(String protocol_title) {
			this.transfer_protocol_title = protocol_title;
		}

		public String getTransfer_protocol_url() {
			return transfer_protocol_url;
		}

		/**
		 * Sets only transfer_protocol_url; protocol_url is untouched.
		 */
		public void setTransfer_protocol_url(String protocol_url) {
			this.transfer_protocol_url = protocol_url;
		}
	}

	/**
	 * Standalone wrapper for a bare channel array; App holds its own PaymentChannel array directly
	 * and does not use this type.
	 */
	public final class PaymentChannelList {
		private PaymentChannel[] payment_channel_list;

		public final PaymentChannel[] getPaymentChannelList() {
			return payment_channel_list;
		}

		public final void setPaymentChannelList(
				PaymentChannel[] payment_channel_list) {
			this.payment_channel_list = payment_channel_list;
		}
	}

	public final class PaymentChannel {
		private String channel;
		private String name;

		public final String getChannel() {
			return channel;
		}

		public final void setChannel(String channel) {
			this.channel = channel;
		}

		/**
		 * Reads the name field.
		 */
		public final String getChannelName() {
			return name;
		}

		public final void setChannelName(String name) {
			this.name = name;
		}
	}

	/**
	 * Same wrapper pattern as PaymentChannelList; App holds its TopupAmount array directly
	 * instead.
	 */
	public final class TopupAmountList {
		private TopupAmount[] topup_amount_list;

		public final TopupAmount[] getTopupAmountList() {
			return topup_amount_list;
		}

		public final void setTopupAmountList(TopupAmount[] topup_amount_list) {
			this.topup_amount_list = topup_amount_list;
		}
	}

	public final class TopupAmount {
		/**
		 * Inside this class the name value refers to this amount string, which hides the enclosing
		 * AppListResp's value field.
		 */
		private String value;

		public final String getAmount() {
			return value;
		}

		public final void setAmount(String value) {
			this.value = value;
		}
	}
}
