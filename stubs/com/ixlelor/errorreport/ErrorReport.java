// Stand-in for the instalment-pay SDK's error record com.ixlelor.errorreport.ErrorReport (outside code): the fields
// ErrorReporter fills and ErrorReportManager writes into the upload JSON.
package com.ixlelor.errorreport;

public class ErrorReport {
    public String appType;
    public String appVersion;
    public String channel;
    public String errorUrl;
    public String machineCode;
    public String uid;
    public String mobilePlatformChannel;
    public String tag;
    public String errorCode;
    public String errorType;
    public String errorMsg;
}
