/*
 * Parses the JSON reply of an account or password check and turns its code and message into a
 * Chinese error text for the user. parse never throws. On empty input or a missing field it logs
 * the problem and returns a result holding only the fields set before the failure. code may
 * therefore stay null, which isNotSuccess counts as failure.
 */
package com.meizu.mznfcpay.entrancecard.model;

import android.text.TextUtils;

import com.meizu.mznfcpay.entrancecard.ui.CardLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountVerifyResult {

	String code;
	String message;
	AccountVerifyValue value;

	private AccountVerifyResult() {
	}

	public AccountVerifyResult(String code) {
		super();
		this.code = code;
	}

	public String getErrorMessage() {
		String errorMsg = null;
		// Code 198001 is checked before the success test, so it gets its own login-error text even
		// though it is also not "200".
		if ("198001".equals(code)) {
			errorMsg = "账户登录异常，请重新登录";
		} else if (isNotSuccess()) {
			errorMsg = "服务器异常，请稍后重试";
		} else {
			// A success code with a message means the password was wrong. The first run of digits
			// in the message is the attempt count, e.g. "2 more attempts" yields "今天还可重试2次".
			if (message != null) {
				String errorTimes = null;
				Matcher m = Pattern.compile("\\d+").matcher(message);
				// The loop breaks after the first find, so only the first number in the message is
				// used.
				while (m.find()) {
					errorTimes = m.group();
					break;
				}
				if (message.contains("more attempts")) {
					errorMsg = String.format("密码错误，今天还可重试%s次", errorTimes);
				} else if (message.contains("try again tomorrow")) {
					errorMsg = String.format("密码错误%s次，请明天再试", errorTimes);
				} else {
					errorMsg = "未知错误，请稍后重试";
				}
			} else {
				errorMsg = "未知错误，请稍后重试";
			}
		}
		return errorMsg;
	}

	public boolean isNotSuccess() {
		return !TextUtils.equals("200", code);
	}

	public boolean isVerified() {
		return value != null && value.result;
	}

	public static AccountVerifyResult parse(String json) {
		AccountVerifyResult result = new AccountVerifyResult();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				result.code = obj.getString("code");
				result.message = obj.getString("message");
				// value is filled only after code and message parse; if "value" is absent, value
				// stays null and isVerified returns false.
				JSONObject v = obj.getJSONObject("value");
				result.value = new AccountVerifyValue();
				result.value.result = v.getBoolean("result");
			} catch (Exception e) {
				CardLog.error("AccountVerifyResult obtain exception: "
						+ e.getMessage());
			}
		}
		return result;
	}

	public static class AccountVerifyValue {
		boolean result;

		@Override
		public String toString() {
			return "value{result=" + result + "}";
		}

	}

	@Override
	public String toString() {
		return "AccountVerifyResult{code=" + code + ", message=" + message
				+ ", value=" + value + "}";
	}

}
