/*
 * Helpers for bus-card state: mapping a card-type string to an int code and deciding whether a
 * card may be recharged. getRechargeCheckError checks, in order, the black-list flag, enabled
 * state, parseable start and end dates, and whether today lies within the valid window, returning
 * the first matching localized message or an empty string.
 */
package com.meizu.mznfcpay.buscard.pay;

import android.util.Log;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.util.MapEncoder;

import java.util.Calendar;
import java.util.Date;

public class BusCardUtils {

	/**
	 * Maps "2" to 1, "1" to 3, and any other value, null included, to 4.
	 */
	public static int mapCardType(String busCardType) {
		int cardType;
		if ("2".equals(busCardType)) {
			cardType = 1;
		} else if ("1".equals(busCardType)) {
			cardType = 3;
		} else {
			cardType = 4;
		}
		return cardType;
	}

	/**
	 * Flags filled by the caller; getRechargeCheckError reads inBlackList and enabled but not
	 * validated.
	 */
	public static class CheckState {
		public boolean validated;
		public boolean inBlackList;
		public boolean enabled;

		public void setState(boolean validated, boolean inBlackList, boolean enabled) {
			this.validated = validated;
			this.inBlackList = inBlackList;
			this.enabled = enabled;
		}
	}

	/**
	 * 判断标准互联互通卡余额是否可充值
	 *
	 * @return 如果交通卡可圈存返回空串
	 */
	public static String getRechargeCheckError(BusCardItem card, CheckState checkState) {
		if (card == null) {
			throw new IllegalArgumentException("BusCardItem cannot be null");
		}
		Log.d("BusCardUtils", "isBMACRechargeable cardStatus: " + card.getCardStatus() + ", extData: " + card.getExtData());
		// checkState must be non-null; only card is checked for null.
		if (checkState.inBlackList) {
			return MeizuPayApp.getAppContext().getString(R.string.err_msg_card_in_black_list);
		}
		Date startDate = null;
		Date endDate = null;
		// A parse failure leaves the date null, reported below as a start-date or validity error
		// instead of throwing.
		try {
			startDate = MapEncoder.parseDate(card.getStartDate());
			endDate = MapEncoder.parseDate(card.getValidity());
		} catch (Exception e) {
			Log.i("BusCardUtils", "isBMACRechargeable excp: " + e.getMessage());
		}
		int errId = 0;
		if (!checkState.enabled || card.getCardStatus() != 1) {
			errId = R.string.err_msg_card_not_enabled;
		} else if (startDate == null) {
			errId = R.string.err_msg_card_startdate_error;
		} else if (endDate == null) {
			errId = R.string.err_msg_card_validate_error;
		} else {
			Date today = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(endDate);
			// The end date counts through its whole last day: if parseDate yields midnight of day
			// D, recharging stays allowed until midnight starting day D+1.
			calendar.add(Calendar.DATE, 1);
			Date endDateAt24 = calendar.getTime();
			if (today.before(startDate)) {
				errId = R.string.err_msg_card_start_date_error;
			} else if (today.after(endDateAt24)) {
				errId = R.string.err_msg_card_pass_validate;
			}
		}
		// errId stays 0 only when every check passed, giving the empty string.
		return errId == 0 ? "" : MeizuPayApp.getAppContext().getString(errId);
	}
}
