// Stand-in for the smart access-card (door-card copy) SDK: status part of an SDK server response.
package com.elterix.smartAC.common.bean;

public class ResponseHeader {
    private final String statusCode;
    private final String statusMessage;

    public ResponseHeader(String statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
