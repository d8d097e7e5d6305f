/*
 * Defines the two result codes for my.login, success and failure, as shared constants. Both are
 * kept in a static list that parse scans to map a returned code string back to its constant.
 */
package com.alipay.android.phone.inside.api.result.myoauthlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述    对应my.login成功或失败的错误码
 */
public class MYOAuthLoginCode extends ResultCode {

	public static final MYOAuthLoginCode SUCCESS = new MYOAuthLoginCode("my_oauth_login_9000", "my.login成功");
	public static final MYOAuthLoginCode FAILED = new MYOAuthLoginCode("my_oauth_login_8000", "my.login失败");

	private static final List<MYOAuthLoginCode> mCodeList = new ArrayList<MYOAuthLoginCode>();

	static {
		mCodeList.add(SUCCESS);
		mCodeList.add(FAILED);
	}

	public MYOAuthLoginCode(String value, String msg) {
		super(value, msg);
	}

	/**
	 * Compares the value with each registered code by TextUtils.equals in list order, so
	 * "my_oauth_login_9000" yields SUCCESS, while null or any unlisted string yields null.
	 */
	public static MYOAuthLoginCode parse(String value) {
		for (MYOAuthLoginCode myOAuthLoginCode : mCodeList) {
			if (TextUtils.equals(value, myOAuthLoginCode.getValue())) {
				return myOAuthLoginCode;
			}
		}
		return null;
	}

}
