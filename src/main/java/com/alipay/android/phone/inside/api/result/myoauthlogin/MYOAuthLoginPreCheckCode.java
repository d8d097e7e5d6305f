/*
 * Holds the success and failure codes returned by the my.login precheck. Both are registered once,
 * at class load, in a static list so that parse can turn a raw code string into the matching
 * constant.
 */
package com.alipay.android.phone.inside.api.result.myoauthlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述    对应my.login预检查返回错误码
 */

public class MYOAuthLoginPreCheckCode extends ResultCode {

	public static final MYOAuthLoginPreCheckCode SUCCESS = new MYOAuthLoginPreCheckCode("my_login_precheck_9000", "my.login precheck成功");
	public static final MYOAuthLoginPreCheckCode FAILED = new MYOAuthLoginPreCheckCode("my_login_precheck_8000", "my.login precheck失败");

	private static final List<MYOAuthLoginPreCheckCode> mCodeList = new ArrayList<MYOAuthLoginPreCheckCode>();

	static {
		// Static initializers run in textual order, so both constants and the list already exist
		// when these adds run.
		mCodeList.add(SUCCESS);
		mCodeList.add(FAILED);
	}

	public MYOAuthLoginPreCheckCode(String value, String msg) {
		super(value, msg);
	}

	/**
	 * Returns the first registered code whose value equals the input exactly:
	 * "my_login_precheck_8000" gives FAILED, and null gives null.
	 */
	public static MYOAuthLoginPreCheckCode parse(String value) {
		for (MYOAuthLoginPreCheckCode myOAuthLoginPreCheckCode : mCodeList) {
			if (TextUtils.equals(value, myOAuthLoginPreCheckCode.getValue())) {
				return myOAuthLoginPreCheckCode;
			}
		}
		return null;
	}

}
