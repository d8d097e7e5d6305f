// Stand-in for the vendor network library's com.elterix.net.OnResponseListener (outside code).
package com.elterix.net;

/**
 * Receives the outcome of an asynchronous request: the parsed body on a 2xx reply, else the HTTP
 * code (or -1 when no reply came) with the body or error text.
 */
public interface OnResponseListener<T> {
    void onSuccess(T response);

    void onFailure(int errorCode, String errorMsg);
}
