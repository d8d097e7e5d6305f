// Stand-in for the instalment-pay SDK's network error (outside code).
package com.ixlelor.net;

public class NetworkException extends Exception {
    private final int errorCode;
    private int responseCode = -1;

    public NetworkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** Whether the server answered with HTTP 200, so the failure is in the reply itself. */
    public boolean isResponseCodeOk() {
        return responseCode == 200;
    }

    public int getErrorResponseCode() {
        return responseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
