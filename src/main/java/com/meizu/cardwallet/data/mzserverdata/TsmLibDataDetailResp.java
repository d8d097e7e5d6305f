/*
 * Models a BaseResp whose Value carries sp_id, cplc, event, infoId and a nested PushMessage. The
 * PushMessage holds an aid, a status, virtual-card fields and a TsmLibData with ssid, sign and its
 * own event. Every nested type is an inner class tied to a TsmLibDataDetailResp instance. A static
 * helper wraps an array as a virtualCards JSON object, and that key matches the field name in
 * StatusChangedVirCards, which holds VirCard status entries.
 */
package com.meizu.cardwallet.data.mzserverdata;

import com.meizu.cardwallet.data.uptoken2.BaseResp;

import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

public class TsmLibDataDetailResp extends BaseResp {
	private Value value;

	public final Value getValue() {
		return value;
	}

	public final void setValue(Value value) {
		this.value = value;
	}

	public class Value extends BaseValue {
		private PushMessage pushMessage;
		private String sp_id;
		private String cplc;
		private String event;
		private String infoId;

		public final String getSpId() {
			return this.sp_id;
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

		public final String getEvent() {
			return event;
		}

		public final void setEvent(String event) {
			this.event = event;
		}

		public final String getInfoId() {
			return this.infoId;
		}

		public final void setInfoId(String infoId) {
			this.infoId = infoId;
		}

		public final PushMessage getPushMessage() {
			return pushMessage;
		}

		public final void setPushMessage(PushMessage pushMessage) {
			this.pushMessage = pushMessage;
		}
	}

	public class PushMessage {
		private String aid;
		private String status;
		private String virtualCardRefId;
		private TsmLibData tsmLibData;
		/**
		 * Untyped entries; constructVirCardsJson can turn an array like this into JSON text.
		 */
		private Object[] virtualCards;
		/** The number of the card the bank pushed (a DOWNLOAD push). */
		private String bindCardNo;

		public final String getBindCardNo() {
			return bindCardNo;
		}

		public final String getAid() {
			return this.aid;
		}

		public final void setAid(String aid) {
			this.aid = aid;
		}

		public final String getStatus() {
			return this.status;
		}

		public final void setStatus(String status) {
			this.status = status;
		}

		public final String getVirtualCardRefId() {
			return this.virtualCardRefId;
		}

		public final void setVirtualCardRefId(String virtualCardRefId) {
			this.virtualCardRefId = virtualCardRefId;
		}

		public final TsmLibData getTsmLibData() {
			return this.tsmLibData;
		}

		public final void setTsmLibData(TsmLibData tsmLibData) {
			this.tsmLibData = tsmLibData;
		}

		public final Object[] getVirtualCards() {
			return virtualCards;
		}

		public final void setVirtualCards(Object[] virtualCards) {
			this.virtualCards = virtualCards;
		}

		/**
		 * Starts with an empty TsmLibData, so getTsmLibData is non-null until setTsmLibData(null)
		 * is called; new TsmLibData() binds to the same enclosing response as this PushMessage.
		 */
		public PushMessage() {
			tsmLibData = new TsmLibData();
		}
	}

	public class TsmLibData {
		private String ssid;
		private String sign;
		/**
		 * Separate from Value.event; this class never copies one into the other.
		 */
		private String event;

		public final String getSsid() {
			return ssid;
		}

		public final void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public final String getSign() {
			return sign;
		}

		public final void setSign(String sign) {
			this.sign = sign;
		}

		public final String getEvent() {
			return event;
		}

		public final void setEvent(String event) {
			this.event = event;
		}
	}

	/**
	 * Concatenates the text JsonUtil.toJson returns for ds after a virtualCards key, so a result R
	 * becomes {"virtualCards":R}; no escaping or check is added here.
	 */
	public static final String constructVirCardsJson(Object[] ds) {
		return  "{\"virtualCards\":" + JsonUtil.toJson(ds, false) + "}";
	}

	/**
	 * Holds VirCard entries under the same virtualCards name that constructVirCardsJson writes.
	 */
	public class StatusChangedVirCards {
		private VirCard[] virtualCards;

		public final VirCard[] getVirtualCards() {
			return virtualCards;
		}

		public final void setVirtualCards(VirCard[] virtualCards) {
			this.virtualCards = virtualCards;
		}
	}

	public class VirCard {
		private String virtualCardRefId;
		private String status;

		public final String getStatus() {
			return status;
		}

		public final void setStatus(String status) {
			this.status = status;
		}

		public final String getVirtualCardRefId() {
			return virtualCardRefId;
		}

		public final void setVirtualCardRefId(String virtualCardRefId) {
			this.virtualCardRefId = virtualCardRefId;
		}
	}
}
