/*
 * Defines the result codes an identity code request can report, each a value string paired with a
 * Chinese message. It also turns a raw value string back into the matching shared constant. parse
 * holds a fixed chain of comparisons, one per constant, and returns null when none matches.
 */
package com.alipay.android.phone.inside.api.result.code;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class IdentityCodeRequestCode extends ResultCode {
	/**
	 * 生码成功
	 */
	public static final IdentityCodeRequestCode SUCCESS = new IdentityCodeRequestCode(
			"request_code_9000", "生码成功");
	/**
	 * 生码失败
	 */
	public static final IdentityCodeRequestCode FAILED = new IdentityCodeRequestCode(
			"request_code_8000", "生码失败，联系管理员排查");
	/**
	 * 参数错误，请检查参数配置
	 */
	public static final IdentityCodeRequestCode PARAMS_ILLEGAL = new IdentityCodeRequestCode(
			"request_code_8001", "生码参数异常，请检查参数后重试");
	/**
	 * 生码异常，请重试
	 */
	public static final IdentityCodeRequestCode EXCEPTION = new IdentityCodeRequestCode(
			"request_code_8002", "生码异常，请重试");
	/**
	 * 业务token异常
	 */
	public static final IdentityCodeRequestCode BIZ_TOKEN_ERROR = new IdentityCodeRequestCode(
			"request_code_8003", "业务loginToken异常");
	/**
	 * 业务token发码超过当日限制
	 */
	public static final IdentityCodeRequestCode OVER_LIMIT = new IdentityCodeRequestCode(
			"request_code_8004", "业务token发码超过当日限制");
	/**
	 * 服务端拒绝并发调用
	 */
	public static final IdentityCodeRequestCode SINGLE_SERVICE = new IdentityCodeRequestCode(
			"request_code_8005", "生码服务端拒绝并发调用");
	/**
	 * 授权过期
	 */
	public static final IdentityCodeRequestCode AUTH_INVALID = new IdentityCodeRequestCode(
			"request_code_7000", "付款码授权过期，请重新授权");

	/**
	 * Public, so other codes can be created, but parse returns only the constants declared above.
	 */
	public IdentityCodeRequestCode(String value, String description) {
		super(value, description);
	}

	/**
	 * Checks the constants in the order SUCCESS, FAILED, AUTH_INVALID, PARAMS_ILLEGAL, EXCEPTION,
	 * BIZ_TOKEN_ERROR, OVER_LIMIT, SINGLE_SERVICE. For example, "request_code_8004" misses six
	 * comparisons and matches OVER_LIMIT on the seventh. A new constant needs its own branch here.
	 */
	public static IdentityCodeRequestCode parse(String value) {
		if (TextUtils.equals(value, SUCCESS.getValue())) {
			return SUCCESS;
		} else if (TextUtils.equals(value, FAILED.getValue())) {
			return FAILED;
		} else if (TextUtils.equals(value, AUTH_INVALID.getValue())) {
			return AUTH_INVALID;
		} else if (TextUtils.equals(value, PARAMS_ILLEGAL.getValue())) {
			return PARAMS_ILLEGAL;
		} else if (TextUtils.equals(value, EXCEPTION.getValue())) {
			return EXCEPTION;
		} else if (TextUtils.equals(value, BIZ_TOKEN_ERROR.getValue())) {
			return BIZ_TOKEN_ERROR;
		} else if (TextUtils.equals(value, OVER_LIMIT.getValue())) {
			return OVER_LIMIT;
		} else if (TextUtils.equals(value, SINGLE_SERVICE.getValue())) {
			return SINGLE_SERVICE;
		}
		// Any value no branch matched, null included, ends here, so callers must handle a null
		// result.
		return null;
	}
}
