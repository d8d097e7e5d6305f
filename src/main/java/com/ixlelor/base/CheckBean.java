/*
 * Holds the result of the SDK init check and fills it from the server's JSON. parseData returns
 * true only when result is 0, result_rows exists, its url is non-empty and its ret_code is "0";
 * each failed check sets resInfo to a message and returns false.
 */
package com.ixlelor.base;

import android.text.TextUtils;

import com.ixlelor.net.bean.BaseCompatibleResultData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初始化校验结果
 */
public class CheckBean extends BaseCompatibleResultData {

	public String retCode = "";

	public String url = "";

	@Override
	public String toString() {
		return "CheckBean{" +
				"retCode='" + retCode + '\'' +
				", url='" + url + '\'' +
				'}';
	}

	@Override
	public boolean parseData(JSONObject jsonObject) throws JSONException {
		// getInt and getString throw JSONException when result or res_info is missing.
		result = jsonObject.getInt("result");
		resInfo = jsonObject.getString("res_info");
		if (result == 0) {
			JSONObject rowObj = jsonObject.optJSONObject("result_rows");
			if(rowObj != null){
				retCode = rowObj.optString("ret_code");
				url = rowObj.optString("url");

				if(TextUtils.isEmpty(url)){
					resInfo = "url is empty!";
					return false;
				}
				if (!"0".equals(retCode)) {
					resInfo = "ret_code is invaluable!";
					return false;
				}
				return true;
			}
			resInfo = "result_rows is null!";
			return false;
		}
		// A non-zero result keeps the server's res_info as the message.
		return false;
	}
}
