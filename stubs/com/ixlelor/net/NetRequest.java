// Stand-in for the instalment-pay SDK's request (outside code): callback, request body and the result type to parse into.
// Its JSON body is {"service", "method", "params": the body's public fields}, posted to the SDK's base URL with its host
// replaced by the backend address setting; parseResponse reads a reply into the result type.
package com.ixlelor.net;

import com.elterix.net.BackendAddress;
import com.ixlelor.net.bean.BaseCompatibleResultData;
import com.ixlelor.net.bean.BaseRequest;
import com.ixlelor.net.bean.BaseResponseData;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

public class NetRequest<T> {
    private final ResponseCallback<T> callback;
    private final BaseRequest scene;
    private final Class<T> resultClass;
    private JSONObject requestJson;
    private T data;

    public NetRequest(ResponseCallback<T> callback, BaseRequest scene, Class<T> resultClass) {
        this.callback = callback;
        this.scene = scene;
        this.resultClass = resultClass;
    }

    public ResponseCallback<T> getCallback() {
        return callback;
    }

    public Class<T> getResultClass() {
        return resultClass;
    }

    public BaseRequest getScene() {
        return scene;
    }

    public boolean hasListener() {
        return callback != null;
    }

    public ResponseCallback<T> getListener() {
        return callback;
    }

    public String getUrl() {
        return BackendAddress.rewrite(NetConfig.getBaseUrl());
    }

    /** No reply is cached. */
    public int getCacheType() {
        return 0;
    }

    public Map<String, String> getCommonParams() {
        return Collections.singletonMap("Content-Type", "application/json;charset=utf-8");
    }

    public void buildRequest() throws JSONException, IllegalAccessException {
        JSONObject params = new JSONObject();
        for (Field f : scene.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                params.put(f.getName(), f.get(scene) == null ? JSONObject.NULL : f.get(scene));
            }
        }
        JSONObject body = new JSONObject();
        body.put("service", scene.getService());
        body.put("method", scene.getMethod());
        body.put("params", params);
        requestJson = body;
    }

    public JSONObject getRequestJson() throws JSONException, IllegalAccessException {
        if (requestJson == null) {
            buildRequest();
        }
        return requestJson;
    }

    /** The request body's text, or the service and method while it is not built. */
    public String getDataString() {
        return requestJson != null ? requestJson.toString() : scene.getService() + "." + scene.getMethod();
    }

    /** Reads the reply into a new result; false when it does not parse or says it failed. */
    public boolean parseResponse(String reply, boolean fromCache) throws Exception {
        T result = resultClass.newInstance();
        if (result instanceof BaseCompatibleResultData
                && !((BaseCompatibleResultData) result).parseData(new JSONObject(reply))) {
            return false;
        }
        data = result;
        return true;
    }

    public BaseResponseData getData() {
        return data instanceof BaseResponseData ? (BaseResponseData) data : null;
    }
}
