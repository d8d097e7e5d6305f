/*
 * Defines the three result codes for removing a pay code authorization, each a value string with a
 * Chinese message. parse maps a value back to its constant.
 */
package com.alipay.android.phone.inside.api.result.code;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class PayCodeUnAuthCode extends ResultCode {
	/**
	 * 解除授权，成功
	 */
	public static final PayCodeUnAuthCode SUCCESS = new PayCodeUnAuthCode(
			"unauth_9000", "解除授权成功。");

	/**
	 * 解除授权，失败
	 */
	public static final PayCodeUnAuthCode FAILED = new PayCodeUnAuthCode(
			"unauth_8000", "解除授权失败。");

	/**
	 * 解除授权，参数非法
	 */
	public static final PayCodeUnAuthCode PARAMS_ILLEGAL = new PayCodeUnAuthCode(
			"unauth_8001", "解除授权失败，参数非法。");

	/**
	 * Passes only a value to ResultCode, unlike the constants below, which all supply a
	 * description.
	 */
	public PayCodeUnAuthCode(String value) {
		super(value);
	}

	public PayCodeUnAuthCode(String value, String description) {
		super(value, description);
	}

	/**
	 * Uses null-safe comparisons, so null or any other string gives null.
	 */
	public static PayCodeUnAuthCode parse(String value) {
		if(TextUtils.equals(value, SUCCESS.getValue())){
			return SUCCESS;
		}else if (TextUtils.equals(value,FAILED.getValue())){
			return FAILED;
		}else if (TextUtils.equals(value,PARAMS_ILLEGAL.getValue())){
			return PARAMS_ILLEGAL;
		}
		return null;
	}
}
