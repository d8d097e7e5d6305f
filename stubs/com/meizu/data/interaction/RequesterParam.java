/*
 * Stand-in for the maker's data-interaction library class com.meizu.data.interaction.RequesterParam (not
 * served by any registry): the description of one server request (context, method, request and response
 * types, URL, headers and the request object of type T).
 */
package com.meizu.data.interaction;

import android.content.Context;

import java.util.Map;

public class RequesterParam<T> {
    private Context context;
    private int requestMethod;
    private int requestType;
    private int responseType;
    private String serverUrl;
    private Map<String, String> headerParam;
    private T requestObj;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Map<String, String> getHeaderParam() {
        return headerParam;
    }

    public void setHeaderParam(Map<String, String> headerParam) {
        this.headerParam = headerParam;
    }

    public T getRequestObj() {
        return requestObj;
    }

    public void setRequestObj(T requestObj) {
        this.requestObj = requestObj;
    }

    @Override
    public String toString() {
        return "RequesterParam{method=" + requestMethod + ", type=" + requestType + ", responseType=" + responseType
                + ", url='" + serverUrl + "', headers=" + headerParam + ", request=" + requestObj + "}";
    }
}
