/*
 * Topup history entry built from an ApplyRecordEntity. The constructor copies the order number,
 * applet id, payment channel and time, parses the money string into an int, and maps the status
 * string to an int trade status. It serializes to JSON through JsonUtil like the other records.
 */
package com.meizu.cardwallet.data.flymedata;

import android.util.Log;

import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

public class TopupRecordEntity {
	private String order_no = null;
	private String card_aid = null;
	/**
	 * The int fields start at -1 to mark "not set"; the constructor overwrites all of them except
	 * amount_unit, which stays -1 unless set_retryCount is called.
	 */
	private int trade_category = -1;
	private String pay_channel = null;
	private String trade_time = null;
	private int trade_amount = -1;
	private int amount_unit = -1;
	private int trade_status = -1;
	private String ext_data = null;

	public TopupRecordEntity(ApplyRecordEntity applyRecordEntity) {
		this.order_no = applyRecordEntity.get_orderNo();
		this.card_aid = applyRecordEntity.get_aid();
		// Records built here are always category 0; any other category comes only through
		// set_trade_category.
		this.trade_category = 0;
		this.pay_channel = applyRecordEntity.get_paymentChannel();
		this.trade_time = applyRecordEntity.get_applyTime();
		// parseInt accepts only a whole decimal number: "100" gives 100, while null, "" or "1.50"
		// throw and leave the amount at -1.
		try {
			this.trade_amount = Integer.parseInt(applyRecordEntity.get_money());
		} catch (Exception e) {
			Log.w("TopupRecordEntity", e.getMessage());
			this.trade_amount = -1; // invalid value
		}
		// A switch on a String throws NullPointerException for a null status, so no entity is
		// built. Otherwise "9000" maps to 0, "6000" to 3, "2005" to 2, and anything else, such as
		// "0000", maps to 1.
		switch (applyRecordEntity.get_status()) {
		case "9000":
			this.trade_status = 0;
			break;
		case "6000":
			this.trade_status = 3;
			break;
		case "2005":
			this.trade_status = 2;
			break;
		default:
			Log.i("TopupRecordEntity", "applyRecordEntity.get_status() = "
					+ applyRecordEntity.get_status());
			this.trade_status = 1;
			break;
		}
	}

	public final String get_orderNo() {
		return order_no;
	}

	public final void set_order_no(String order_no) {
		this.order_no = order_no;
	}

	public final String get_card_aid() {
		return card_aid;
	}

	public final void set_card_aid(String card_aid) {
		this.card_aid = card_aid;
	}

	public final int get_trade_category() {
		return trade_category;
	}

	public final void set_trade_category(int trade_category) {
		this.trade_category = trade_category;
	}

	public final String get_pay_channel() {
		return pay_channel;
	}

	public final void set_pay_channel(String pay_channel) {
		this.pay_channel = pay_channel;
	}

	public final String get_trade_time() {
		return trade_time;
	}

	public final void set_trade_time(String trade_time) {
		this.trade_time = trade_time;
	}

	public final int get_trade_amount() {
		return trade_amount;
	}

	public final void set_trade_amount(int trade_amount) {
		this.trade_amount = trade_amount;
	}

	/**
	 * This pair reads and writes amount_unit; there is no separate retry field in this class.
	 */
	public final int get_retryCount() {
		return amount_unit;
	}

	public final void set_retryCount(int retryCount) {
		this.amount_unit = retryCount;
	}

	public final int get_trade_status() {
		return trade_status;
	}

	public final void set_trade_status(int trade_status) {
		this.trade_status = trade_status;
	}

	public final String get_ext_data() {
		return ext_data;
	}

	public final void set_ext_data(String ext_data) {
		this.ext_data = ext_data;
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean prettyPrint) {
		return JsonUtil.toJson(this, prettyPrint);
	}

}
