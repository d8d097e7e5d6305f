/*
 * Plain holder for one wallet record: device identifiers, applet type, status, card number, one
 * issuing record, topup records keyed by string, and raw db and extra text. toString hands the
 * whole object, nested records included, to JsonUtil.toJson.
 */
package com.meizu.cardwallet.data.flymedata;

import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

import java.util.HashMap;

public class DataEntity {

	private String cplc;
	private String sn;
	private String imei;
	private String appletType;
	private String status;
	private String cardNo;
	private ApplyRecordEntity applyRecord;
	private HashMap<String, TopupRecordEntity> topupRecordsMap;
	private String dbData;
	private String extraData;

	public final String get_cplc() {
		return cplc;
	}

	public final void set_cplc(String cplc) {
		this.cplc = cplc;
	}

	public final String get_sn() {
		return sn;
	}

	public final void set_sn(String sn) {
		this.sn = sn;
	}

	public final String get_imei() {
		return imei;
	}

	public final void set_imei(String imei) {
		this.imei = imei;
	}

	public final String get_appletType() {
		return appletType;
	}

	public final void set_appletType(String appletType) {
		this.appletType = appletType;
	}

	public final String get_status() {
		return status;
	}

	public final void set_status(String status) {
		this.status = status;
	}

	public final String get_cardNo() {
		return cardNo;
	}

	public final void set_cardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public final ApplyRecordEntity get_applyRecord() {
		return applyRecord;
	}

	public final void set_applyRecord(ApplyRecordEntity applyRecord) {
		this.applyRecord = applyRecord;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it are seen by this entity; it
	 * is null until set.
	 */
	public final HashMap<String, TopupRecordEntity> get_topupRecordsMap() {
		return this.topupRecordsMap;
	}

	public final void set_topupRecordsMap(
			HashMap<String, TopupRecordEntity> topupRecordsMap) {
		this.topupRecordsMap = topupRecordsMap;
	}

	public final String get_dbData() {
		return dbData;
	}

	public final void set_dbData(String dbData) {
		this.dbData = dbData;
	}

	public final String get_extraData() {
		return extraData;
	}

	public final void set_extraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * Compact form; delegates with prettyPrint false.
	 */
	public String toString() {
		return toString(false);
	}

	public String toString(boolean prettyPrint) {
		return JsonUtil.toJson(this, prettyPrint);
	}
}
