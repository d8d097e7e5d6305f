// Stand-in for the UnionPay TSM SDK's request wrapper base
// (com.unionpay.tsmservice.request.wrapper.BaseRequestParamsWrapper): holds the request params of
// one TSM call; each subclass checks them and writes them as the JSON body of the call.
package com.unionpay.tsmservice.request.wrapper;

import com.unionpay.tsmservice.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestParamsWrapper<T extends RequestParams> {

    protected T target;

    public BaseRequestParamsWrapper(T target) {
        this.target = target;
    }

    public abstract JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException;

    public abstract boolean isParamsValid();
}
