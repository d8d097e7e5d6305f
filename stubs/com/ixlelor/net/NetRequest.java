// Stand-in for the instalment-pay SDK's request (outside code): callback, request body and the result type to parse into.
package com.ixlelor.net;

import com.ixlelor.net.bean.BaseRequest;

public class NetRequest<T> {
    private final ResponseCallback<T> callback;
    private final BaseRequest scene;
    private final Class<T> resultClass;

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
}
