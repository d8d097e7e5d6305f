/*
 * Builder-style holder for the two inputs of a payment. doFqlPay copies them into the query that
 * asks the server for the pay URL.
 */
package com.ixlelor.core;

import org.json.JSONObject;

/**
 * 支付请求实体
 */
public class PayRequest {

    /**
     * Sent as CheckScene.redirect_uri; may be null.
     */
    private String redirectUrl;
    /**
     * Sent as CheckScene.attach; may be null.
     */
    private JSONObject attach;

    /**
     * 跳转的导航 H5的uri
     */
    public PayRequest setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    /**
     * 附加信息
     */
    public PayRequest setAttach(JSONObject attach) {
        this.attach = attach;
        return this;
    }

    /**
     * 获取跳转url
     *
     * @return 返回跳转的url
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * 附加信息
     *
     * @return JSONObject
     */
    public JSONObject getAttach() {
        return attach;
    }

    @Override
    public String toString() {
        return "PayRequest{" +
                "redirectUrl='" + redirectUrl + '\'' +
                ", attach=" + attach +
                '}';
    }
}
