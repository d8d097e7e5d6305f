// Stand-in for the instalment-pay SDK's reply base (outside code): result code and message of a reply, or the
// network error that took its place.
package com.ixlelor.net.bean;

import com.ixlelor.net.NetworkException;

public class BaseResponseData {
    public int result = -1;
    public String resInfo = "";
    private NetworkException error;

    public NetworkException getError() {
        return error;
    }

    public void setError(NetworkException error) {
        this.error = error;
    }
}
