// Stand-in for the instalment-pay SDK's response callback (outside code). Both failure forms the SDK overrides are kept:
// a failure goes to onError, which passes it on to onFailure unless overridden.
package com.ixlelor.net;

import com.ixlelor.net.bean.BaseResponseData;

public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T response);

    public void onError(NetworkException e) {
        onFailure(e);
    }

    public void onFailure(NetworkException e) {
    }

    /** A reply from a request task: its error goes to onError, else the reply to onSuccess. */
    @SuppressWarnings("unchecked")
    public void onResult(BaseResponseData data) {
        if (data.getError() != null) {
            onError(data.getError());
        } else {
            onSuccess((T) data);
        }
    }

    public boolean shouldRetry() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
