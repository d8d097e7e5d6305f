/*
 * Defines the result codes an identity code refresh can report, each a value string paired with a
 * Chinese message. It also maps a raw value string back to the matching shared constant. Instead
 * of a registry list, parse checks one hard-coded branch per constant.
 */
package com.alipay.android.phone.inside.api.result.code;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

public class IdentityCodeRefreshCode extends ResultCode {
	/**
	 * 刷新成功
	 */
	public static final IdentityCodeRefreshCode SUCCESS = new IdentityCodeRefreshCode(
			"refresh_code_9000", "刷新成功");
	/**
	 * 刷新失败
	 */
	public static final IdentityCodeRefreshCode FAILED = new IdentityCodeRefreshCode(
			"refresh_code_8000", "刷新失败，联系管理员排查");
	/**
	 * 参数错误，请检查参数配置
	 */
	public static final IdentityCodeRefreshCode PARAMS_ILLEGAL = new IdentityCodeRefreshCode(
			"refresh_code_8001", "刷新参数异常，请检查参数后重试");
	/**
	 * 刷新异常，请重试
	 */
	public static final IdentityCodeRefreshCode EXCEPTION = new IdentityCodeRefreshCode(
			"refresh_code_8002", "刷新异常，请重试");
	/**
	 * 业务token异常
	 */
	public static final IdentityCodeRefreshCode BIZ_TOKEN_ERROR = new IdentityCodeRefreshCode(
			"refresh_code_8003", "业务loginToken异常");
	/**
	 * 服务端拒绝并发调用
	 */
	public static final IdentityCodeRefreshCode SINGLE_SERVICE = new IdentityCodeRefreshCode(
			"request_code_8005", "刷新服务端拒绝并发调用");

	/**
	 * 授权过期
	 */
	public static final IdentityCodeRefreshCode AUTH_INVALID = new IdentityCodeRefreshCode(
			"refresh_code_7000", "付款码授权过期，请重新授权");

	/**
	 * Public, so callers can build codes outside this set, but parse only ever hands back the
	 * constants declared above.
	 */
	public IdentityCodeRefreshCode(String value, String description) {
		super(value, description);
	}

	/**
	 * Compares the value with each constant through null-safe TextUtils.equals and returns the
	 * first match. A constant added above stays unreachable here until it gets its own branch.
	 */
	public static IdentityCodeRefreshCode parse(String value) {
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
		} else if (TextUtils.equals(value, SINGLE_SERVICE.getValue())) {
			return SINGLE_SERVICE;
		}
		// Reached when no constant carries the value, for example null or a misspelt code, so
		// callers must check the result for null.
		return null;
	}
}
