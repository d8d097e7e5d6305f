/*
 * Request for the SDK init check, passing two fixed names to BaseRequest and carrying client_id,
 * redirect_uri and attach as public fields.
 */
package com.ixlelor.base;

import android.annotation.SuppressLint;

import com.ixlelor.net.bean.BaseRequest;

import org.json.JSONObject;

/**
 * SDK初始化校验请求
 */
@SuppressLint("Java  Def")
public class CheckScene extends BaseRequest {

    public CheckScene() {
        super("xin_sdk_check", "sdkInitCheck");
    }

    public String client_id;

    public String redirect_uri;

    public JSONObject attach;

}
